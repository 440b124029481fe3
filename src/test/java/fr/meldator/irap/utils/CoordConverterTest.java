/*
 * Round-trip checks of CoordConverter: HAE to Carrington and back with one attitude, and cartesian
 * to spherical and back.
 */
package fr.meldator.irap.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CoordConverterTest {

	@Test
	void carringtonAndHaeLongitudesWrapAroundTheSeam() {
		double[] attitude = { 30, 7 };
		double[] carrington = CoordConverter.HAEToCarrington(new double[] { 10, 5 }, attitude);

		// The expected values match subtracting the attitude: 10 - 30 = -20 wraps to 340, and 5 -
		// 7 = -2. The reverse conversion must return 10 rather than -20 or 370.
		assertArrayEquals(new double[] { 340, -2 }, carrington, 1e-9);
		assertArrayEquals(new double[] { 10, 5 }, CoordConverter.CarringtonToHAE(carrington, attitude), 1e-9);
	}

	@Test
	void sphericAndCartesianAreInverse() {
		double[] xyz = CoordConverter.toCartesian(250, -20, 1.5e8);
		double[] spheric = CoordConverter.toSpheric(xyz[0], xyz[1], xyz[2]);

		assertArrayEquals(new double[] { 250, -20, 1.5e8 }, spheric, 1e-6);
	}
}
