package fr.meldator.irap.fieldLine;

import java.io.Serializable;

/**
 * Foot point of a field line on a Carrington map, with the Cartesian point it comes from when known.
 */
public class Footpoint implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Carrington longitude (deg)
	 */
	private double lon;
	/**
	 * latitude (deg)
	 */
	private double lat;

	/**
	 * Cartesian point (km) of the foot point; null when unknown
	 */
	private float[] xyz;

	public Footpoint() {
	}

	public Footpoint(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public float[] getXYZ() {
		return xyz;
	}

	public void setXYZ(float x, float y, float z) {
		this.xyz = new float[] { x, y, z };
	}
}
