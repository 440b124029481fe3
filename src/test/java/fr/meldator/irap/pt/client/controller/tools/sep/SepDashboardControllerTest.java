/*
 * Starts the whole application against a local test server and waits until the SEP button is
 * enabled. It then opens the tool and, on the FX thread, calls the update the dashboard runs after
 * a computation. The test checks that the solar wind speed is still Sep.DEFAULT_SPEED and that the
 * rotation period is 25.38. Last, it waits until the tool reports no pending change and the
 * dashboard no longer sets a cursor.
 */
package fr.meldator.irap.pt.client.controller.tools.sep;

import static fr.meldator.irap.pt.client.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import fr.meldator.irap.pt.client.EntryApp;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.tools.SepController;
import fr.meldator.irap.tool.sep.Sep;

import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class SepDashboardControllerTest {

	@Test
	void aComputationEndingBeforeTheStartIsComputedKeepsSpeedAndPeriod() throws Exception {
		// TestServer.start() returns the URL that this property hands to the application, and both
		// properties are set before EntryApp starts.
		System.setProperty("pt.server.url", TestServer.start());
		System.setProperty("pt.project.name", "PropagationTool");
		RootController root = TestFx.run(() -> {
			new EntryApp().start(new Stage());
			return RootController.rootLayout;
		});
		waitUntil(() -> !root.lookup("#sepBtn").isDisabled());
		SepController tool = (SepController) root.lookup("#rootSep");
		SepDashboardController dashboard = tool.sepDashboardComponent;
		double[] values = TestFx.run(() -> {
			((ToggleButton) root.lookup("#sepBtn")).fire();
			// what SepController does once a computation ends, here one a positions refresh set off
			dashboard.updatingWithBrFactor();
			return new double[] {dashboard.sep.getSpeedSolarWind(), dashboard.sep.getRotationPeriod()};
		});
		assertArrayEquals(new double[] {Sep.DEFAULT_SPEED, 25.38}, values);
		waitUntil(() -> !tool.getHasChanged().get() && dashboard.getCursor() == null);
	}
}
