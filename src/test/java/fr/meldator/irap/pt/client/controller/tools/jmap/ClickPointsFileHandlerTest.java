/*
 * Round-trips J-map click points through ClickPointsFileHandler. Points that a JMapComponent
 * builds from a track are written to a temporary file. They are read back into a fresh component
 * and compared point by point, and also by the fits JMapComputeTest.fit derives from each list.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.TestFx;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClickPointsFileHandlerTest {

	@Test
	void savedClickPointsLoadBackAsTheSamePointsAndFit(@TempDir Path dir) throws Exception {
		File file = dir.resolve("points.txt").toFile();
		// the points as the J-map holds them after clicks, saved, then loaded into a J-map again
		List<FitPoint> saved = TestFx.run(() -> {
			JMapComponent jMap = new JMapComponent();
			// The track's start time carries 123 ms, so the equality on getTime below also covers
			// the milliseconds kept through the file.
			jMap.addClickSeries(JMapComputeTest.track(1_600_000_000_123L));
			return jMap.getClickPoints();
		});
		ClickPointsFileHandler.writeClickPointsFile(saved, file);
		List<FitPoint> loaded = TestFx.run(() -> {
			JMapComponent jMap = new JMapComponent();
			jMap.addClickSeries(ClickPointsFileHandler.readClickPointsFile(file));
			return jMap.getClickPoints();
		});

		assertEquals(saved.size(), loaded.size());
		for (int k = 0; k < saved.size(); k++) {
			assertEquals(saved.get(k).getTime(), loaded.get(k).getTime());
			assertEquals(saved.get(k).getElongation(), loaded.get(k).getElongation());
		}
		// Equal points must give exactly equal fits; no tolerance is used in the comparisons.
		JMapCompute savedFit = JMapComputeTest.fit(saved);
		JMapCompute loadedFit = JMapComputeTest.fit(loaded);
		assertEquals(savedFit.getBetaStart(), loadedFit.getBetaStart());
		assertEquals(savedFit.getSpeedSolarWind(), loadedFit.getSpeedSolarWind());
		assertEquals(savedFit.getSunTime(), loadedFit.getSunTime());
	}
}
