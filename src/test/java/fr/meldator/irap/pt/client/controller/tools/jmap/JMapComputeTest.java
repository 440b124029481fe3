package fr.meldator.irap.pt.client.controller.tools.jmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JMapComputeTest {

	static final double AU = 1.496e8;

	/**
	 * Points of a front seen from an observer at 1 AU: beta 60 deg, 500 km/s, first seen 0.3 AU
	 * from the Sun, one point every 6 hours from t0.
	 */
	static List<FitPoint> track(long t0) {
		List<FitPoint> points = new ArrayList<>();
		for (int k = 0; k < 8; k++) {
			points.add(new FitPoint(t0 + k * 6 * 3600_000L,
					JMapComputeHelper.computeElongation(AU, 0.3 * AU + 500 * k * 6 * 3600.0, 60)));
		}
		return points;
	}

	/**
	 * Fits the points with JMapCompute's click fit, the observer at 1 AU.
	 */
	static JMapCompute fit(List<FitPoint> points) {
		SpaceElementWrapper previous = SpaceElementCollection.getSpaceElementWrapper();
		try {
			SpaceElementWrapper wrapper = new SpaceElementWrapper();
			wrapper.getProbes().add(new Probe("STEREO-A", 1, 1, "#ff0000", 1, 1, true));
			SpaceElementCollection.setSpaceElementWrapper(wrapper);
			JMapCompute compute = new JMapCompute();
			compute.jMapPosition.getObservers();
			compute.jMapPosition.getObsInSitu().setRadius(AU);
			compute.setClickPoints(points);
			compute.computeClick();
			return compute;
		} finally {
			SpaceElementCollection.setSpaceElementWrapper(previous);
		}
	}

	@Test
	void gridSearchFindsBetaSpeedAndSunTimeOfTrack() {
		long t0 = 1_600_000_000_000L;
		JMapCompute compute = fit(track(t0));

		assertEquals(60, compute.getBetaStart());
		assertEquals(500, compute.getSpeedSolarWind());
		// back to the Sun from 0.3 AU at 500 km/s, in whole seconds
		assertEquals((t0 / 1000 - (long) (0.3 * AU / 500)) * 1000, compute.getSunTime().getTime(), 1000);
		assertEquals(0, compute.getFitError()[59][500 - 201], 1e-9);
	}
}
