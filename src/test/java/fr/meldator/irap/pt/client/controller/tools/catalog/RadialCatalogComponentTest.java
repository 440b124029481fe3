/*
 * Runs the radial catalogue export from dialog to file. It opens the dialog for a Radial starting
 * at DATE, chooses all targets and presses OK. It then finds the VOTable written to the temp
 * directory and checks its resource name, CME rows and extent. The file is recognised by its
 * tmpRadialCat prefix and a modification time no earlier than the test's start minus one second.
 */
package fr.meldator.irap.pt.client.controller.tools.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.tool.radial.Radial;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RadialCatalogComponentTest {

	static final Date DATE = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z

	@Test
	void catalogueOfTheCmesAroundTheStartIsExportedAsVoTable() throws Exception {
		TestServer.start();
		SpaceElementCollection.getPositions(DATE, DATE);
		// One second of slack so a file stamped in the same second still passes, even where file
		// times are coarse.
		long before = System.currentTimeMillis() - 1000;
		Radial radial = new Radial();
		radial.setStartTime(DATE);
		TestFx.run(() -> {
			RadialCatalogDialogBox.show(radial);
			RadialCatalogComponent catalog = RadialCatalogDialogBox.getCatalogComponent();
			// defaults: 10 days around the start, FIXED_POINT, 45 degrees, VOTABLE; all targets
			catalog.runChooseAll();
			catalog.onClickOK();
		});

		File[] files = {};
		// Polls every 200 ms for up to 60 s, since the file shows up only after onClickOK has
		// returned.
		long end = System.currentTimeMillis() + 60000;
		while (files.length == 0) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(200);
			files = new File(System.getProperty("java.io.tmpdir"))
					.listFiles(file -> file.getName().startsWith("tmpRadialCat") && file.lastModified() >= before);
		}
		// the file is written in one go on the FX thread
		TestFx.run(() -> null);
		String xml = Files.readString(files[0].toPath());
		assertTrue(xml.contains("<RESOURCE name=\"Radial Fixed Point catalog\">"), xml);
		// the CMEs of the 20 days, each with one row per target (planets and probes)
		Matcher row = Pattern.compile("<TR><TD>(CME_\\d{12})</TD><TD>STEREO-A</TD>").matcher(xml);
		Map<String, Integer> ends = new TreeMap<>();
		while (row.find()) {
			// Counts, per CME id, the rows whose second cell is STEREO-A; each count must exceed
			// the number of planets.
			ends.merge(row.group(1), 1, Integer::sum);
		}
		assertEquals(21, ends.size(), ends.toString());
		assertTrue(ends.values().stream().allMatch(count -> count > SpaceElementCollection.getPlanets().size()));
		assertTrue(xml.contains("<TD>45.0</TD>"), "extent");
	}
}
