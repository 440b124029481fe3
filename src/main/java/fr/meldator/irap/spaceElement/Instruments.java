package fr.meldator.irap.spaceElement;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class is a wrapper that contains a list of instruments
 * 
 *
 */
@XmlType
public class Instruments implements Serializable {

	/**
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * List of Instruments
	 */
	private List<Camera> instruments;


	/**
	 * create {@link Instruments} with an empty list
	 */
	public Instruments() {
		this.instruments = new ArrayList<Camera>();
	}

	/**
	 * create {@link Instruments} with initial list
	 * 
	 * @param instruments list of instruments
	 */
	public Instruments(List<Camera> instruments) {
		// Keeps the caller's list rather than a copy, so later changes to it show here.
		this.instruments = instruments;
	}

	/**
	 * get {@link Instruments#instruments}
	 * 
	 * @return the instruments
	 */
	@XmlElement
	public List<Camera> getCameraList() {
		// Returns the stored list itself, so callers can add or remove cameras through it.
		return instruments;
	}


	/**
	 * set {@link Instruments#instruments}
	 * 
	 * @param instruments the instruments to set
	 */
	public void setInstruments(List<Camera> instruments) {
		this.instruments = instruments;
	}
}
