/*
 * Checks ToolHelper's CME cone test across the 360 degree wrap, how particle travel time scales
 * with path length, energy and particle type, and that the spiral length exceeds the radial
 * distance.
 */
package fr.meldator.irap.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import fr.meldator.irap.tool.sep.Sep;

class ToolHelperTest {

	@Test
	void cmeConeStraddlesTheZeroLongitude() {
		// With a half-width of 22.5, both 10 and 350 count as inside and 30 does not, so the cone
		// is measured around longitude 0 across the wrap.
		assertTrue(ToolHelper.isInsideCME(10, 22.5));
		assertTrue(ToolHelper.isInsideCME(350, 22.5));
		assertFalse(ToolHelper.isInsideCME(30, 22.5));
	}

	@Test
	void particleTravelTimeGrowsWithPathAndFallsWithEnergy() {
		double proton = ToolHelper.computePropagationTime(30, Sep.Particle.proton, 1);
		double electron = ToolHelper.computePropagationTime(30, Sep.Particle.electron, 1);

		// Doubling the third argument doubles the time, a higher energy shortens it, and an energy
		// of 0 gives 0.
		assertEquals(2 * proton, ToolHelper.computePropagationTime(30, Sep.Particle.proton, 2), 1e-9);
		assertTrue(ToolHelper.computePropagationTime(100, Sep.Particle.proton, 1) < proton);
		assertTrue(electron < proton);
		assertEquals(0, ToolHelper.computePropagationTime(0, Sep.Particle.proton, 1));
	}

	@Test
	void spiralIsLongerThanTheRadialDistance() {
		double length = ToolHelper.computeSpiralLength(400, 1, 25.38);

		assertTrue(length > 1 && length < 1.3, "length " + length);
	}
}
