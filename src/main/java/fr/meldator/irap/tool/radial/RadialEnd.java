/*
 * A mutable record of where and when a radial propagation ends: the target body, arrival time,
 * speed bounds, end and separation angles, distance, and whether it was hit. Fields are
 * package-private, so classes in this package can read and write them without the accessors.
 */
package fr.meldator.irap.tool.radial;

import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RadialEnd {
	
	SpaceElement endSource;
	/**
	 * Starts at the current time so setEndTime(Date) can update it in place; setEndTime(Calendar)
	 * replaces the object, and a null there makes the Date overload throw NullPointerException.
	 */
	Calendar endTime = new GregorianCalendar();
	double dvMin;
	double dvMax;
	double longCme;
	/**
	 * The boxed angles stay null until set, unlike the primitive fields, which start at 0.
	 */
	Double longEnd;
	Double latEnd;
	Double longSep;
	Double latSep;
	double distEnd;

	boolean impacted;
	
	
	public SpaceElement getEndSource() {
		return endSource;
	}
	public void setEndSource(SpaceElement endSource) {
		this.endSource = endSource;
	}


	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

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

	public Double getLatSep() {
		return latSep;
	}
	public void setLatSep(Double latSep) {
		this.latSep = latSep;
	}

	public double getLongCme() {
		return longCme;
	}
	public void setLongCme(double longCme) {
		this.longCme = longCme;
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
	/**
	 * False when no end body is set.
	 */
	public boolean isSun() {
		return (endSource != null) ? (endSource instanceof Sun) : false;
	}

}
