/*
 * Serializable record of one fit: a sun time, speed and beta with their errors, longitude,
 * latitude, three position angles and the list of FitPoint samples. Fits order themselves by beta,
 * so sorting a list of them puts them in ascending beta.
 */
package fr.meldator.irap.fit;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class Fit implements Serializable, Comparable<Fit>{

	private static final long serialVersionUID = 1L;
	private long id;
	private	Calendar sunTime;
	private Double speed;
	/**
	 * Both errors default to 0.0, and beta, longitude and latitude default to NaN; speed, southPa,
	 * northPa, sunTime and fitPoints stay null until set, while centralPa starts at 90.0.
	 */
	private Double speedError = 0.0 ;
	private Double beta = Double.NaN;
	private Double betaError = 0.0;
	private Double longitude = Double.NaN;
	private Double latitude = Double.NaN;
	private Double southPa;
	private Double northPa;
	private Double centralPa = 90.0;
	private List<FitPoint> fitPoints;
	
	
	
	/**
	 * Double.compare unboxes both betas, so neither may be null. It ranks NaN above every number,
	 * so fits still holding the default beta sort after all others, and two NaN betas compare
	 * equal.
	 */
	@Override
	public int compareTo(Fit other){
		return Double.compare(this.beta, other.getBeta());
	}
	public Calendar getSunTime() {
		return sunTime;
	}
	public void setSunTime(Calendar sunTime) {
		this.sunTime = sunTime;
	}
	public Double getBeta() {
		return beta;
	}
	public void setBeta(Double beta) {
		this.beta = beta;
	}
	public Double getSpeedError() {
		return speedError;
	}
	public void setSpeedError(Double speedError) {
		this.speedError = speedError;
	}
	public Double getSpeed() {
		return speed;
	}
	public void setSpeed(Double speed) {
		this.speed = speed;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public List<FitPoint> getFitPoints() {
		return fitPoints;
	}
	public void setFitPoints(List<FitPoint> fitPoints) {
		this.fitPoints = fitPoints;
	}
	public Double getBetaError() {
		return betaError;
	}
	public void setBetaError(Double betaError) {
		this.betaError = betaError;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getCentralPa() {
		return centralPa;
	}
	public void setCentralPa(Double centralPa) {
		this.centralPa = centralPa;
	}
	public Double getSouthPa() {
		return southPa;
	}
	public void setSouthPa(Double southPa) {
		this.southPa = southPa;
	}
	public Double getNorthPa() {
		return northPa;
	}
	public void setNorthPa(Double northPa) {
		this.northPa = northPa;
	}
	
	
}
