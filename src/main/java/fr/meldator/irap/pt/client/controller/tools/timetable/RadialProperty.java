/*
 * Holds one row of a radial arrival-time table. The row has a target name, text values and a flag
 * for whether the target lies inside the CME, each in a JavaFX property. A row is created with its
 * target, filled through the setters and appended to a RadialTimeTable. The getters return plain
 * values rather than the properties.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class RadialProperty {

	
	private StringProperty target = new SimpleStringProperty();

	
	private StringProperty endTime = new SimpleStringProperty();
	
	private StringProperty deltaSpeedMin = new SimpleStringProperty();

	private StringProperty deltaSpeedMax = new SimpleStringProperty();
	
	private StringProperty distanceSun = new SimpleStringProperty();

	private StringProperty deltaLong = new SimpleStringProperty();

	private StringProperty longStart = new SimpleStringProperty();
	
	private StringProperty extentCme = new SimpleStringProperty();
	
	/**
	 * Starts false until setIsInsideCME is called, so an unfilled row counts as outside.
	 */
	private SimpleBooleanProperty isInsideCME = new SimpleBooleanProperty();

	/**
	 * Only the target is set; every other text value reads null until its own setter runs.
	 */
	public RadialProperty (String target) {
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

	public String getExtentCme() {
		return extentCme.get();
	}

	public void setExtentCme(String extentCme) {
		this.extentCme.set(extentCme);
	}

	public boolean getIsInsideCME() {
		return isInsideCME.get();
	}

	public void setIsInsideCME(boolean isInsideSpiral1) {
		this.isInsideCME.set(isInsideSpiral1);
	}

	public String getEndTime() {
		return endTime.get();
	}

	public void setEndTime(String endTime) {
		this.endTime.set(endTime);
	}

}
