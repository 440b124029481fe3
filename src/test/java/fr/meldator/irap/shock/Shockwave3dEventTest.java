/*
 * Checks that computeMinMax gathers, for each parameter index, the minimum and maximum over every
 * vertex of every shockwave added to the event.
 */
package fr.meldator.irap.shock;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class Shockwave3dEventTest {

	private static Shockwave3d shockwave(double[]... parameters) {
		Shockwave3d shockwave = new Shockwave3d();
		shockwave.setParameters(List.of(parameters));
		return shockwave;
	}

	@Test
	void minMaxCoverEveryVertexOfEveryShockwave() {
		Shockwave3dEvent event = new Shockwave3dEvent();
		// the first shockwave's extremes lie in its second vertex
		event.addShockwave(shockwave(new double[] { 500, 10 }, new double[] { 900, -20 }));
		event.addShockwave(shockwave(new double[] { 400, 0 }));
		event.computeMinMax();

		// Index 0 runs from 400, taken from the second shockwave, to 900; index 1 runs from -20 to
		// 10, both taken from the first shockwave.
		assertArrayEquals(new double[] { 400, 900 }, event.getMinMaxList().get(0));
		assertArrayEquals(new double[] { -20, 10 }, event.getMinMaxList().get(1));
	}
}
