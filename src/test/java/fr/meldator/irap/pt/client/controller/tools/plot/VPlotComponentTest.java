/*
 * Starts the whole application through EntryApp against the test server, opens the corotation
 * tool, and finds the VPlotComponent in the first tab of the dashboard. A listener on the plot's
 * hasChanged flag counts each change to true, which the test uses as a count of plots. An Earth
 * start point must give one plot. A left click in the middle of the chart must fill the start time
 * and speed fields and give two more plots. A Sun start must leave the chart titled "No VPlot".
 * The mouse helper is also used by FluxPlotComponentTest.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import static fr.meldator.irap.pt.client.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.meldator.irap.pt.client.EntryApp;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.tools.CorotationController;
import fr.meldator.irap.pt.client.controller.tools.corotation.CorotationDashboardController;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Sun;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class VPlotComponentTest {

	/** Fires a mouse event at (x, y) of the node, as the mouse would. */
	static void mouse(Node node, javafx.event.EventType<MouseEvent> type, MouseButton button, double x, double y) {
		// MouseEvent is built from scene coordinates, so the node-local point is converted first.
		// Firing it on the node lets JavaFX work out the local coordinates for each handler.
		final Point2D scene = node.localToScene(x, y);
		// The event has a click count of 1 and zero screen coordinates, and is marked still since
		// press. The primary-down or secondary-down flag is set to match the button, as a real
		// press would set it.
		Event.fireEvent(node, new MouseEvent(type, scene.getX(), scene.getY(), 0, 0, button, 1, false, false, false,
				false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false, true, null));
	}

	@Test
	void aPlanetStartIsPlottedOnceAndAClickPutsItsTimeAndSpeedIntoTheStartForm() throws Exception {
		// Both properties are set before the application starts, so EntryApp reads the test server
		// URL and the project name from them.
		System.setProperty("pt.server.url", TestServer.start());
		System.setProperty("pt.project.name", "PropagationTool");
		final RootController root = TestFx.run(() -> {
			new EntryApp().start(new Stage());
			return RootController.rootLayout;
		});
		// The corotation button becomes enabled once startup has finished.
		waitUntil(() -> !root.lookup("#corotationBtn").isDisabled());
		final CorotationController tool = (CorotationController) root.lookup("#rootCorotation");
		final CorotationDashboardController dashboard = tool.corotationDashboardComponent;
		// the "Speed" tab of the dashboard
		final VPlotComponent vPlot = (VPlotComponent) dashboard.getChildrenUnmodifiable().stream()
				.filter(TabPane.class::isInstance).map(tabs -> ((TabPane) tabs).getTabs().get(0).getContent())
				.findFirst().get();
		// The application counts as idle only when the tool has no pending change, the dashboard
		// cursor is cleared and the plot pane is enabled.
		final Callable<Boolean> idle = () -> !tool.getHasChanged().get() && dashboard.getCursor() == null
				&& !vPlot.pane.isDisabled();
		// The counter is atomic because the listener runs on the FX thread while the test thread
		// reads it.
		final AtomicInteger plots = new AtomicInteger();
		TestFx.run(() -> ((ToggleButton) root.lookup("#corotationBtn")).fire());
		waitUntil(idle);
		TestFx.run(() -> {
			// The listener is attached only after the tool has opened and settled, so plots drawn
			// during opening are not counted.
			vPlot.getHasChanged().addListener((observable, oldValue, newValue) -> {
				if (newValue) {
					plots.incrementAndGet();
				}
			});
			dashboard.corotationStartEndController.runStartPoint(new Planet("EARTH"));
		});
		waitUntil(idle);
		// The pause lets any extra, late plot happen, so the count of one also rules out a repeat.
		Thread.sleep(3000);
		assertEquals(1, plots.get(), "the dashboard settles after one plot");

		final TextField startTime = (TextField) dashboard.lookup("#startTime");
		final TextField speed = (TextField) dashboard.lookup("#speed");
		final XYChart.Data<Number, Number> picked = TestFx.run(() -> {
			assertEquals("OMNI", vPlot.speedChart.getTitle());
			// CSS and layout are applied so that the axis positions and sizes are real before the
			// click point is computed from them.
			vPlot.root.applyCss();
			vPlot.root.layout();
			// a left click in the middle of the plot picks the sample nearest to the middle time
			final NumberAxis xAxis = (NumberAxis) vPlot.speedChart.getXAxis();
			final Node yAxis = vPlot.speedChart.getYAxis();
			final double x = xAxis.getLayoutX() + 1 + xAxis.getWidth() / 2;
			final double y = yAxis.getLayoutY() + yAxis.getParent().getLayoutY() + yAxis.getBoundsInLocal().getHeight() / 2;
			mouse(vPlot.pane, MouseEvent.MOUSE_CLICKED, MouseButton.PRIMARY, x, y);
			// The click sets the model's time, and the picked sample is the one at exactly that
			// time; get() fails the test if none matches.
			final long time = vPlot.getVPlotModel().getTime();
			return vPlot.speedChart.getData().get(0).getData().stream()
					.filter(d -> d.getXValue().longValue() == time).findFirst().get();
		});
		waitUntil(idle);
		Thread.sleep(3000);
		// The total is three: the Earth plot from before, plus two for the click.
		assertEquals(3, plots.get(), "the click and the plot of the new date");
		TestFx.run(() -> {
			assertEquals(Formatter.getSdf().format(picked.getXValue().longValue()), startTime.getText());
			// The speed field holds formatted text, so its value is compared within 0.5.
			assertEquals(picked.getYValue().doubleValue(), Formatter.toDouble(speed.getText()), 0.5);
			dashboard.corotationStartEndController.runStartPoint(new Sun());
		});
		waitUntil(idle);
		TestFx.run(() -> assertEquals("No VPlot", vPlot.speedChart.getTitle()));
	}
}
