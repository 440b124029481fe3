/*
 * Checks tCriticalValue.getTCriticalValue against fixed table entries and against values between
 * table rows, and checks that it throws IllegalArgumentException for degrees of freedom or levels
 * it does not cover.
 */
package fr.meldator.irap.pt.client.controller.tools.radio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class tCriticalValueTest {

	@Test
	void valuesComeFromTheTableOrLinearlyBetweenItsRows() {
		// The third argument selects between two columns of the table: at 2 degrees of freedom and
		// level 0.95, true gives 4.303 and false gives 2.920.
		assertEquals(4.303, tCriticalValue.getTCriticalValue(2, 0.95, true));
		assertEquals(2.920, tCriticalValue.getTCriticalValue(2, 0.95, false));
		assertEquals(1.886, tCriticalValue.getTCriticalValue(2, 0.90, false));
		// 55 and 70 are not rows of the table, so the expected values come from linear
		// interpolation between the rows around them; the delta allows for rounding in that
		// arithmetic.
		assertEquals(2.0045, tCriticalValue.getTCriticalValue(55, 0.95, true), 1e-12);
		assertEquals(1.6675, tCriticalValue.getTCriticalValue(70, 0.90, true), 1e-12);
	}

	@Test
	void unsupportedDegreesOfFreedomOrLevelsAreRejected() {
		// 0 and 101 lie outside the accepted degrees of freedom, and 0.99 and 1 are levels without
		// a column, so each call must throw.
		assertThrows(IllegalArgumentException.class, () -> tCriticalValue.getTCriticalValue(0, 0.95, true));
		assertThrows(IllegalArgumentException.class, () -> tCriticalValue.getTCriticalValue(101, 0.95, true));
		assertThrows(IllegalArgumentException.class, () -> tCriticalValue.getTCriticalValue(10, 0.99, true));
		assertThrows(IllegalArgumentException.class, () -> tCriticalValue.getTCriticalValue(10, 1, true));
	}
}
