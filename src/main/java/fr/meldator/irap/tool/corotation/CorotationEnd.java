package fr.meldator.irap.tool.corotation;

import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Result bean of a corotation computation. It holds the element reached and the time of arrival,
 * the minimum and maximum of dv and dphi, an end distance, an impact flag, and several longitude
 * and latitude pairs. Primitive fields start at 0 or false. Fields typed Double stay null until
 * set, so readers must tell "not computed" apart from zero. endTime starts at construction time so
 * that setEndTime(Date) always has a calendar to update.
 */
public class CorotationEnd {
	private SpaceElement endSource;
	private Calendar endTime = new GregorianCalendar();

	private double dvMin;
	private double dvMax;
	private double dphiMin;
	private double dphiMax;

	private Double longEnd;
	private Double latEnd;
	private Double longSep;
	private Double latSep;
	private Double longEndSource;
	private Double latEndSource;

	private double distEnd;
	private boolean impacted;

	public SpaceElement getEndSource() {
		return endSource;
	}

	public void setEndSource(SpaceElement endSource) {
		this.endSource = endSource;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	/**
	 * Updates the existing calendar in place. A Calendar obtained earlier from getEndTime
	 * therefore changes too, unless setEndTime(Calendar) swapped in another object first.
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

	public Double getLatEnd() {
		return latEnd;
	}

	public void setLatEnd(Double latEnd) {
		this.latEnd = latEnd;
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

	public double getDvMin() {
		return dvMin;
	}

	public void setDvMin(double dvMin) {
		this.dvMin = dvMin;
	}

	public double getDvMax() {
		return dvMax;
	}

	public void setDvMax(double dvMax) {
		this.dvMax = dvMax;
	}

	public double getDphiMin() {
		return dphiMin;
	}

	public void setDphiMin(double dphiMin) {
		this.dphiMin = dphiMin;
	}

	public double getDphiMax() {
		return dphiMax;
	}

	public void setDphiMax(double dphiMax) {
		this.dphiMax = dphiMax;
	}

	public Double getLatSep() {
		return latSep;
	}

	public void setLatSep(Double latSep) {
		this.latSep = latSep;
	}

	public Double getLongEndSource() {
		return longEndSource;
	}

	public void setLongEndSource(Double longEndSource) {
		this.longEndSource = longEndSource;
	}

	public Double getLatEndSource() {
		return latEndSource;
	}

	public void setLatEndSource(Double latEndSource) {
		this.latEndSource = latEndSource;
	}

	/**
	 * Returns false when endSource is null, and true only when it is a Sun instance.
	 */
	public Boolean isSun() {
		return endSource != null ? endSource instanceof Sun : false;
	}

}
