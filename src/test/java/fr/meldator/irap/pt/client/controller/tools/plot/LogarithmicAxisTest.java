package fr.meldator.irap.pt.client.controller.tools.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.TestFx;

import java.util.List;

import javafx.geometry.Side;

import org.junit.jupiter.api.Test;

class LogarithmicAxisTest {

	@Test
	void valuesMapOnDecadesBothWaysAndUpsideDownForReversedBounds() throws Exception {
		TestFx.run(() -> {
			// the flux plot: 1e-9 at the bottom, 1e-3 at the top of 600 px, so 100 px per decade
			final LogarithmicAxis axis = new LogarithmicAxis(1e-9, 1e-3);
			axis.setSide(Side.LEFT);
			axis.resize(50, 600);
			assertEquals(300, axis.getDisplayPosition(1e-6), 1e-9);
			assertEquals(100, axis.getDisplayPosition(1e-4), 1e-9);
			assertEquals(1e-5, axis.getValueForDisplay(200).doubleValue(), 1e-15);

			// the radio plot: lowest frequency as upper bound, so frequency grows downward
			final LogarithmicAxis reversed = new LogarithmicAxis(1e7, 1e4);
			reversed.setSide(Side.LEFT);
			reversed.resize(50, 300);
			assertEquals(0, reversed.getDisplayPosition(1e4), 1e-9);
			assertEquals(200, reversed.getDisplayPosition(1e6), 1e-9);

			final LogarithmicAxis horizontal = new LogarithmicAxis(1, 1000);
			horizontal.setSide(Side.BOTTOM);
			horizontal.resize(300, 30);
			assertEquals(100, horizontal.getDisplayPosition(10), 1e-9);
			assertEquals(100, horizontal.getValueForDisplay(200).doubleValue(), 1e-9);
		});
	}

	/** Whether a tick is at the value, up to the rounding of its computation. */
	private static boolean hasTick(List<Number> ticks, double value) {
		return ticks.stream().anyMatch(tick -> Math.abs(tick.doubleValue() / value - 1) < 1e-9);
	}

	@Test
	void ticksArePowersOfTenOrEveryUnitWithinADecade() throws Exception {
		final LogarithmicAxis axis = TestFx.run(() -> new LogarithmicAxis());
		final List<Number> wide = axis.calculateTickValues(0, new Number[] { 1e-9, 1e-3 });
		assertTrue(hasTick(wide, 1e-6) && hasTick(wide, 1e-3));
		assertFalse(hasTick(wide, 2e-6));

		final List<Number> narrow = axis.calculateTickValues(0, new Number[] { 2e-6, 8e-6 });
		assertTrue(hasTick(narrow, 2e-6) && hasTick(narrow, 5e-6));
	}
}
