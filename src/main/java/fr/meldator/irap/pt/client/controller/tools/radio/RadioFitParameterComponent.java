/*
 * A VBox panel that shows the outcome of a velocity fit as start time, velocity, standard error
 * and 95% interval, beside a chart of fitted curve points and clicked points against time. Both
 * chart series are added once in the constructor; setFitParam empties and refills them, while
 * clearFitParam and reset only empty them.
 */
package fr.meldator.irap.pt.client.controller.tools.radio;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.Formatter;

import java.util.Date;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display the result of the fit and the points for plotting the curve of
 * fitting in function of time
 *
 */
public class RadioFitParameterComponent extends VBox implements
											  ICustomComponent {

	private static final Logger log = LoggerFactory
			.getLogger(RadioFitParameterComponent.class);

	@FXML
	private LineChart<Number, Number> radiusFitChart;

	private XYChart.Series<Number, Number> fitPointsSeries = new XYChart.Series<>();

	private XYChart.Series<Number, Number> clickPointsSeries = new XYChart.Series<>();

	@FXML
    private Label fitChartLabel;

	@FXML
    private Label resultFitTxtLabel;

	@FXML
    private Label resultFitValLabel;

	private List<FitPoint> fitPoints;

	private List<FitPoint> clickPoints;

	private Date startTime;

	private String observer;

	private static int TICK_RATIO = 4;

	public RadioFitParameterComponent() {
		// The chart field is read right after this call, so it must be set by then.
		CustomComponent.initCustomComponent(this);

		// Tick labels on the time axis are formatted with Formatter.getTdf instead of as plain
		// numbers.
		NumberAxis.DefaultFormatter format = new NumberAxis.DefaultFormatter((NumberAxis) radiusFitChart.getXAxis()) {
			@Override
			public String toString(Number number) {
				return Formatter.getTdf().format(number);
			}
		};

		// Series order fixes the default chart colors: the fit curve is first and the clicked
		// points second.
		radiusFitChart.getData().add(fitPointsSeries);
		radiusFitChart.getData().add(clickPointsSeries);
		((NumberAxis) radiusFitChart.getXAxis()).setTickLabelFormatter(format);
	}

	public void setRadioRadialComponent(RadioRadialComponent radRadComp) {
		// Registers this panel with the given component through its setter.
		radRadComp.setFitParameterComponent(this);
	}

	public Node getView() {
		return this;
	}

	/**
	 * CI95 needs at least two elements, the lower bound first and then the upper bound.
	 */
	public void setFitParam(String observer, String nameMethod, Date startTime, List<FitPoint> fitPoints,
							List<FitPoint> clickPoints, double velocity, double se_velocity, double[] CI95) {
		clearFitParam();

		this.observer = observer;
		this.startTime = startTime;
		this.fitPoints = fitPoints;
		this.clickPoints = clickPoints;
		fitChartLabel.setText("Result of fitting with " + nameMethod);

		// Each line of this label pairs with the same line of resultFitValLabel, so both must keep
		// four lines in the same order.
		String resultFitTxt = "Start time :\n" +
				"Velocity :\n" +
				"Standard Error of velocity :\n" +
				"95% CI for velocity :";
		resultFitTxtLabel.setText(resultFitTxt);

		String resultFitValStr = Formatter.getSdf().format(startTime) + "\n";
		// For example, a velocity of 512.346 prints as 512.35 km/s, and a standard error of
		// 3.14159 prints as 3.1416 km/s.
		resultFitValStr += String.format("%.2f km/s%n", velocity);
		resultFitValStr += String.format("%.4f km/s%n", se_velocity);
		resultFitValStr += String.format("[%.4f, %.4f] km/s", CI95[0], CI95[1]);
		resultFitValLabel.setText(resultFitValStr);

		// update plot
		drawBestFitGraph();
		radiusFitChart.setVisible(true);
	}

	public void reset() {
		clearFitParam();
		// Leaves the chart visible but empty.
		radiusFitChart.setVisible(true);
	}

	/**
	 * Update the curve from the computed fit
	 */
	private void drawBestFitGraph() {
		// add points of fitting
		for(int i = 0; i < fitPoints.size(); i++) {
			// x is the point's time and y its elongation; the raw Data type accepts whatever
			// getTime and getElongation return.
			fitPointsSeries.getData().add(new XYChart.Data(fitPoints.get(i).getTime(),
					fitPoints.get(i).getElongation()));
		}

		// add clicking points
		for(int i = 0; i < clickPoints.size(); i++) {
			System.out.println("Adding clickpoint time " + clickPoints.get(i).getTime().longValue() / 1000L);
			clickPointsSeries.getData().add(new XYChart.Data(clickPoints.get(i).getTime(),
					clickPoints.get(i).getElongation()));
		}
	}

	public void clearFitParam() {
		// Only the chart data is guarded; the lists are set to null regardless, so
		// drawBestFitGraph must not run until setFitParam sets them again.
		if (radiusFitChart != null) {
			fitPointsSeries.getData().clear();
			clickPointsSeries.getData().clear();
		}

		fitPoints = null;
		clickPoints = null;
	}

}
