package fr.meldator.irap.tool.corotation;

import fr.meldator.irap.spaceElement.Sun;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A JAXB root element describing one corotating structure: its start time, speed, longitude and
 * spread, and the list of CirEnd results reached from it. The start element defaults to a new Sun.
 */
@XmlRootElement
public class CirCorotation {
	private Calendar startTime;
	private Sun startElement = new Sun();

	private Double speed;
	private Double longitude;
	private Double spread;

	private List<CirEnd> cirEnds;

	/**
	 * Starts with an empty list so that callers and JAXB can add ends without a null check.
	 */
	public CirCorotation() {
		this.cirEnds = new ArrayList<CirEnd>();
	}

	/**
	 * Stores the given list by reference, so later changes to that list show up here.
	 */
	public CirCorotation(final List<CirEnd> cirEnds) {
		this.cirEnds = cirEnds;
	}

	@XmlElement
	public List<CirEnd> getCirEnds() {
		return cirEnds;
	}

	public void setCirEnds(List<CirEnd> cirEnds) {
		this.cirEnds = cirEnds;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getSpeed() {
		return speed;
	}

	public void setSpeed(Double speed) {
		this.speed = speed;
	}

	public Sun getStartElement() {
		return startElement;
	}

	public void setStartElement(Sun startElement) {
		this.startElement = startElement;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Double getSpread() {
		return spread;
	}

	public void setSpread(Double spread) {
		this.spread = spread;
	}

}
