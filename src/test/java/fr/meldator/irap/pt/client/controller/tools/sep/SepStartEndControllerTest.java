package fr.meldator.irap.pt.client.controller.tools.sep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.tool.sep.Sep.Particle;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import java.util.Date;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class SepStartEndControllerTest {

	static final Date DATE = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z

	@Test
	void protonsFromTheSunFollowTheSpiralToEarth() throws Exception {
		TestServer.start();
		TestFx.run(() -> {
			SepStartEndController panel = new SepStartEndController();
			SepStartModel model = panel.getStartModel();
			Sep sep = new Sep();
			sep.setStartElement(new Sun());
			// start at the Sun at DATE, the form filled from it, then edited as the dashboard does
			model.compute(sep, DATE);
			model.setUpViewWith(sep);
			model.setSpeed("400");
			model.setParticle(Particle.proton);
			model.setParticleEnergy("30");
			// injected at the footpoint of the spiral through Earth
			SpaceElement earth = ServiceFactory.getPositionService().getPositionElement(new Planet("EARTH"), DATE);
			double rate = Math.toDegrees(ToolHelper.getRotationFrequency(sep.getRotationPeriod()));
			double footpoint = CoordConverter.toSpheric(earth.getX(), earth.getY(), earth.getZ())[0]
					+ ToolHelper.computeRadialDistanceXY(earth) * rate / 400;
			model.setLongStart(Formatter.toDecimal(CoordConverter.normalizeLongitude(footpoint)));
			model.update(sep);
			model.computeSource(sep);
			panel.runEndPoint(new Planet("EARTH"));
			panel.setUpViewWith(panel.compute(sep));

			// the Parker spiral to 1 AU at 400 km/s is about 1.15 AU long
			assertEquals(1.15, Double.parseDouble(((TextField) panel.lookup("#endLength")).getText()), 0.05);
			double minutes = (Formatter.getSdf().parse(((TextField) panel.lookup("#endTime")).getText()).getTime()
					- DATE.getTime()) / 60000.0;
			// 30 MeV protons travel at a quarter of the speed of light
			assertEquals(1.15 * 499 / 0.246 / 60, minutes, 3);
			return null;
		});
	}
}
