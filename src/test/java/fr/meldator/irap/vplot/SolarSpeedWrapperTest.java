/*
 * Checks that SolarSpeedWrapper.getNearestFromTime never returns a NaN speed: samples at 10, 20
 * and 30 s, with a NaN at 20 s, are looked up at 14, 21 and 99 s.
 */
package fr.meldator.irap.vplot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class SolarSpeedWrapperTest {

	private static SolarSpeed speedAt(long seconds, float speed) {
		SolarSpeed solarSpeed = new SolarSpeed();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(seconds * 1000);
		solarSpeed.setEventTime(time);
		solarSpeed.setSpeed(speed);
		return solarSpeed;
	}

	@Test
	void nearestSpeedSkipsMissingValues() {
		SolarSpeedWrapper wrapper = new SolarSpeedWrapper(
				List.of(speedAt(10, 400f), speedAt(20, Float.NaN), speedAt(30, 600f)));
		Calendar time = Calendar.getInstance();

		time.setTimeInMillis(14000);
		assertEquals(400f, wrapper.getNearestFromTime(time).getSpeed());
		// 21 s is nearest the NaN sample at 20 s, so the result comes from the valid samples, and
		// 30 s (9 s away) beats 10 s (11 s away). At 99 s, past every sample, the last one is
		// returned.
		time.setTimeInMillis(21000);
		assertEquals(600f, wrapper.getNearestFromTime(time).getSpeed());
		time.setTimeInMillis(99000);
		assertEquals(600f, wrapper.getNearestFromTime(time).getSpeed());
	}
}
