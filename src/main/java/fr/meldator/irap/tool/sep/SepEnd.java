package fr.meldator.irap.tool.sep;

import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Result of propagating to one end element. The numeric fields read 0 and the Double fields read
 * null until set.
 */
public class SepEnd {

	// {{Output
	// #region Output

	// ##End
	/**
	 * End element that was propagated
	 */
	private SpaceElement endSource;

	/**
	 * Time of arrival
	 */
	private Calendar endTime = new GregorianCalendar();

	/**
	 * Propagation times
	 */
	private double dtMinL;
	private double dtMaxL;

	/**
	 * Minimum and maximum distance between spiral and element
	 */
	private double dlMin;
	private double dlMax;

	private double length;

	/**
	 * Time and bonus longitude to compensate spiral interpolation
	 */
	private double deltaTime;
	private double deltaLong;

	/**
	 * Longitude and latitude of arrival point on the end element
	 */
	private Double longEnd;
	private Double latEnd;

	/**
	 * Longitude and latitude of arrival point on the spiral
	 */
	private Double longSep;
	private Double latSep;

	/**
	 * End distance
	 */
	private double distEnd;

	/**
	 * Whether the given space element is impacted
	 */
	private boolean impacted;

	// #endregion
	// }}

	public SepEnd() {/* Empty */}

	public SpaceElement getEndSource() {
		return endSource;
	}

	public void setEndSource(SpaceElement endSource) {
		this.endSource = endSource;
	}

	/**
	 * Holds the given Calendar by reference. Later setEndTime(Date) calls mutate the caller's
	 * object, and null makes them throw.
	 */
	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	/**
	 * Mutates the held calendar in place. With the default field, this is a calendar created with
	 * the object.
	 */
	public void setEndTime(Date endTime) {
		this.endTime.setTime(endTime);
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public boolean isImpacted() {
		return impacted;
	}

	public void setImpacted(boolean impacted) {
		this.impacted = impacted;
	}

	public Double getLongEnd() {
		return longEnd;
	}

	public void setLongEnd(Double longEnd) {
		this.longEnd = longEnd;
	}

	public double getDistEnd() {
		return distEnd;
	}

	public void setDistEnd(double distEnd) {
		this.distEnd = distEnd;
	}

	public Double getLongSep() {
		return longSep;
	}

	public void setLongSep(Double longSep) {
		this.longSep = longSep;
	}

	public double getDlMin() {
		return dlMin;
	}

	public void setDlMin(double dlMin) {
		this.dlMin = dlMin;
	}

	public double getDlMax() {
		return dlMax;
	}

	public void setDlMax(double dlMax) {
		this.dlMax = dlMax;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getDtMaxL() {
		return dtMaxL;
	}

	public void setDtMaxL(double dtMaxL) {
		this.dtMaxL = dtMaxL;
	}

	public double getDtMinL() {
		return dtMinL;
	}

	public void setDtMinL(double dtMinL) {
		this.dtMinL = dtMinL;
	}

	public double getDeltaLong() {
		return deltaLong;
	}

	public void setDeltaLong(double deltaLong) {
		this.deltaLong = deltaLong;
	}

	public Double getLatEnd() {
		return latEnd;
	}

	public void setLatEnd(Double latEnd) {
		this.latEnd = latEnd;
	}

	public Double getLatSep() {
		return latSep;
	}

	public void setLatSep(Double latSep) {
		this.latSep = latSep;
	}

	public double getDeltaTime() {
		return deltaTime;
	}

	public void setDeltaTime(double deltaTime) {
		this.deltaTime = deltaTime;
	}

	/**
	 * Uses instanceof, so Sun subclasses count. A null end source gives false.
	 */
	public Boolean isSun() {
		return endSource != null ? endSource instanceof Sun : false;
	}
}
