/*
 * Tests the start/end panel of the Corotation tool and its CorotationStartModel without a window.
 * It covers the arrival time and spread window at Earth for a CIR leaving the Sun. It also checks
 * that editing the speed error and editing the spread each reset the other, and that a southern
 * start latitude survives computeFromSource.
 */
package fr.meldator.irap.pt.client.controller.tools.corotation;

import static fr.meldator.irap.pt.client.TestFx.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.corotation.Corotation;

import java.util.Date;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class CorotationStartEndControllerTest {

	static final Date DATE = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z

	@Test
	void cirFromTheSunReachesEarthWithinARotationAndItsSpreadWidensTheArrival() throws Exception {
		TestServer.start();
		TestFx.run(() -> {
			CorotationStartEndController panel = new CorotationStartEndController();
			CorotationStartModel model = panel.getStartModel();
			Corotation corotation = new Corotation();
			corotation.setStartElement(new Sun());
			// start at the Sun at DATE, the form filled from it, then edited as the dashboard does
			model.compute(corotation, DATE);
			model.setUpViewWith(corotation);
			// The two edits are pushed into the corotation by update, then computeSource runs on
			// it, before runEndPoint picks Earth and compute yields the view.
			model.setSpeed("400");
			model.setSpread("22.5");
			model.update(corotation);
			model.computeSource(corotation);
			panel.runEndPoint(new Planet("EARTH"));
			panel.setUpViewWith(panel.compute(corotation));

			// Travel time in days: the endTime text parsed with the shared formatter, minus DATE,
			// divided by 86 400 000 ms.
			double days = (Formatter.getSdf().parse(((TextField) panel.lookup("#endTime")).getText()).getTime()
					- DATE.getTime()) / 86400000.0;
			assertTrue(days >= 0 && days <= 28, "arrival within a synodic rotation: " + days);
			double early = Double.parseDouble(((TextField) panel.lookup("#deltaSpreadMin")).getText());
			double late = Double.parseDouble(((TextField) panel.lookup("#deltaSpreadMax")).getText());
			// 22.5 degrees of a 27-day synodic rotation
			assertEquals(22.5 / 360 * 27 * 24, late - early, 4);
			return null;
		});
	}

	@Test
	void editingTheSpeedErrorClearsTheSpreadAndEditingTheSpreadClearsTheSpeedError() throws Exception {
		TestFx.run(() -> {
			CorotationStartEndController panel = new CorotationStartEndController();
			CorotationStartModel model = panel.getStartModel();
			model.setSpread("30");
			// type enters text into the field so that its listeners run; a speed error of 5 resets
			// the spread to 0.0.
			type((TextField) panel.lookup("#deltaSpeed"), "5");
			assertEquals("5", model.getDeltaSpeed().get());
			assertEquals("0.0", model.getSpread().get());

			// The reverse direction: typing a spread resets the speed error to 0.0, so the two are
			// never both non-zero after an edit.
			type((TextField) panel.lookup("#spread"), "4");
			assertEquals("4", model.getSpread().get());
			assertEquals("0.0", model.getDeltaSpeed().get());
		});
	}

	@Test
	void aSunStartSouthOfTheEquatorKeepsItsLatitudeWhenRebuiltFromTheSource() throws Exception {
		TestServer.start();
		TestFx.run(() -> {
			CorotationStartModel model = new CorotationStartEndController().getStartModel();
			Corotation corotation = new Corotation();
			corotation.setStartElement(new Sun());
			// 2015-09-01: the solar equator is seen from the south, the start latitude is negative
			model.compute(corotation, new Date(1_441_108_800_000L));
			// Kept to compare after computeFromSource, which must rebuild the same latitude to
			// within 1e-9.
			double latitude = corotation.getLatStartT();
			assertTrue(latitude < 0, "latitude " + latitude);
			// what the dashboard does after an edit on the Carrington map
			model.computeFromSource(corotation);
			assertEquals(latitude, corotation.getLatStartT(), 1e-9);
			return null;
		});
	}
}
