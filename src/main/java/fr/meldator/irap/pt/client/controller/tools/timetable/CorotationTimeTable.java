/*
 * Keeps the rows of a corotation time table in an observable JavaFX list, next to the header texts
 * for its columns. Rows are appended one at a time or removed together, and any listener on the
 * list is told of each change.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class CorotationTimeTable {

	public final String TARGET = "Target";
	public final String TIME_END = "t'";
	public final String DELTA_VMIN = "t'min(ΔV)";
	public final String DELTA_VMAX = "t'max(ΔV)";
	public final String DELTA_PHIMIN = "t'min(Δφ)";
	public final String DELTA_PHIMAX = "t'max(Δφ)";
	/**
	 * Same text as DELTA_LONG with a line break after the minus sign, for a header that needs two
	 * lines.
	 */
	public final String DELTA_LONG_2L = "φEnd(t')-\nφStart(t)";
	public final String DELTA_LONG = "φEnd(t')-φStart(t)";
	public final String DIST_SUN = "r(End-Sun)";
	public final String CIR_SPREAD = "ΔφSpiral";
	public final String CIR_LONG = "φSpiral(t)";
	public final String IS_INSIDE = "Inside Spiral";

	private ObservableList<CorotationProperty> properties = FXCollections.observableArrayList();

	public ObservableList<CorotationProperty> getProperties() {
		return properties;
	}

	/**
	 * Swaps the list reference only; anyone still holding the previous list keeps the old rows.
	 */
	public void setProperties(ObservableList<CorotationProperty> properties) {
		this.properties = properties;
	}

	public void addProperty(CorotationProperty property) {
		properties.add(property);
	}

	public void clearProperties() {
		properties.clear();
	}

	public boolean isEmpty() {
		return properties.size() == 0;
	}
}
