package fr.meldator.irap.tool.radial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.utils.CoordConverter;

import org.junit.jupiter.api.Test;

class RadialTest {

	@Test
	void dragModelDerivesItsParameterAndBrakesTheCmeTowardsTheSolarWindSpeed() {
		Radial radial = new Radial();
		radial.setDragModel(true);
		radial.setSpeedSolarWind(1000.0);
		radial.setAsymptoticSpeed(400.0);
		radial.setInnerBoundary(3.0);
		radial.setDragParam(0.0);
		radial.computeDrag();
		// derived from the inner boundary (3 solar radii) and the extent (45 degrees)
		assertEquals(1.88, radial.getDragParam(), 0.01);

		long toEarth = radial.getDragTime(CoordConverter.toKm(1));
		double hours = toEarth / 3600000.0;
		assertTrue(hours > 1.496e8 / 1000 / 3600 && hours < 1.496e8 / 400 / 3600, "between 41.6 and 104 h: " + hours);
		assertEquals(CoordConverter.toKm(1), radial.getDragRadius(toEarth), CoordConverter.toKm(0.01));
		double speedAtEarth = radial.getDragSpeed(toEarth);
		assertTrue(speedAtEarth > 400 && speedAtEarth < 1000, "" + speedAtEarth);
		// one km past the radius of step 100 is far nearer to it than to step 101
		DragModel inner = radial.getInnerDragModel();
		assertEquals(inner.getTime(100) * 1000, radial.getDragTime(inner.getRadius(100) + 1));

		// a given parameter is kept
		radial.setDragParam(5.0);
		radial.computeDrag();
		assertEquals(5.0, radial.getDragParam(), 1e-9);
		assertTrue(radial.getDragSpeed(toEarth) < speedAtEarth);
	}

}
