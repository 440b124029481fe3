/*
 * Builds a RadioRadialComponent together with its fit parameter component in one scene, in click
 * mode. It generates burst points at the plasma frequency of the component's own Mann density
 * along a front moving at 600 km/s. It then runs the Mann fit and checks the speed, the start
 * radius and start time of the fit line, and the result labels.
 */
package fr.meldator.irap.pt.client.controller.tools.radio;

import static fr.meldator.irap.pt.client.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.tools.IToolController.JMapTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Scene;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

class RadioRadialComponentTest {


	@Test
	void clickFitOfABurstDriftingAtTheMannPlasmaFrequencyGivesItsSpeed() throws Exception {
		TestServer.start();
		final Date date = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z
		final RadioRadialComponent radio = TestFx.run(() -> {
			final RadioRadialComponent component = new RadioRadialComponent();
			final RadioFitParameterComponent fitParameter = new RadioFitParameterComponent();
			// Both components share one scene, so the chart and labels can be found with a scene
			// lookup.
			new Scene(new VBox(component, fitParameter), 800, 600);
			component.initWith(new SimpleObjectProperty<>(date), new SimpleStringProperty("500"));
			component.setFitParameterComponent(fitParameter);
			component.setJMapTool(JMapTool.CLICK);
			return component;
		});
		waitUntil(() -> !radio.pane.isDisabled());

		// a front leaving 2 solar radii at 600 km/s (radius unit of the tool: 996340 km), seen at
		// the plasma frequency of the Mann density there, one point every half hour
		final List<FitPoint> points = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// The radius is in the tool's unit. For example, i = 1 gives 2 + 1 080 000 / 996340,
			// about 3.084.
			final double radius = 2 + 600 * 1800.0 * i / 996340;
			// Reading the component's own rMann and neMann table means the fit inverts exactly the
			// table the points were built from.
			final double density = RadioBurstAnalysis.interpolate(radio.rMann, radio.neMann, radius);
			// x is the time in ms, one point every 1 800 000 ms; y is the frequency 8.98e3 *
			// sqrt(density).
			points.add(new FitPoint(date.getTime() + 1800000L * i, 8.98e3 * Math.sqrt(density)));
		}
		TestFx.run(() -> {
			// Click mode is started before the series is added, and the Mann fit runs on that
			// series.
			radio.runClickPoints();
			radio.addClickSeries(points);
			radio.runMannFitPoints();

			assertEquals("600.00 km/s", radio.fitSpeedTf.getText());
			// the fit line starts at the radius of the front at the first click
			final XYChart<?, ?> chart = (XYChart<?, ?>) radio.getScene().lookup("#radiusFitChart");
			// The first point of the first series is the fit line's start, at radius 2.0 within
			// 1e-4.
			assertEquals(2.0, ((Number) chart.getData().get(0).getData().get(0).getYValue()).doubleValue(), 1e-4);
			assertEquals(Formatter.getSdf().format(date), radio.fitTStartTf.getText());
			final Label method = (Label) radio.getScene().lookup("#fitChartLabel");
			assertEquals("Result of fitting with Mann 2023", method.getText());
			final Label values = (Label) radio.getScene().lookup("#resultFitValLabel");
			// Only the text up to and including the first " km/s" (its index plus 5) is compared,
			// so any further lines of the label are not checked.
			assertEquals(Formatter.getSdf().format(date) + "\n600.00 km/s", values.getText().substring(0, values.getText().indexOf(" km/s") + 5));
		});
	}
}
