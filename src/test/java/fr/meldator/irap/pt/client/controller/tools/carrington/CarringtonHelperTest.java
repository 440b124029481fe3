/*
 * Checks CarringtonHelper's conversions between Carrington coordinates and image pixels, and its
 * lookup of map values under a pixel. The static image size is set to 720 x 360 in the test and
 * put back after each test.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.meldator.irap.map.CarringtonMap;
import fr.meldator.irap.map.CarringtonMapHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CarringtonHelperTest {

	/**
	 * The static sizes are captured when the test instance is made, so restoreSize can undo the
	 * change for other tests in the same JVM.
	 */
	private final double width = CarringtonHelper.imgWidth;
	private final double height = CarringtonHelper.imgHeight;

	@AfterEach
	void restoreSize() {
		CarringtonHelper.imgWidth = width;
		CarringtonHelper.imgHeight = height;
	}

	@Test
	void longitudeLatitudeMapOntoTheImageAndItsDataGrid() {
		CarringtonHelper.imgWidth = 720;
		CarringtonHelper.imgHeight = 360;
		assertEquals(180, CarringtonHelper.longToX(90.0));
		assertEquals(120, CarringtonHelper.latToY(30.0));
		assertEquals(360, CarringtonHelper.latToY(-90.0));
		assertEquals(90, CarringtonHelper.xToLong(180));
		assertEquals(30, CarringtonHelper.yToLat(120));

		// a 4 x 2 grid under the 720 x 360 image: values 0..7 row by row
		CarringtonMapHeader header = new CarringtonMapHeader();
		header.setWidth(4);
		header.setHeight(2);
		CarringtonMap map = new CarringtonMap(header);
		map.fDataCompressed = new float[] {0, 1, 2, 3, 4, 5, 6, 7};
		// Pixel (200, 200) over a 4 x 2 grid on 720 x 360 gives column 200 * 4 / 720 = 1 and row
		// 200 * 2 / 360 = 1, so index 1 + 1 * 4 = 5. (179, 179) truncates to column 0, row 0.
		assertEquals(5f, CarringtonHelper.extractValue(map, 200, 200));
		assertEquals(0f, CarringtonHelper.extractValue(map, 179, 179));
		// x = 720 gives column 4, past the last column 3, so the lookup yields null, as a null map
		// does.
		assertNull(CarringtonHelper.extractValue(map, 720, 10));
		assertNull(CarringtonHelper.extractValue(null, 10, 10));
	}
}
