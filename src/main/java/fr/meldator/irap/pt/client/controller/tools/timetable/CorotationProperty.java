/*
 * Holds one row of a corotation arrival-time table. The row has a target name, several text values
 * and one flag, each kept in a JavaFX property. A caller creates a row with the target, fills it
 * through the setters, then adds it to a CorotationTimeTable. The getters return plain values, not
 * the property objects. Every value except the flag is stored as text, so any number formatting
 * has to happen before a setter is called.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CorotationProperty {

	
	/**
	 * The only value the constructor sets; a new row carries nothing else.
	 */
	private StringProperty target = new SimpleStringProperty();

	
	private StringProperty endTime = new SimpleStringProperty();
	
	private StringProperty deltaSpeedMin = new SimpleStringProperty();

	private StringProperty deltaSpeedMax = new SimpleStringProperty();
	
	private StringProperty deltaSpreadMin = new SimpleStringProperty();

	private StringProperty deltaSpreadMax = new SimpleStringProperty();
	
	private StringProperty distanceSun = new SimpleStringProperty();

	private StringProperty deltaLong = new SimpleStringProperty();

	private StringProperty longStart = new SimpleStringProperty();
	
	private StringProperty spreadCir = new SimpleStringProperty();
	
	/**
	 * Starts false, so a row counts as outside the spiral until setIsInsideSpiral(true) is called.
	 */
	private SimpleBooleanProperty isInsideSpiral = new SimpleBooleanProperty();

	/**
	 * Only the target is set here. endTime, both delta pairs, distanceSun, deltaLong, longStart
	 * and spreadCir read null until their setters run, so a row added before it is filled has null
	 * in those columns.
	 */
	public CorotationProperty(String target) {
		this.target.set(target );
	}
	
	public String getTarget() {
		return target.get();
	}

	public void setTarget(String target) {
		this.target.set(target);
	}

	public String getDeltaSpeedMin() {
		return deltaSpeedMin.get();
	}

	public void setDeltaSpeedMin(String deltaSpeedMin) {
		this.deltaSpeedMin.set(deltaSpeedMin);
	}

	public String getDeltaSpeedMax() {
		return deltaSpeedMax.get();
	}

	public void setDeltaSpeedMax(String deltaSpeedMax) {
		this.deltaSpeedMax.set(deltaSpeedMax);
	}

	public String getDistanceSun() {
		return distanceSun.get();
	}

	public void setDistanceSun(String distanceEnd) {
		this.distanceSun.set(distanceEnd);
	}

	public String getDeltaLong() {
		return deltaLong.get();
	}

	public void setDeltaLong(String deltaLong1) {
		this.deltaLong.set(deltaLong1);
	}

	public String getLongStart() {
		return longStart.get();
	}

	public void setLongStart(String longStart) {
		this.longStart.set(longStart);
	}

	public String getSpreadCir() {
		return spreadCir.get();
	}

	public void setSpreadCir(String spreadCir) {
		this.spreadCir.set(spreadCir);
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

	public String getDeltaSpreadMin() {
		return deltaSpreadMin.get();
	}

	public void setDeltaSpreadMin(String deltaSpreadMin) {
		this.deltaSpreadMin.set(deltaSpreadMin);
	}

	public String getDeltaSpreadMax() {
		return deltaSpreadMax.get();
	}

	public void setDeltaSpreadMax(String deltaSpreadMax) {
		this.deltaSpreadMax.set(deltaSpreadMax);
	}

}
