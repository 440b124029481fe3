/*
 * Builds the main window as the entry point loads it and switches to the Corotation tool. After
 * Earth is set as the end point, it checks that the Carrington extent field holds twice the start
 * spread. It then checks that PFSS mode replaces that factor of 2 with the dashboard's Br factor.
 * Work in the tool ends later than the calls that start it, so each action is followed by
 * waitUntil on an idle state.
 */
package fr.meldator.irap.pt.client.controller.tools.corotation;

import static fr.meldator.irap.pt.client.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.EntryApp;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.tools.CorotationController;
import fr.meldator.irap.pt.client.services.constant.CONFIG;
import fr.meldator.irap.spaceElement.Planet;

import java.util.concurrent.Callable;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class CorotationDashboardControllerTest {


	@Test
	void pfssModeScalesTheCarringtonExtentOfASunStartByTheBrFactor() throws Exception {
		TestServer.start();
		// as EntryApp sets it when started without properties
		CONFIG.RELEASE_DATE = "14/08/2025";
		// the main window as EntryApp loads it, in Corotation mode once the first positions are in
		RootController root = TestFx.run(() -> {
			RootController rootLayout = new RootController();
			// The stage and root layout are static fields of RootController, set here before load
			// as the entry point would set them.
			RootController.stage = new Stage();
			RootController.rootLayout = rootLayout;
			FXMLLoader loader = new FXMLLoader(EntryApp.class.getResource("controller/RootComponent.fxml"));
			loader.setRoot(rootLayout);
			loader.setController(rootLayout);
			loader.load();
			RootController.stage.setScene(new Scene(rootLayout));
			RootController.stage.show();
			return rootLayout;
		});
		// Polls until the button exists and is enabled; firing it earlier would not switch the
		// tool.
		waitUntil(() -> root.lookup("#corotationBtn") != null && !root.lookup("#corotationBtn").isDisabled());
		CorotationController tool = TestFx.run(() -> {
			((ToggleButton) root.lookup("#corotationBtn")).fire();
			return (CorotationController) root.lookup("#rootCorotation");
		});
		CorotationDashboardController dashboard = tool.corotationDashboardComponent;
		// Idle: the tool no longer reports a pending change and the dashboard's busy cursor is
		// cleared.
		Callable<Boolean> idle = () -> !tool.getHasChanged().get() && dashboard.getCursor() == null;
		waitUntil(idle);
		TestFx.run(() -> dashboard.corotationStartEndController.runEndPoint(new Planet("EARTH")));
		waitUntil(idle);

		Node carrington = dashboard.lookup("#carringtonDashboard");
		TextField extent = (TextField) carrington.lookup("#longExtent");
		String spread = TestFx.run(() -> dashboard.corotationStartEndController.getStartModel().getSpread().get());
		// Without PFSS mode the extent is 2 x spread with one decimal, e.g. a spread of 22.5 gives
		// 45.0.
		assertEquals(Formatter.toDecimal1D(2 * Formatter.toDouble(spread)), TestFx.run(() -> extent.getText()));

		TestFx.run(() -> ((CheckBox) carrington.lookup("#cbxPfssMode")).fire());
		waitUntil(idle);
		double brFactor = TestFx.run(() -> dashboard.getBrFactor());
		// Rules out a Br factor of exactly 2, which would make the check below unable to tell the
		// two modes apart.
		assertNotEquals(2.0, brFactor);
		assertEquals(Formatter.toDecimal1D(brFactor * Formatter.toDouble(spread)), TestFx.run(() -> extent.getText()));
	}
}
