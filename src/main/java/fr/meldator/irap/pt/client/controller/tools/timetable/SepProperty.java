/*
 * Holds one row of a SEP arrival-time table. The row has a target name, text values for the times,
 * longitude difference, spiral length, spread, source longitude, particle and energy, plus an
 * inside-spiral flag, each in a JavaFX property. A row is built with its target, filled through
 * the setters and appended to a SepTimeTable. The getters return plain values, not the properties.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class SepProperty {

	
	private StringProperty target = new SimpleStringProperty();

	
	private StringProperty endTime = new SimpleStringProperty();
	
	private StringProperty deltaTimeMinL = new SimpleStringProperty();

	private StringProperty deltaTimeMaxL = new SimpleStringProperty();
	
	private StringProperty deltaLong = new SimpleStringProperty();

	private StringProperty spiralLength = new SimpleStringProperty();
	
	private StringProperty spread = new SimpleStringProperty();
	
	private StringProperty longSource = new SimpleStringProperty();
	
	private StringProperty particle = new SimpleStringProperty();
	
	private StringProperty energy = new SimpleStringProperty();
	
	/**
	 * Starts false, so a row reads as outside the spiral until setIsInsideSpiral(true) is called.
	 */
	private SimpleBooleanProperty isInsideSpiral = new SimpleBooleanProperty();
	

	/**
	 * Sets only the target. The other text fields, particle and energy included, stay null until
	 * they are set.
	 */
	public SepProperty(String target ) {
		this.target.set(target );
	}
	
	public String getTarget() {
		return target.get();
	}

	public void setTarget(String target) {
		this.target.set(target);
	}

	
	public String getDeltaLong() {
		return deltaLong.get();
	}

	public void setDeltaLong(String deltaLong1) {
		this.deltaLong.set(deltaLong1);
	}

	
	public boolean getIsInsideSpiral() {
		return isInsideSpiral.get();
	}

	public void setIsInsideSpiral(boolean isInsideSpiral1) {
		this.isInsideSpiral.set(isInsideSpiral1);
	}

	public String getEndTime() {
		return endTime.get();
	}

	public void setEndTime(String endTime) {
		this.endTime.set(endTime);
	}

		

	public String getDeltaTimeMinL() {
		return deltaTimeMinL.get();
	}

	public void setDeltaTimeMinL(String deltaTimeMinL) {
		this.deltaTimeMinL.set(deltaTimeMinL);
	}

	public String getDeltaTimeMaxL() {
		return deltaTimeMaxL.get();
	}

	public void setDeltaTimeMaxL(String deltaTimeMaxL) {
		this.deltaTimeMaxL.set(deltaTimeMaxL);
	}

	public String getParticle() {
		return particle.get();
	}

	public void setParticle(String Particle) {
		this.particle.set(Particle);
	}

	public String getEnergy() {
		return energy.get();
	}

	public void setEnergy(String energy) {
		this.energy.set(energy);
	}

	public String getSpiralLength() {
		return spiralLength.get();
	}

	public void setSpiralLength(String spiralLength) {
		this.spiralLength.set(spiralLength);
	}

	public String getSpread() {
		return spread.get();
	}

	public void setSpread(String spread) {
		this.spread.set(spread);
	}

	public String getLongSource() {
		return longSource.get();
	}

	public void setLongSource(String longSource) {
		this.longSource.set(longSource);
	}

	
}
