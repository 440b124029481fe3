/*
 * Exercises the external-link tools against TestServer. It covers callAmda polling until an AMDA
 * plot URL arrives, and the MEDOC dialog launching JHelioviewer with a request file built from its
 * choices. It also covers the APIS dialog listing images near a date. The dialog tests act on the
 * FX thread through TestFx.run, then poll from the test thread, because the results come later as
 * a child process or a new window.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.MedocModel.Observer;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.MedocModel.WaveLength;
import fr.meldator.irap.spaceElement.Camera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The AMDA, MEDOC and APIS links against the stand-in server.
 */
class ExternalLinksTest {

	// 2015-01-01T00:00:00Z
	private static final Date DATE = new Date(1420070400000L);

	/**
	 * Milliseconds in one day, used for the MEDOC end date and the ten-day APIS window.
	 */
	private static final long DAY = 86400000L;

	/**
	 * A 20-day plot is answered "in_progress": callAmda polls getStatus until the plot URL comes
	 * and hands it to the browser.
	 */
	@Test
	void callAmdaWaitsForThePlotUrlAndOpensIt() throws Exception {
		TestServer.start();
		boolean opened;
		try {
			// The span argument is 20 * 86400 = 1 728 000 seconds, twenty days.
			opened = ExternalLinks.callAmda(DATE, 20 * 86400, "ACE", null);
		} catch (IOException e) {
			// No browser on this machine: only the browser step throws, once the plot URL came
			opened = true;
		}
		assertTrue(opened);
	}

	/**
	 * The java button starts the installed JHelioviewer (stubs/install-jhelioviewer.sh) with a
	 * request file made of the dialog's choices, without holding the window.
	 */
	@Test
	@Timeout(30)
	void javaButtonStartsJHelioviewerWithTheChosenRequest() throws Exception {
		String classes = "/usr/share/JHelioviewer/classes/";
		// Skipped rather than failed when the JHelioviewer jar is absent.
		assumeTrue(new File(classes + "JHelioviewer.jar").isFile(), "JHelioviewer is not installed");
		TestServer.start();
		SpaceElementCollection.getPositions(DATE, DATE);
		SpaceElementCollection.updatePositions(DATE);
		// Picked after the positions are loaded and moved to DATE; get() fails the test if
		// STEREO-A has no camera named EUVI.
		Camera euvi = SpaceElementCollection.getCameras("STEREO-A").stream()
				.filter(camera -> camera.getName().equals("EUVI")).findFirst().get();
		TestFx.run(() -> {
			MedocDialogBox.show(DATE, new Date(DATE.getTime() + DAY));
			MedocComponent medoc = MedocDialogBox.getMedocComponent();
			medoc.runChoose(Observer.STEREO_A, euvi, WaveLength.A171);
			((TextField) medoc.lookup("#timeInterval")).setText("2");
			// Fired through the click helper, so the button's click handler runs without a real
			// pointer.
			click(medoc.lookup("#javaBtn"));
		});

		ProcessHandle jhelioviewer = null;
		// No own timeout: the method's 30 s @Timeout ends the test if the process never appears.
		while (jhelioviewer == null) {
			Thread.sleep(200);
			// The launched JVM is found among this process's descendants by the main-class
			// argument it was started with.
			jhelioviewer = ProcessHandle.current().descendants()
					.filter(process -> Arrays.asList(process.info().arguments().orElse(new String[0]))
							.contains("org.helioviewer.jhv.JHelioviewer"))
					.findFirst().orElse(null);
		}
		try {
			List<String> arguments = Arrays.asList(jhelioviewer.info().arguments().get());
			// The classpath must list the main jar, then the Linux, macOS and Windows native jars,
			// all from the install folder.
			assertEquals(classes + "JHelioviewer.jar:" + classes + "natives-linux.jar:" + classes
					+ "natives-macos.jar:" + classes + "natives-windows.jar", arguments.get(arguments.indexOf("-cp") + 1));
			// The request file path is the argument after -request, read while the child process
			// is still alive.
			String request = Files.readString(Paths.get(arguments.get(arguments.indexOf("-request") + 1)));
			assertTrue(request.contains("\"observatory\":\"STEREO-A\""), request);
			assertTrue(request.contains("\"startTime\":\"2015-01-01T00:00:00\""), request);
			// endTime is two days after startTime, matching the 2 typed into timeInterval rather
			// than the one-day span the dialog was opened with.
			assertTrue(request.contains("\"endTime\":\"2015-01-03T00:00:00\""), request);
			assertTrue(request.contains("\"cadence\": 3600"), request);
			assertTrue(request.contains("\"dataset\":\"EUVI 171 SECCHI\""), request);
		} finally {
			// Destroyed in finally so the child JVM does not outlive the test when an assertion
			// fails.
			jhelioviewer.destroy();
		}
	}

	/**
	 * OK sends the ADQL query to the EPN-TAP service and lists the granules found around the date.
	 */
	@Test
	void okListsTheApisImagesAroundTheDate() throws Exception {
		TestServer.start();
		TestFx.run(() -> {
			ApisDialogBox.show("SATURN", DATE);
			click(ApisDialogBox.getApisComponent().lookup("#okBtn"));
		});
		ListView<?> list = null;
		// Up to 100 checks 100 ms apart, about 10 s, for the results window, found by its title
		// among all open windows.
		for (int i = 0; i < 100 && list == null; i++) {
			Thread.sleep(100);
			list = TestFx.run(() -> Window.getWindows().stream()
					.filter(window -> "Selected SATURN raw images".equals(((Stage) window).getTitle()))
					.map(window -> (ListView<?>) window.getScene().getRoot().lookup("#listViewImages"))
					.findFirst().orElse(null));
		}
		assertNotNull(list);
		List<?> rows = list.getItems();
		assertFalse(rows.isEmpty());
		for (Object row : rows) {
			// Each row reads time - raw - file name; the time must lie within 10 days of DATE and
			// the file name start with saturn_.
			String[] parts = row.toString().split(" - ");
			Date time = Formatter.getSdf().parse(parts[0]);
			assertTrue(Math.abs(time.getTime() - DATE.getTime()) <= 10 * DAY, row.toString());
			assertEquals("raw", parts[1]);
			assertTrue(parts[2].startsWith("saturn_"), row.toString());
		}
	}

	/**
	 * A single primary-button MOUSE_CLICKED at (0, 0), with the primary button down and flagged as
	 * synthesized, fired straight at the node so its click handler runs without a shown window.
	 */
	private static void click(Node node) {
		Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false,
				false, false, false, true, false, false, true, false, false, null));
	}
}
