/*
 * Drives the program's main window through its menu toggles and the result-time scroll bar.
 * openMainWindow starts the test server, sets two system properties and runs EntryApp.start on the
 * FX thread only once. Every test then shares the RootController read from
 * RootController.rootLayout, so whichever tool panel one test leaves open is what the next test
 * starts from. click waits for the root to be enabled before firing a toggle.
 */
package fr.meldator.irap.pt.client.controller;

import static fr.meldator.irap.pt.client.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.EntryApp;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.tools.IToolController.JMapTool;


import org.junit.jupiter.api.Test;

import javafx.scene.control.ScrollBar;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

class RootControllerTest {

	/** The program opens one main window per run; the tests share it. */
	private static RootController root;

	/** Starts the program as its main class does and waits for the first positions to enable the menu. */
	private static synchronized void openMainWindow() throws Exception {
		// Only the first caller builds the window. Later callers go straight to the wait, so the
		// tests pass in either order.
		if (root == null) {
			final String url = TestServer.start();
			// Set before EntryApp.start so they are already in place when the program starts.
			System.setProperty("pt.server.url", url);
			System.setProperty("pt.project.name", "PropagationTool");
			final Stage stage = TestFx.run(() -> {
				final Stage primaryStage = new Stage();
				new EntryApp().start(primaryStage);
				return primaryStage;
			});
			assertEquals("Propagation Tool", stage.getTitle());
			assertTrue(stage.isShowing());
			// Read after start returns, from the static field the started program sets.
			root = RootController.rootLayout;
		}
		// Runs on every call, so each test waits until the first positions have enabled the menu.
		waitUntil(() -> !root.menuComponent.isDisabled());
	}


	/** Clicks a menu toggle as a user does: once the window is no longer busy. */
	private static void click(String id) throws Exception {
		// ButtonBase.fire does nothing while the button is disabled, and a busy root disables it
		// through its parents, so firing without this wait could silently skip the click.
		waitUntil(() -> !root.isDisabled());
		TestFx.run(() -> ((ToggleButton) root.lookup("#" + id)).fire());
	}

	@Test
	void menuTogglesSwitchToolAndJMapTool() throws Exception {
		openMainWindow();
		assertTrue(TestFx.run(() -> root.welcomeComponent.isVisible()));

		// The radial tool opens with the INSITU map tool selected, and the assertions below check
		// that default.
		click("radialBtn");
		TestFx.run(() -> {
			assertTrue(root.radialComponent.isVisible());
			assertFalse(root.welcomeComponent.isVisible());
			assertEquals(JMapTool.INSITU, root.getJMapTool());
		});
		// Switches the radial panel's map tool. The value is read back from the panel's own
		// property, not from the root.
		click("fitBtn");
		assertEquals(JMapTool.FIT, TestFx.run(() -> root.radialComponent.getJMapTool().get()));

		click("corotationBtn");
		TestFx.run(() -> {
			assertTrue(root.corotationComponent.isVisible());
			assertFalse(root.radialComponent.isVisible());
		});
		click("clickBtn");
		assertEquals(JMapTool.CLICK, TestFx.run(() -> root.corotationComponent.getJMapTool().get()));

		// Opening the separation tool disables the in-situ toggle.
		click("sepBtn");
		TestFx.run(() -> {
			assertTrue(root.sepComponent.isVisible());
			assertTrue(root.lookup("#inSituBtn").isDisabled());
		});

		// A second click on the open tool's toggle deselects it, which brings back the welcome
		// panel.
		click("sepBtn");
		TestFx.run(() -> {
			assertTrue(root.welcomeComponent.isVisible());
			assertFalse(root.sepComponent.isVisible());
		});
	}

	@Test
	void scrollBarScrubsResultTime() throws Exception {
		openMainWindow();
		// The bar is taken before the tool opens. It is the same object that the radial tool later
		// enables.
		final ScrollBar bar = root.timestampComponent.getResultTScrollBar();
		click("radialBtn");
		// the radial tool enables the bar once its propagation is computed
		waitUntil(() -> !bar.isDisabled());
		TestFx.run(() -> {
			assertFalse(bar.isDisabled());
			// Moving from the minimum to the maximum must change the displayed result time. This
			// shows the bar drives the time.
			bar.setValue(bar.getMin());
			final String first = root.timestampComponent.getResultTimeProperty().get();
			bar.setValue(bar.getMax());
			assertNotEquals(first, root.timestampComponent.getResultTimeProperty().get());
		});
		// back to the welcome panel
		click("radialBtn");
	}
}
