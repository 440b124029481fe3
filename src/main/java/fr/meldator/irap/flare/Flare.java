/*
 * Serializable record of one flare event, filled through setters after the no-argument
 * constructor. getRealIntensity combines the letter class with the stored intensity, so both must
 * be set before it is called.
 */
package fr.meldator.irap.flare;

import java.io.Serializable;
import java.util.Date;

public class Flare implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * getRealIntensity switches on the ordinal, so these constants must stay in ascending order or
	 * every scale factor shifts.
	 */
	public enum FlareType {
		A, B, C, M, X
	}

	private Date eventTime;
	private Date dayDate;
	private Double centralLongitude;
	private Double relativeLongitude;
	private Double displayLongitude;
	private Double latitude;
	private FlareType category;
	private Float intensity;
	/**
	 * Primitive int, so an unset value reads as 0, not null.
	 */
	private int numberNOAA;

	// Contructors
	public Flare() {}

	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public void setCentralLongitude(Double centralLongitude) {
		this.centralLongitude = centralLongitude;
	}

	public Double getRelativeLongitude() {
		return relativeLongitude;
	}

	public void setRelativeLongitude(Double relativeLongitude) {
		this.relativeLongitude = relativeLongitude;
	}

	public Double getDisplayLongitude() {
		return displayLongitude;
	}

	public void setDisplayLongitude(Double displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public FlareType getCategory() {
		return category;
	}

	public void setCategory(FlareType category) {
		this.category = category;
	}

	public Float getIntensity() {
		return intensity;
	}

	/**
	 * Multiplies intensity by ten to the power of (ordinal minus 8). For example, category M
	 * (ordinal 3) with intensity 2.5 gives 2.5 × 1e-05 = 2.5e-05, computed in float precision.
	 */
	public Float getRealIntensity() {
		switch(category.ordinal()) {
			case 0:
				return intensity*1e-08F;
			case 1:
				return intensity*1e-07F;
			case 2:
				return intensity*1e-06F;
			case 3:
				return intensity*1e-05F;
			case 4:
				return intensity*0.0001F;
		}
		
		// Reached only for an ordinal outside 0 to 4, which the five constants never produce.
		return null;
	}

	public void setIntensity(Float intensity) {
		this.intensity = intensity;
	}

	public int getNumberNOAA() {
		return numberNOAA;
	}

	public void setNumberNOAA(int numberNOAA) {
		this.numberNOAA = numberNOAA;
	}

	public Double getCentralLongitude() {
		return centralLongitude;
	}

	public Date getDayDate() {
		return dayDate;
	}

	public void setDayDate(Date dayDate) {
		this.dayDate = dayDate;
	}
	
}
