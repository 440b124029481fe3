package fr.meldator.irap.pt.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.EntryApp;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.tools.IToolController.JMapTool;
import fr.meldator.irap.pt.client.services.constant.CONFIG;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

class RootControllerTest {

	/** The program opens one main window per run; the tests share it. */
	private static RootController root;

	/** Loads the main window as EntryApp does and waits for the first positions to enable the menu. */
	private static synchronized void openMainWindow() throws Exception {
		if (root == null) {
			TestServer.start();
			// the release settings EntryApp gives when no property is set
			CONFIG.PROJECT_VERSION = "2.25";
			CONFIG.RELEASE_DATE = "14/08/2025";
			root = TestFx.run(() -> {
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
		}
		waitUntil(() -> !root.menuComponent.isDisabled());
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		final long end = System.currentTimeMillis() + 60000;
		while (!TestFx.run(condition) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}

	/** Clicks a menu toggle as a user does: once the window is no longer busy. */
	private static void click(String id) throws Exception {
		waitUntil(() -> !root.isDisabled());
		TestFx.run(() -> ((ToggleButton) root.lookup("#" + id)).fire());
	}

	@Test
	void menuTogglesSwitchToolAndJMapTool() throws Exception {
		openMainWindow();
		assertTrue(TestFx.run(() -> root.welcomeComponent.isVisible()));

		click("radialBtn");
		TestFx.run(() -> {
			assertTrue(root.radialComponent.isVisible());
			assertFalse(root.welcomeComponent.isVisible());
			assertEquals(JMapTool.INSITU, root.getJMapTool());
		});
		click("fitBtn");
		assertEquals(JMapTool.FIT, TestFx.run(() -> root.radialComponent.getJMapTool().get()));

		click("corotationBtn");
		TestFx.run(() -> {
			assertTrue(root.corotationComponent.isVisible());
			assertFalse(root.radialComponent.isVisible());
		});
		click("clickBtn");
		assertEquals(JMapTool.CLICK, TestFx.run(() -> root.corotationComponent.getJMapTool().get()));

		click("sepBtn");
		TestFx.run(() -> {
			assertTrue(root.sepComponent.isVisible());
			assertTrue(root.lookup("#inSituBtn").isDisabled());
		});

		click("sepBtn");
		TestFx.run(() -> {
			assertTrue(root.welcomeComponent.isVisible());
			assertFalse(root.sepComponent.isVisible());
		});
	}

	@Test
	void scrollBarScrubsResultTime() throws Exception {
		openMainWindow();
		final ScrollBar bar = root.timestampComponent.getResultTScrollBar();
		click("radialBtn");
		// the radial tool enables the bar once its propagation is computed
		waitUntil(() -> !bar.isDisabled());
		TestFx.run(() -> {
			assertFalse(bar.isDisabled());
			bar.setValue(bar.getMin());
			final String first = root.timestampComponent.getResultTimeProperty().get();
			bar.setValue(bar.getMax());
			assertNotEquals(first, root.timestampComponent.getResultTimeProperty().get());
		});
		// back to the welcome panel
		click("radialBtn");
	}
}
