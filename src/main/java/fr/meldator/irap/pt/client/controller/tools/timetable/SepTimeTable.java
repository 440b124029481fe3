/*
 * Keeps the rows of a SEP time table in an observable JavaFX list, next to the header texts for
 * its columns, including particle and energy. Rows are appended one at a time or cleared together,
 * and list listeners are told of each change.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SepTimeTable {

	public final String TARGET = "Target";
	public final String TIME_END = "t'";
	public final String DELTA_TMINL = "t'min(ΔL)";
	public final String DELTA_TMAXL = "t'max(ΔL)";
	/**
	 * Same text as DELTA_LONG split onto two lines after the minus sign.
	 */
	public final String DELTA_LONG_2L = "φEnd(t')-\nφStart(t)";
	public final String DELTA_LONG = "φEnd(t')-φStart(t)";
	public final String SPIRAL_LENGTH = "Length";
	public final String SPREAD = "ΔφSpiral";
	public final String LONG_SOURCE = "φSpiral(t)";
	public final String PARTICLE = "Particle";
	public final String ENERGY = "Energy";
	public final String IS_INSIDE = "Inside Spiral";

	private ObservableList<SepProperty> properties = FXCollections.observableArrayList();

	public ObservableList<SepProperty> getProperties() {
		return properties;
	}

	/**
	 * Replaces only the reference; a caller holding the old list keeps seeing the old rows.
	 */
	public void setProperties(ObservableList<SepProperty> properties) {
		this.properties = properties;
	}

	public void addProperty(SepProperty property) {
		properties.add(property);
	}

	public void clearProperties() {
		properties.clear();
	}

	public boolean isEmpty() {
		return properties.size() == 0;
	}
}
