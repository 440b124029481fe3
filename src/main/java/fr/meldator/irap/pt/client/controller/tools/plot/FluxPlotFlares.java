/*
 * Draws flares on a line chart as vertical spikes, one series per flare type, with series i always
 * holding the flares of FluxPlotModel.fc[i]. Each public method stores its input and then flips a
 * boolean property, so the property always changes and its listener runs on every call. setFlares
 * clears and rebuilds all series, showHideBy flips the visibility of one type's series, and
 * showHideAll flips every series. The visibility listeners find series by index, so they depend on
 * addNodes adding a series for every type, even an empty one.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.flare.Flare;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

public class FluxPlotFlares {
	/**
	 * Used only as a trigger: its value means nothing, and each flip makes the listener clear and
	 * redraw the flares.
	 */
	private BooleanProperty hasChanged = new SimpleBooleanProperty();
	private BooleanProperty visibilityChanged = new SimpleBooleanProperty();
	private BooleanProperty visibilityAllChanged = new SimpleBooleanProperty();
	
	/**
	 * Flare type chosen by the last showHideBy call and read by the visibility listener, so it
	 * must be set before the flip.
	 */
	private Flare.FlareType fc;
	
	private List<Flare> flares;
	private LineChart<Number, Number> flareChart;
	
	public FluxPlotFlares(LineChart<Number, Number> flareChart) {
		this.flareChart = flareChart;
		hasChanged.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				clearNodes();
				addNodes(flares);
			}
		});
		
		visibilityChanged.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				for (int i = 0; i < FluxPlotModel.fc.length; i++)
					if (fc.equals(FluxPlotModel.fc[i])) {
						// The index into the chart data equals the type's position in
						// FluxPlotModel.fc, because addNodes adds series in that order.
						XYChart.Series<Number, Number> serie = flareChart.getData().get(i);
						Node n = serie.getNode();
						// Toggles rather than sets, so calling showHideBy twice with the same type
						// restores the series.
						n.setVisible(!n.isVisible());						
					}
			}
		});
		visibilityAllChanged.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				for (int i = 0; i < FluxPlotModel.fc.length; i++)
					if (i < flareChart.getData().size()) {
						XYChart.Series<Number, Number> serie = flareChart.getData().get(i);
						Node n = serie.getNode();
						n.setVisible(!n.isVisible());
					}
			}
		});
		visibilityAllChanged.set(false);
	}

	public void setFlares(List<Flare> flares) {
		this.flares = flares;
		hasChanged.set(!hasChanged.get());
	}
	
	public void showHideBy(Flare.FlareType fc) {
		this.fc = fc;
		visibilityChanged.set(!visibilityChanged.get());
	}

	public void showHideAll() {
		visibilityAllChanged.set(!visibilityAllChanged.get());
	}

	private void addNodes(List<Flare> flares2) {
		if (flares2 != null) {
			// The Y axis must be a LogarithmicAxis, or this cast throws ClassCastException.
			final LogarithmicAxis yAxis = (LogarithmicAxis) flareChart.getYAxis();
			double b = yAxis.getLowerBound();
			// One decade under the lower bound, so each spike starts below the visible area; for
			// example, a lower bound of 1e-8 gives a base of 1e-9.
			double bl = b * 0.1;
			// One series per flare class; each flare is drawn as a vertical spike from below the axis to its intensity
			for (int i = 0; i < FluxPlotModel.fc.length; i++) {
				XYChart.Series<Number, Number> serie = new XYChart.Series<Number, Number>();
				for (Flare f : flares2)
					if (f.getCategory().equals(FluxPlotModel.fc[i])) {
						// The points at base, peak and base share one time, so the line rises
						// straight up and drops back, and successive flares are joined along the
						// base.
						serie.getData().add(new XYChart.Data<Number, Number>(f.getEventTime().getTime(), bl));
						serie.getData().add(new XYChart.Data<Number, Number>(f.getEventTime().getTime(), f.getRealIntensity()));
						serie.getData().add(new XYChart.Data<Number, Number>(f.getEventTime().getTime(), bl));
					}
				flareChart.getData().add(serie);
			}
		}		
	}

	private void clearNodes() {
		flareChart.getData().clear();		
	}
}
