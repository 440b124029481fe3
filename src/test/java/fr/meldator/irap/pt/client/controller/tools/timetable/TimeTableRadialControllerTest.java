/*
 * Builds a radial propagation that leaves the Sun toward Earth's longitude at the test date, loads
 * it into the time table controller on the FX thread, and waits until the table is enabled. It
 * then checks the VOTable export: each planet has a row of nine cells, and each target name fits
 * the width declared by the TARGET field. Last, it filters the table to the impacted bodies and
 * checks the ASCII export. That export must contain Earth, have fewer rows than there are planets,
 * and contain only rows that end in true.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.utils.CoordConverter;

import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TimeTableRadialControllerTest {

	static final Date DATE = new Date(1_622_548_800_000L); // 2021-06-01T12:00Z, with Parker Solar Probe and Solar Orbiter

	@Test
	void tableOfAllBodiesIsFilteredAndExportedAsVoTableAndAscii() throws Exception {
		TestServer.start();
		// Loads positions for the one-instant range from DATE to DATE and then makes DATE current;
		// both calls run before the controller is built.
		SpaceElementCollection.getPositions(DATE, DATE);
		SpaceElementCollection.updatePositions(DATE);
		// a 45 degree wide CME leaving the Sun towards Earth at 1000 km/s
		SpaceElement earth = ServiceFactory.getPositionService().getPositionElement(new Planet("EARTH"), DATE);
		Radial radial = new Radial();
		radial.setStartElement(new Sun());
		radial.setStartTime(DATE);
		radial.setSunTime(DATE);
		radial.setSpeedSolarWind(1000.0);
		// Index 0 of toSpheric is the longitude, since CoordConverterTest's round trip returns
		// longitude, latitude and radius in that order. The start direction is therefore Earth's
		// longitude at DATE.
		radial.setLongStartT(CoordConverter.toSpheric(earth.getX(), earth.getY(), earth.getZ())[0]);
		radial.setLatStartT(0.0);

		TimeTableRadialController table = TestFx.run(() -> {
			TimeTableRadialController controller = new TimeTableRadialController();
			controller.updateModel(radial);
			controller.updateView();
			return controller;
		});
		TestFx.waitUntil(() -> !table.rootTimetable.isDisabled());

		String xml = Files.readString(TestFx.run(() -> table.tableToXml()).toPath());
		// one row per planet, each with its nine cells
		for (Planet planet : SpaceElementCollection.getPlanets()) {
			// The pattern matches the planet's long name in the first cell followed by exactly
			// eight more cells. Pattern.quote keeps any characters in the name from acting as
			// regex syntax.
			String row = "<TR> <TD>" + Pattern.quote(planet.getLongName()) + "</TD> (<TD>[^<]*</TD> ){8}</TR>";
			assertTrue(xml.matches("(?s).*" + row + ".*"), planet.getName());
		}
		// each target fits the width that the TARGET field declares
		final String width = xml.replaceAll("(?s).*<FIELD name=\"TARGET\" datatype=\"char\" arraysize=\"([^\"]*)\".*", "$1");
		final Matcher target = Pattern.compile("<TR> <TD>([^<]*)</TD>").matcher(xml);
		while (target.find()) {
			assertTrue(width.equals("*") || target.group(1).length() <= Integer.parseInt(width), target.group(1));
		}

		TestFx.run(() -> table.filterImpacted());
		// Only lines ending in true or false are kept as rows. The last column of each row is the
		// impact flag that the checks below test.
		List<String> rows = Files.readAllLines(TestFx.run(() -> table.tableToAscii()).toPath()).stream()
				.filter(line -> line.endsWith("true") || line.endsWith("false")).collect(Collectors.toList());
		// the Sun, Earth and the few planets in the CME's direction
		assertTrue(rows.stream().anyMatch(line -> line.startsWith("EARTH\t")), rows.toString());
		assertTrue(rows.size() < SpaceElementCollection.getPlanets().size(), rows.toString());
		assertTrue(rows.stream().allMatch(line -> line.endsWith("true")), rows.toString());
	}
}
