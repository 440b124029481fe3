/*
 * Checks ShockWrapper.getNearestFromTime with shocks at 0, 600 and 1200 ms: between two shocks it
 * returns the closer one, and past the last shock, or when there is only one shock, it returns
 * null.
 */
package fr.meldator.irap.shock;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class ShockWrapperTest {

	private static Shock shockAt(long time) {
		Shock shock = new Shock();
		shock.setShockTime(new Date(time));
		return shock;
	}

	@Test
	void nearestShockIsTheCloserOneWithinTheFirstGap() {
		Shock s0 = shockAt(0), s600 = shockAt(600), s1200 = shockAt(1200);
		ShockWrapper wrapper = new ShockWrapper(List.of(s0, s600, s1200));

		// At 700 the shocks at 600 and 1200 are 100 and 500 away, so 600 is returned. At 1000 they
		// are 400 and 200 away, so 1200 is returned.
		assertSame(s600, wrapper.getNearestFromTime(new Date(700)));
		assertSame(s1200, wrapper.getNearestFromTime(new Date(1000)));
		// past the last shock, or with a single shock, there is none
		assertNull(wrapper.getNearestFromTime(new Date(1300)));
		assertNull(new ShockWrapper(List.of(s0)).getNearestFromTime(new Date(10)));
	}
}
