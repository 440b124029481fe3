/*
 * JAXB root element describing one map kind by probe, instrument and measurement strings, plus the
 * radial distances at which it is offered.
 */
package fr.meldator.irap.map;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class CarringtonMapType {

	private String probe;
	private String instrument;
	private String measurement;

	/**
	 * The distances are held as text, so no numeric parsing or ordering happens here.
	 */
	private List<String> radialDistances;

	// Constructors
	public CarringtonMapType() {
		radialDistances = new ArrayList<String>();
	}

	/**
	 * Stores the passed list itself. Probe, instrument and measurement stay null until they are
	 * set.
	 */
	public CarringtonMapType(List<String> radialDistances) {
		this.radialDistances = radialDistances;
	}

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

	public List<String> getRadialDistances() {
		return radialDistances;
	}

	public void setRadialDistances(List<String> radialDistances) {
		this.radialDistances = radialDistances;
	}

}
