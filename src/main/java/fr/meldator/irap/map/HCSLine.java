/*
 * JAXB root element holding an ordered list of Footpoint objects. The no-argument constructor
 * starts empty, and the other keeps the given list without copying it.
 */
package fr.meldator.irap.map;

import fr.meldator.irap.fieldLine.Footpoint;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class HCSLine {
	
	private List<Footpoint> points;

	public HCSLine() {
		points = new ArrayList<Footpoint>();
	}

	public HCSLine(final List<Footpoint> points) {
		this.points = points;
	}

	public List<Footpoint> getPoints() {
		return points;
	}

	public void setPoints(final List<Footpoint> points) {
		this.points = points;
	}
	
}
