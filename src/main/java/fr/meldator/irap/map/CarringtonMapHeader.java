/*
 * Describes a Carrington map as a mutable Serializable bean. It holds text fields for where the
 * data come from and their unit, integer dimensions and the rotation number. Each field is set on
 * its own, with no checks.
 */
package fr.meldator.irap.map;

import java.io.Serializable;

/**
 * Header of a {@link CarringtonMap}.
 */
public class CarringtonMapHeader implements Serializable {

	/**
	 * Java serialization compares this value on reading, so changing it makes previously
	 * serialized headers unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String probe;
	private String instrument;
	private String measurement;
	private String unit;
	/**
	 * Neither dimension is checked against anything; both stay 0 until their setters are called.
	 */
	private int width;
	private int height;
	/**
	 * Carrington rotation number
	 */
	private int rotationNumber;

	public String getProbe() {
		return probe;
	}

	public void setProbe(String probe) {
		this.probe = probe;
	}

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	public String getMeasurement() {
		return measurement;
	}

	public void setMeasurement(String measurement) {
		this.measurement = measurement;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getRotationNumber() {
		return rotationNumber;
	}

	public void setRotationNumber(int rotationNumber) {
		this.rotationNumber = rotationNumber;
	}
}
