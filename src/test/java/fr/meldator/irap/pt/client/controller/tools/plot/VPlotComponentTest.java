package fr.meldator.irap.pt.client.controller.tools.plot;

import static fr.meldator.irap.pt.client.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.SpaceElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

class VPlotComponentTest {


	/** Fires a mouse event at (x, y) of the node, as the mouse would. */
	static void mouse(Node node, javafx.event.EventType<MouseEvent> type, MouseButton button, double x, double y) {
		final Point2D scene = node.localToScene(x, y);
		Event.fireEvent(node, new MouseEvent(type, scene.getX(), scene.getY(), 0, 0, button, 1, false, false, false,
				false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false, true, null));
	}

	@Test
	void speedsOfTheStartBodyArePlottedAndAClickPicksTimeAndSpeedForTheTool() throws Exception {
		TestServer.start();
		final Date date = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z
		final VPlotComponent vPlot = TestFx.run(() -> {
			final VPlotComponent component = new VPlotComponent();
			new Scene(component, 800, 300);
			return component;
		});
		waitUntil(() -> !vPlot.pane.isDisabled());
		final List<Double> speedsForTheTool = new ArrayList<>();
		TestFx.run(() -> {
			// as the dashboards do: the end of each pulse hands the model on to the tool
			vPlot.getHasChanged().addListener((observable, oldValue, newValue) -> {
				if (!newValue && vPlot.getVPlotModel().isValid()) {
					speedsForTheTool.add(vPlot.getVPlotModel().getSpeed());
				}
			});
			vPlot.setStartDate(new SimpleObjectProperty<>(date));
			final ObjectProperty<SpaceElement> start = new SimpleObjectProperty<>(new Planet("EARTH"));
			vPlot.setStartSource(start);
		});
		waitUntil(() -> !vPlot.speedChart.getData().isEmpty() && !vPlot.pane.isDisabled());

		TestFx.run(() -> {
			assertEquals("OMNI", vPlot.speedChart.getTitle());
			final XYChart.Series<Number, Number> speeds = vPlot.speedChart.getData().get(0);
			assertTrue(speeds.getData().size() > 1000, "one day each side of the start date, sampled by minutes");
			assertEquals(date.getTime(), vPlot.startDateChart.getData().get(0).getData().get(0).getXValue().longValue());
			vPlot.root.applyCss();
			vPlot.root.layout();
			speedsForTheTool.clear();

			// a left click in the middle of the plot picks the sample nearest to the middle time
			final javafx.scene.chart.NumberAxis xAxis = (javafx.scene.chart.NumberAxis) vPlot.speedChart.getXAxis();
			final Node yAxis = vPlot.speedChart.getYAxis();
			final double x = xAxis.getLayoutX() + 1 + xAxis.getWidth() / 2;
			final double y = yAxis.getLayoutY() + yAxis.getParent().getLayoutY() + yAxis.getBoundsInLocal().getHeight() / 2;
			mouse(vPlot.pane, MouseEvent.MOUSE_CLICKED, MouseButton.PRIMARY, x, y);
			final long picked = vPlot.getVPlotModel().getTime();
			assertEquals(date.getTime(), picked, 60000, "the middle of the start date +- 1 day");
			final double speed = speeds.getData().stream().filter(d -> d.getXValue().longValue() == picked)
					.findFirst().get().getYValue().doubleValue();
			assertEquals(List.of(speed), speedsForTheTool);
			assertFalse(vPlot.getHasChanged().get());
		});
	}
}
