/*
 * Plots the drag speed of a radial against distance from the Sun on a logarithmic axis, with one
 * extra point for each body the radial reaches, placed at that body's arrival distance.
 * initComponentWith stores the radial, shows the dialog held in the static field and adds a
 * placeholder series 0. updatePlotFromData then redraws series 0 at once and starts a background
 * task that asks the tool service for each body's radial end. When that task reaches any terminal
 * state, updateBodiesPositions rebuilds series 1 onward from impactedBodies, styles their symbols
 * and legend entries, and resizes the axis. setDialog must run before the close button or
 * initComponentWith are used.
 */
package fr.meldator.irap.pt.client.controller.tools.radial;

import com.sun.javafx.charts.Legend;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.component.IDialogComponent;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.tools.plot.LogarithmicAxis;
import fr.meldator.irap.pt.client.controller.tools.timetable.TimeTableController;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.radial.RadialEnd;
import fr.meldator.irap.utils.CoordConverter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component to plot speed in function of travelled distance.
 * Position for each body is distance at arrival time of the body so we can get
 * speed of the CME
 *
 */
public class SpeedChartComponent extends AnchorPane implements Initializable,
																IDialogComponent {

	protected static final Logger logger = LoggerFactory
			.getLogger(TimeTableController.class);

	/**
	 * Shared by every instance: setDialog on any instance replaces it for all, and both initialize
	 * and initComponentWith go through it.
	 */
	public static DialogComponent dialog;
	/**
	 * Upper end, in AU, of the drag-speed curve.
	 */
	private static final int MAX_RADIUS_AU = 60;

	@FXML
	protected AnchorPane root;

	@FXML
    private Button closeBtn;

	@FXML
    protected LineChart<Number, Number> speedChart;

	@FXML
    protected LogarithmicAxis xAxisSpeedDist;

	private Radial radial;

	/**
	 * Filled by the background task while holding this list's own lock, and read by
	 * updateBodiesPositions once the task has ended.
	 */
	final List<RadialEnd> impactedBodies = new ArrayList<>();

	/**
	 * True from the start of computeBodies until its task reaches a terminal state; exposed
	 * through isComputing.
	 */
	private boolean computing;

	public SpeedChartComponent() {
	}

	public void initialize(URL location, ResourceBundle resources) {
		// Called by the FXML loader after the annotated fields are injected; closing goes through
		// the shared static dialog.
		closeBtn.setOnAction(event -> dialog.close());
	}

	public void initComponentWith(Radial radial) {
		this.radial = radial;
		dialog.show();
		root.setStyle("-fx-background-color: white");
		// Series 0 is reserved for the drag curve: computeDragLine clears from index 1 and then
		// replaces index 0, and both steps fail on an empty list.
		speedChart.getData().addAll(new XYChart.Series<Number, Number>());
		updatePlotFromData();
	}

	public void updatePlotFromData() {
		// The curve is built synchronously, while the body points arrive later from the background
		// task.
		computeDragLine();
		computeBodies();
	}

	private void updatePlotLegend(String name, String style) {
		// Legend items are matched by their text, so every legend entry whose label equals the
		// body name receives the style.
		for (Node n : speedChart.getChildrenUnmodifiable()) {
			if (n instanceof Legend) {
				Legend l = (Legend) n;
				for (final Legend.LegendItem legendItem : l.getItems()) {
					if (name.equals(legendItem.getText())) {
						legendItem.getSymbol().setStyle(style);
					}
				}
			}
		}
	}

	private void computeDragLine() {
		if (radial == null) {
			return;
		}

		// Drops the body series from the previous run but keeps series 0, so set(0, ...) below has
		// an index to replace.
		speedChart.getData().subList(1, speedChart.getData().size()).clear();

		// compute drag speed, starting at the Sun radius (km)
		XYChart.Series<Number, Number> series = new XYChart.Series<>();
		double initDist = CoordConverter.rSUN;
		double maxDist = CoordConverter.toKm(MAX_RADIUS_AU);
		// Each step adds a tenth of the current distance, so the samples grow geometrically (d,
		// 1.1d, 1.21d, ...) and sit evenly spaced on the logarithmic x axis.
		for (double dist = initDist; dist < maxDist; dist += (dist / 10.)) {
			long duration = radial.getDragTime(dist);
			double speed = radial.getDragSpeed(duration);
			// x is in AU, the same unit that updateBodiesPositions uses for the axis bounds.
			series.getData().add(new XYChart.Data(CoordConverter.toAU(dist),
					speed));
		}
		speedChart.getData().set(0, series);
	}

	private void resizeAxis(NumberAxis axis, double min, double max) {
		axis.setLowerBound(min);
		axis.setUpperBound(max);
	}

	/**
	 * Overload for the logarithmic axis, which is the one updateBodiesPositions passes.
	 */
	private void resizeAxis(LogarithmicAxis axis, double min, double max) {
		axis.setLowerBound(min);
		axis.setUpperBound(max);
	}

	private void updateBodiesPositions() {
		if (radial == null) {
			return;
		}

		// remove bodies appearing more than once
		List<Object> impactedSpaceElement = new ArrayList<>();
		List<RadialEnd> radialEnds = new ArrayList<>();
		for (RadialEnd end : impactedBodies) {
			// Compares end sources with contains, so the first end found for a body wins; the task
			// adds the Sun first, then probes, planets and comets.
			if (!impactedSpaceElement.contains(end.getEndSource())) {
				impactedSpaceElement.add(end.getEndSource());
				radialEnds.add(end);
			} else {
				logger.warn("Removed a double in impacted bodies: "
						+ end.getEndSource().getName());
			}
		}

		// reset max for axis
		double maxDist = Double.MIN_VALUE;

		// reset data without initial one
		speedChart.getData().subList(1, speedChart.getData().size()).clear();

		// update all series with according data
		int ind = 1;
		// Collects the style of each symbol that was found, in body order, for the legend loop
		// below.
		List<String> cssStyles = new ArrayList<>();

		// this line fix labels for series ...
		speedChart.applyCss();

		for (RadialEnd end : radialEnds) {
			long duration = radial.getDragTime(end.getDistEnd());
			// maxDist takes the raw distance in km, before the Sun-radius clamp below.
			maxDist = Math.max(maxDist, end.getDistEnd());

			double speed = radial.getDragSpeed(duration);
			XYChart.Series<Number, Number> series = new XYChart.Series<>();
			series.setName(end.getEndSource().getName());

			// a body closer than the Sun radius is placed on the Sun radius so
			// that its symbol is not hidden under the radial origin
			if (end.getDistEnd() < CoordConverter.rSUN) {
				// This changes the RadialEnd itself; the speed was already computed from the
				// unclamped distance.
				end.setDistEnd(CoordConverter.rSUN);
			}

			series.getData().add(
					new XYChart.Data(CoordConverter.toAU(end.getDistEnd()),
									 speed));
			// Series are appended in radialEnds order, so the body at position k becomes series
			// k+1, which the selector loop relies on.
			speedChart.getData().add(series);
		}

		// style for each symbol
		String css = "";
		String cssLegend = "";
		for (RadialEnd end : radialEnds) {
			// style symbol
			String selector = ".series" + ind + ".chart-line-symbol";
			Node node = speedChart.lookup(selector);
			css = "-fx-background-color: " + end.getEndSource().getColor()
					+ ", " + end.getEndSource().getColor() + ";";
			// The Sun gets a two-ring orange and yellow disk, planets a filled disk in their own
			// color and probes a cross-shaped path; comets keep the two-color fill set above.
			if (end.isSun()) {
				css = "-fx-background-color: orange, yellow;\n"
						+ " -fx-background-insets: 0, 2;\n"
						+ " -fx-background-radius: 8px;\n"
						+ " -fx-padding: 8px;";
			} else if (end.getEndSource() instanceof Planet) {
				css = "-fx-background-color: " + end.getEndSource().getColor()
						+ ", " + end.getEndSource().getColor() + ";";
			} else if (end.getEndSource() instanceof Probe) {
				css = "-fx-background-color: " + end.getEndSource().getColor()
						+ ", " + end.getEndSource().getColor() + ";\n"
						+ " -fx-background-insets: 0;\n"
						+ " -fx-background-radius: 0;\n"
						+ " -fx-padding: 7px 7px 7px 7px;\n"
						+ " -fx-shape: \"M2,0 L6,5 L10,0 L12,0 L12,2 L7,6 L12,10 L12,12 L10,12 L6,7 L2,\n" +
						"    12 L0,12 L0,10 L5,6 L0,2 L0,0 Z\"";
			}
			// A symbol not found in the chart is skipped, and its style is not recorded for the
			// legend.
			if (null != node) {
				cssStyles.add(css);
				node.setStyle(css);
			}
			ind++;
		}

		// style for legend
		int cnt = 0;
		for (RadialEnd end : radialEnds) {
			// The guard keeps the index within the styles that were actually recorded.
			if (cssStyles.size() > cnt) {
				String cssLegendNode = cssStyles.get(cnt++);
				updatePlotLegend(end.getEndSource().getName(), cssLegendNode);
			}
		}

		// update min max
		double minDist = CoordConverter.toAU(CoordConverter.rSUN);
		// The upper bound is rounded up from one AU past the farthest body; for example, a
		// farthest end at 1.02 AU gives ceil(2.02) = 3 AU.
		maxDist = Math.ceil(CoordConverter.toAU(maxDist) + 1);

		System.out.println("************** resize axis: min=" + minDist
				+ " max=" + maxDist);

		// The cast expects the chart's x axis to be the logarithmic axis injected from FXML; the
		// lower bound is the Sun radius, where the drag curve also starts.
		resizeAxis((LogarithmicAxis) speedChart.getXAxis(), minDist, maxDist);
	}

	private void computeBodies() {
		Task<Object> worker = computeBodiesWorker();

		computing = true;

		// A JavaFX Task updates its state on the FX application thread, so this listener can touch
		// the chart directly.
		worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable,
								Worker.State oldState, Worker.State newState) {
				if (newState == Worker.State.SUCCEEDED ||
						newState == Worker.State.FAILED ||
						newState == Worker.State.CANCELLED) {
					// Runs on success, failure and cancel alike, so the pane is re-enabled in each
					// case; a failed task plots whatever impactedBodies holds at that point.
					updateBodiesPositions();
					endCursor();
					computing = false;
				}
			}
		});

		new Thread(worker).start();
		// Called after start: the task's state changes reach the FX thread only after this method
		// returns, so endCursor cannot run before waitCursor.
		waitCursor();
	}

	/**
	 * The returned task's call runs on the worker thread, outside this method's monitor; it holds
	 * the impactedBodies lock while clearing and refilling the list.
	 */
	private synchronized Task<Object> computeBodiesWorker() {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				synchronized (impactedBodies) {
					impactedBodies.clear();

					if (SpaceElementCollection.getSpaceElementWrapper() == null) {
						// With no space-element wrapper the list stays empty and the task still
						// succeeds, so the plot shows only the drag curve.
						return true;
					}

					logger.info("Compute propagation for SUN");
					try {
						RadialEnd res = ServiceFactory.getToolService()
								.computeRadial(radial, new Sun());

						if (res.isImpacted()) {
							impactedBodies.add(res);
							// Gives the Sun's end source a color, which the default style in
							// updateBodiesPositions reads.
							res.getEndSource().setColor("#FFEF00");
						}
					} catch (Exception e) {
						// Each body is computed in its own try block, so a failure is logged at
						// debug level and the remaining bodies still run.
						logger.debug("Sun has not been computed");
					}

					// ///////////// probes:
					logger.info("Compute propagation for probes");
					for (Probe b : SpaceElementCollection
							.getSpaceElementWrapper().getProbes()) {
						// Probes that are not defined are skipped without calling the service.
						if (!b.isDefined()) {
							continue;
						}
						try {
							// compute radial propagation
							RadialEnd res = ServiceFactory.getToolService()
									.computeRadial(radial, b);
							if (res.isImpacted()) {
								impactedBodies.add(res);
								System.out.println("**** added impacted probe "
										+ res.getEndSource().getName());
							}
						} catch (Exception e) {
							logger.debug("Probe has not been computed : "
									+ b.getName());
						}
					}

					// //// planets:
					logger.info("Compute propagation for planets");
					for (Planet b : SpaceElementCollection.getPlanets()) {
						try {
							RadialEnd res = ServiceFactory.getToolService()
									.computeRadial(radial, b);
							if (res.isImpacted()) {
								impactedBodies.add(res);
							}
						} catch (Exception e) {
							logger.debug("Planet has not been computed : "
									+ b.getName());
						}
					}

					// //// comets:
					logger.info("Compute propagation for comets");
					for (Comet b : SpaceElementCollection.getComets()) {
						try {
							RadialEnd res = ServiceFactory.getToolService()
									.computeRadial(radial, b);
							if (res.isImpacted()) {
								impactedBodies.add(res);
								System.out.println("**** added impacted comet "
										+ res.getEndSource().getName());
							}
						} catch (Exception e) {
							logger.debug("Comet has not been computed : "
									+ b.getName());
						}
					}
				}

				return true;
			}
		};
	}

	@Override
	public void setDialog(DialogComponent dlg) {
		dialog = dlg;
	}

	public DialogComponent getDialog() {
		return dialog;
	}

	private void waitCursor() {
		// avoid launching 2 tasks in same time
		setDisable(true);
		// getScene needs the pane to be attached to a scene, which holds once the dialog has been
		// shown.
		getScene().setCursor(Cursor.WAIT);
	}

	private void endCursor() {
		setDisable(false);
		// A null cursor restores the scene's default cursor.
		getScene().setCursor(null);
	}

	public Radial getRadial() {
		return radial;
	}

	public void setRadial(Radial radial) {
		this.radial = radial;
	}

	/**
	 * @return the computing
	 */
	public boolean isComputing() {
		return computing;
	}
}
