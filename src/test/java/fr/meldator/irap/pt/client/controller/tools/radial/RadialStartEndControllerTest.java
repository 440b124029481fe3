/*
 * Tests the radial start/end panel and its start model. The first test starts a front at the Sun
 * with a speed of 1000, aimed at Earth's longitude taken from the position service. It checks the
 * end time and longitude offset at Earth, then aims the front opposite and checks that there is no
 * impact. The second test types out-of-range values into the form and checks the clamping and the
 * drag reset. The third test uses only the model and derives the start latitude from the source
 * latitude and the Sun attitude.
 */
package fr.meldator.irap.pt.client.controller.tools.radial;

import static fr.meldator.irap.pt.client.TestFx.type;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.utils.CoordConverter;

import java.util.Date;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class RadialStartEndControllerTest {

	static final Date DATE = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z

	@Test
	void cmeFromTheSunReachesEarthOnlyWhenAimedAtIt() throws Exception {
		TestServer.start();
		TestFx.run(() -> {
			RadialStartEndController panel = new RadialStartEndController();
			RadialStartModel model = panel.getStartModel();
			Radial radial = new Radial();
			radial.setStartElement(new Sun());
			// start at the Sun at DATE, the form filled from it as the dashboard does
			model.compute(radial, DATE);
			model.setUpViewWith(radial);
			SpaceElement earth = ServiceFactory.getPositionService().getPositionElement(new Planet("EARTH"), DATE);
			// Element 0 of the spheric coordinates is the longitude.
			double earthLongitude = CoordConverter.toSpheric(earth.getX(), earth.getY(), earth.getZ())[0];
			model.setSpeed("1000");
			model.setLongStart(Formatter.toDecimal(earthLongitude));
			// update writes the edited speed and longitude back into the radial before the end
			// point is computed.
			model.update(radial);
			panel.runEndPoint(new Planet("EARTH"));
			panel.setUpViewWith(panel.compute(radial));

			TextField endTime = (TextField) panel.lookup("#endTime");
			double hours = (Formatter.getSdf().parse(endTime.getText()).getTime() - DATE.getTime()) / 3600000.0;
			// (1 AU - 1 solar radius) at 1000 km/s
			assertEquals(41.4, hours, 1.0);
			TextField deltaLong = (TextField) panel.lookup("#deltaLong");
			// Earth moves on its orbit meanwhile
			assertEquals(0, Double.parseDouble(deltaLong.getText()), 3);

			// normalizeLongitude keeps the opposite longitude within the field's range.
			model.setLongStart(Formatter.toDecimal(CoordConverter.normalizeLongitude(earthLongitude + 180)));
			model.update(radial);
			panel.setUpViewWith(panel.compute(radial));
			// Aimed away from Earth, the end time field holds "No impact" instead of a date.
			assertEquals("No impact", endTime.getText());
			assertEquals(180, Math.abs(Double.parseDouble(deltaLong.getText())), 3);
			return null;
		});
	}

	@Test
	void editedFieldsAreClampedToTheirRangeAndResetTheDragParameter() throws Exception {
		TestFx.run(() -> {
			RadialStartEndController panel = new RadialStartEndController();
			TextField speed = (TextField) panel.lookup("#speed");
			TextField longStart = (TextField) panel.lookup("#longStart");
			// A non-zero drag parameter is set so that its reset to 0.0 after an edit can be seen.
			panel.getStartModel().setDragParam("2.5");

			type(speed, "20000");
			// The speed is clamped to 9999 at the top and to 100 at the bottom, and the start
			// longitude to 359.
			assertEquals("9999", speed.getText());
			assertEquals("0.0", panel.getStartModel().getDragParam().get());
			type(speed, "0.5");
			assertEquals("100", speed.getText());
			type(longStart, "400");
			assertEquals("359", longStart.getText());
		});
	}

	@Test
	void aSunStartSouthOfTheSolarEquatorKeepsANegativeLatitude() {
		RadialStartModel model = new RadialStartModel();
		Radial radial = new Radial();
		radial.setStartElement(new Sun());
		// The expected -3 is the source latitude 2 plus the attitude's second entry, -5, which is
		// why the sign must stay negative.
		radial.setSunAttitudeTSun(new double[] {30, -5});
		radial.setLongSource(10.0);
		radial.setLatSource(2.0);
		model.computeFromSource(radial);
		assertEquals(-3, radial.getLatStartT(), 1e-9);
	}
}
