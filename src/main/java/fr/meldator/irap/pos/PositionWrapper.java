/*
 * Holds a list of positions as a JAXB root element, so the list can be marshalled as one XML
 * document.
 */
package fr.meldator.irap.pos;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wrap a list of Position.
 */
@XmlRootElement
public class PositionWrapper {

	private List<Position> positions;

	public PositionWrapper() {
		this.setPositions(new ArrayList<Position>());
	}

	/**
	 * Keeps the given list itself rather than a copy; a null list stays null.
	 */
	public PositionWrapper(List<Position> positions) {
		this.setPositions(positions);
	}

	@XmlElement
	public List<Position> getPositions() {
		return positions;
	}

	public void setPositions(List<Position> positions) {
		this.positions = positions;
	}
}
