/*
 * Describes one shock as an ellipsoid at a given time, held in a mutable Serializable bean. Its
 * place is given by its distance to the Sun, its latitude and its HAE longitude. Its three radii
 * are in km.
 */
package fr.meldator.irap.shock;

import java.io.Serializable;
import java.util.Date;

/**
 * One shock, an ellipsoid at a given time.
 */
public class Shock implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept by reference, so changes made to the Date after setShockTime show through getShockTime.
	 */
	private Date shockTime;
	/**
	 * distance to the Sun (km)
	 */
	private double rdSun;
	/**
	 * latitude (deg)
	 */
	private double theta;
	/**
	 * HAE longitude (deg)
	 */
	private double phi;
	/**
	 * (km)
	 */
	private double radiusX;
	/**
	 * (km)
	 */
	private double radiusY;
	/**
	 * (km)
	 */
	private double radiusZ;

	public Date getShockTime() {
		return shockTime;
	}

	public void setShockTime(Date shockTime) {
		this.shockTime = shockTime;
	}

	public double getRdSun() {
		return rdSun;
	}

	/**
	 * No range checks: negative distances, angles outside their usual ranges and zero radii are
	 * all stored as given.
	 */
	public void setRdSun(double rdSun) {
		this.rdSun = rdSun;
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public double getPhi() {
		return phi;
	}

	public void setPhi(double phi) {
		this.phi = phi;
	}

	public double getRadiusX() {
		return radiusX;
	}

	public void setRadiusX(double radiusX) {
		this.radiusX = radiusX;
	}

	public double getRadiusY() {
		return radiusY;
	}

	public void setRadiusY(double radiusY) {
		this.radiusY = radiusY;
	}

	public double getRadiusZ() {
		return radiusZ;
	}

	public void setRadiusZ(double radiusZ) {
		this.radiusZ = radiusZ;
	}
}
