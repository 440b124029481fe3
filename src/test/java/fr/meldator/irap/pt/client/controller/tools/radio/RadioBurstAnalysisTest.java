/*
 * Tests the static numeric helpers used by the radio tool: linear interpolation, array reversal,
 * least-squares regression with confidence intervals, and loading the Mann density table from a
 * class-path resource.
 */
package fr.meldator.irap.pt.client.controller.tools.radio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RadioBurstAnalysisTest {

	@Test
	void interpolationIsLinearOverAscendingValuesAndClampedOutside() {
		final double[] x = { 1, 3, 7 };
		final double[] y = { 10, 30, 50 };
		// x = 2 is halfway between 1 and 3, which gives 20; x = 5 is halfway between 3 and 7,
		// which gives 40.
		assertEquals(20, RadioBurstAnalysis.interpolate(x, y, 2), 1e-12);
		assertEquals(40, RadioBurstAnalysis.interpolate(x, y, 5), 1e-12);
		// 0 and 9 lie outside 1 to 7, so they take the first and last y values.
		assertArrayEquals(new double[] { 10, 50 }, RadioBurstAnalysis.interpolate(x, y, new double[] { 0, 9 }), 0);

		// a decreasing table is reversed, both columns together, before it is read the other way
		final double[] density = { 100, 40, 10 };
		final double[] radius = { 1, 2, 4 };
		RadioBurstAnalysis.flipArray(density);
		RadioBurstAnalysis.flipArray(radius);
		// After the flips, density is {10, 40, 100} and radius is {4, 2, 1}. 25 is halfway between
		// 10 and 40, which gives halfway between 4 and 2, that is 3.
		assertEquals(3, RadioBurstAnalysis.interpolate(density, radius, 25), 1e-12);
	}

	@Test
	void regressionGivesSlopeInterceptAndTheirConfidenceIntervals() {
		// y = 2x + 1 with residuals +-0.5: se = sqrt(1 / 2), sum of squared x deviations 5
		final RegressionResult result = RadioBurstAnalysis.linearRegression(new double[] { 0, 1, 2, 3 },
				new double[] { 1.5, 2.5, 5.5, 6.5 }, 0.95);
		// Mean x is 1.5 and mean y is 4. Sxy = 9 and Sxx = 5, so the slope is 1.8 and the
		// intercept is 4 - 1.8 * 1.5 = 1.3.
		assertEquals(1.8, result.slope, 1e-12);
		assertEquals(1.3, result.intercept, 1e-12);
		// The residuals are 0.2, -0.6, 0.6 and -0.2, which sum to 0.8 when squared. Dividing by n
		// - 2 = 2 gives se = sqrt(0.4).
		assertEquals(Math.sqrt(0.8 / 2), result.se, 1e-12);
		assertEquals(result.se / Math.sqrt(5), result.seSlope, 1e-12);
		// t with 2 degrees of freedom, 95 % two-sided
		assertEquals(1.8 - 4.303 * result.seSlope, result.ciSlopeLower, 1e-12);
		assertEquals(1.3 + 4.303 * result.seIntercept, result.ciInterceptUpper, 1e-12);

		// Identical x values give Sxx = 0, and the division by it must surface as an
		// ArithmeticException.
		assertThrows(ArithmeticException.class,
				() -> RadioBurstAnalysis.linearRegression(new double[] { 2, 2, 2 }, new double[] { 1, 2, 3 }, 0.95));
	}

	@Test
	void mannTableRunsOutwardFromTheSunPastOneAuWithFallingDensity() throws Exception {
		final double[][] table = RadioBurstAnalysis.loadData(
				RadioRadialComponent.class.getResourceAsStream("Mann_et_al_2023_model.txt"));
		assertEquals(1, table[0][0], 0);
		assertTrue(table[table.length - 1][0] > 215);
		for (int i = 1; i < table.length; i++) {
			// Column 0 (radius) must rise strictly and column 1 (density) must fall strictly; the
			// message names the first row that breaks this.
			assertTrue(table[i][0] > table[i - 1][0] && table[i][1] < table[i - 1][1], "row " + i);
		}
	}
}
