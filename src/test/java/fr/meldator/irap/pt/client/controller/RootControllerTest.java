package fr.meldator.irap.pt.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.EntryApp;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.tools.IToolController.JMapTool;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

class RootControllerTest {

	/** Loads the main window as EntryApp does and waits for the first positions to enable the menu. */
	private static RootController openMainWindow() throws Exception {
		TestServer.start();
		final RootController root = TestFx.run(() -> {
			final RootController rootLayout = new RootController();
			RootController.stage = new Stage();
			RootController.rootLayout = rootLayout;
			final FXMLLoader loader = new FXMLLoader(EntryApp.class.getResource("controller/RootComponent.fxml"));
			loader.setRoot(rootLayout);
			loader.setController(rootLayout);
			loader.load();
			RootController.stage.setScene(new Scene(rootLayout));
			RootController.stage.show();
			return rootLayout;
		});
		waitUntil(() -> !root.menuComponent.isDisabled());
		return root;
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		final long end = System.currentTimeMillis() + 60000;
		while (!TestFx.run(condition) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}

	private static void click(RootController root, String id) {
		((ToggleButton) root.lookup("#" + id)).fire();
	}

	@Test
	void menuTogglesSwitchToolAndJMapTool() throws Exception {
		final RootController root = openMainWindow();
		TestFx.run(() -> {
			assertFalse(root.menuComponent.isDisabled(), "the first positions enable the menu");
			assertTrue(root.welcomeComponent.isVisible());

			click(root, "radialBtn");
			assertTrue(root.radialComponent.isVisible());
			assertFalse(root.welcomeComponent.isVisible());
			assertEquals(JMapTool.INSITU, root.getJMapTool());
			click(root, "fitBtn");
			assertEquals(JMapTool.FIT, root.radialComponent.getJMapTool().get());

			click(root, "corotationBtn");
			assertTrue(root.corotationComponent.isVisible());
			assertFalse(root.radialComponent.isVisible());
			click(root, "clickBtn");
			assertEquals(JMapTool.CLICK, root.corotationComponent.getJMapTool().get());

			click(root, "sepBtn");
			assertTrue(root.sepComponent.isVisible());
			assertTrue(root.lookup("#inSituBtn").isDisabled());

			click(root, "sepBtn");
			assertTrue(root.welcomeComponent.isVisible());
			assertFalse(root.sepComponent.isVisible());
		});
	}

	@Test
	void scrollBarScrubsResultTime() throws Exception {
		final RootController root = openMainWindow();
		final ScrollBar bar = root.timestampComponent.getResultTScrollBar();
		TestFx.run(() -> click(root, "radialBtn"));
		// the radial tool enables the bar once its propagation is computed
		waitUntil(() -> !bar.isDisabled());
		TestFx.run(() -> {
			assertFalse(bar.isDisabled());
			bar.setValue(bar.getMin());
			final String first = root.timestampComponent.getResultTimeProperty().get();
			bar.setValue(bar.getMax());
			assertNotEquals(first, root.timestampComponent.getResultTimeProperty().get());
		});
	}
}
