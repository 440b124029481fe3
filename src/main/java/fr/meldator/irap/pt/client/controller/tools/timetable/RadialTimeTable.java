/*
 * Keeps the rows of a radial time table in an observable JavaFX list, next to the header texts for
 * its columns. Rows are appended one by one or cleared in a single call, and observers of the list
 * see each change.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class RadialTimeTable {

	public final String TARGET = "Target";
	public final String TIME_END = "t'";
	public final String DELTA_VMIN = "t'min(ΔV)";
	public final String DELTA_VMAX = "t'max(ΔV)";
	/**
	 * Two-line form of DELTA_LONG, broken after the minus sign.
	 */
	public final String DELTA_LONG_2L = "φEnd(t')-\nφStart(t)";
	public final String DELTA_LONG = "φEnd(t')-φStart(t)";
	public final String DIST_SUN = "r(End-Sun)";
	public final String CME_EXTENT = "ΔφCME";
	public final String CME_LONG = "φCME(t)";
	public final String IS_INSIDE = "Inside CME";

	private ObservableList<RadialProperty> properties = FXCollections.observableArrayList();

	public ObservableList<RadialProperty> getProperties() {
		return properties;
	}

	public void setProperties(ObservableList<RadialProperty> properties) {
		this.properties = properties;
	}

	public void addProperty(RadialProperty property) {
		properties.add(property);
	}

	public void clearProperties() {
		properties.clear();
	}

	/**
	 * True when the current list has no rows, for example right after clearProperties.
	 */
	public boolean isEmpty() {
		return properties.size() == 0;
	}
}
