/*
 * Stand-in for the backend server: shocks. Shock events start from the Sun at times laid out from
 * the dates (one per EVENT_PERIOD); each expands radially at its own speed as an ellipsoid
 * (fetchShocks) or as a spherical front whose parameters come from a Parker solar wind
 * (fetchShockwave3d).
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.shock.IShock;
import fr.meldator.irap.shock.Shock;
import fr.meldator.irap.shock.ShockWrapper;
import fr.meldator.irap.shock.Shockwave3d;
import fr.meldator.irap.shock.Shockwave3dEvent;
import fr.meldator.irap.shock.Shockwave3dEvents;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@WebService(endpointInterface = "fr.meldator.irap.shock.IShock", serviceName = "ShockImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class ShockImpl implements IShock {

	private static final long EVENT_PERIOD = 5 * PositionImpl.DAY;
	private static final long SEED = 4;
	/**
	 * time between two ellipsoids of fetchShocks and two steps of fetchShockwave3d (ms)
	 */
	private static final long SHOCK_STEP = 3 * 3600000L;
	private static final long SHOCKWAVE_STEP = 1800000L;
	private static final int SHOCKWAVE_STEPS = 24;
	/**
	 * shocks are followed up to this distance (km)
	 */
	private static final double MAX_DISTANCE = CoordConverter.toKm(1.6);
	private static final double SOLAR_WIND_SPEED = 400;

	/**
	 * Ellipsoids of the shocks between the two dates, every 3 hours of each shock, time-sorted.
	 */
	@Override
	public ShockWrapper fetchShocks(Date startTime, Date endTime) {
		ShockWrapper wrapper = new ShockWrapper();
		List<Long> events = StandInServer.eventTimes(startTime.getTime() - 2 * EVENT_PERIOD, endTime.getTime(),
				EVENT_PERIOD, SEED);
		for (int i = 0; i < events.size(); i++) {
			long start = events.get(i);
			// a shock is followed until the next one starts
			long next = i + 1 < events.size() ? events.get(i + 1) : Long.MAX_VALUE;
			double[] event = event(start);
			for (long time = start; time < next && time <= endTime.getTime(); time += SHOCK_STEP) {
				double nose = nose(event, start, time);
				if (nose > MAX_DISTANCE) {
					break;
				}
				if (time >= startTime.getTime()) {
					Shock shock = new Shock();
					shock.setShockTime(new Date(time));
					shock.setPhi(event[1]);
					shock.setTheta(event[2]);
					shock.setRdSun(0.6 * nose);
					shock.setRadiusX(0.4 * nose);
					shock.setRadiusY(0.5 * nose);
					shock.setRadiusZ(0.35 * nose);
					wrapper.getShocks().add(shock);
				}
			}
		}
		return wrapper;
	}

	/**
	 * Start dates of the shocks of the last 90 days.
	 */
	@Override
	public Shockwave3dEvents fetchShockwaves3dList() {
		long now = System.currentTimeMillis();
		List<Date> dates = new ArrayList<>();
		for (long time : StandInServer.eventTimes(now - 90 * PositionImpl.DAY, now, EVENT_PERIOD, SEED)) {
			dates.add(new Date(time / 60000 * 60000));
		}
		return new Shockwave3dEvents(dates);
	}

	/**
	 * The shock starting nearest to time, over 12 hours: its front is a sphere through the Sun's
	 * surface and the nose, sampled up to 80 degrees from the nose.
	 */
	@Override
	public Shockwave3dEvent fetchShockwave3d(Date time) {
		long start = time.getTime();
		long nearest = EVENT_PERIOD;
		for (long event : StandInServer.eventTimes(start - EVENT_PERIOD, start + EVENT_PERIOD, EVENT_PERIOD, SEED)) {
			if (Math.abs(event - time.getTime()) < nearest) {
				nearest = Math.abs(event - time.getTime());
				start = event;
			}
		}
		double[] event = event(start);
		double phi = Math.toRadians(event[1]);
		double theta = Math.toRadians(event[2]);
		double[] direction = { Math.cos(theta) * Math.cos(phi), Math.cos(theta) * Math.sin(phi), Math.sin(theta) };
		double[] first = normalize(cross(new double[] { 0, 0, 1 }, direction));
		double[] second = cross(direction, first);
		Shockwave3dEvent shockwaveEvent = new Shockwave3dEvent();
		shockwaveEvent.setTime(new Date(start));
		for (int step = 0; step < SHOCKWAVE_STEPS; step++) {
			long stepTime = start + step * SHOCKWAVE_STEP;
			double nose = nose(event, start, stepTime);
			List<double[]> positions = new ArrayList<>();
			List<double[]> parameters = new ArrayList<>();
			for (int alpha = 0; alpha <= 80; alpha += 10) {
				for (int beta = 0; beta < 360; beta += alpha == 0 ? 360 : 20) {
					double fromNose = Math.toRadians(alpha);
					double around = Math.toRadians(beta);
					double[] normal = new double[3];
					double[] point = new double[3];
					for (int i = 0; i < 3; i++) {
						normal[i] = Math.cos(fromNose) * direction[i]
								+ Math.sin(fromNose) * (Math.cos(around) * first[i] + Math.sin(around) * second[i]);
						point[i] = nose / 2 * (direction[i] + normal[i]);
					}
					positions.add(point);
					parameters.add(parameters(point, normal, event[0] * (1 + Math.cos(fromNose)) / 2));
				}
			}
			Shockwave3d shockwave = new Shockwave3d();
			shockwave.setTime(new Date(stepTime));
			shockwave.setPositions(positions);
			shockwave.setParameters(parameters);
			shockwaveEvent.addShockwave(shockwave);
		}
		shockwaveEvent.computeMinMax();
		return shockwaveEvent;
	}

	/**
	 * Speed (km/s), HAE longitude and latitude (deg) of the shock starting at a time (ms): towards
	 * the Earth's side of the Sun.
	 */
	private static double[] event(long start) {
		long draw = start / 60000;
		double earthLongitude = PositionImpl.longitude(PositionImpl.position("EARTH", start));
		return new double[] { 500 + 1000 * StandInServer.random(draw),
				CoordConverter.normalizeLongitude(earthLongitude + 120 * (StandInServer.random(draw + 1) - 0.5)),
				40 * (StandInServer.random(draw + 2) - 0.5) };
	}

	/**
	 * Distance (km) of the shock nose from the Sun's centre.
	 */
	private static double nose(double[] event, long start, long time) {
		return ToolHelper.getRadiusSun() * 2 + event[0] * (time - start) / 1000.0;
	}

	/**
	 * {speed, Alfven Mach number, fast magnetosonic Mach number, compression ratio, theta BN} of
	 * the front at a point (km) moving at speed (km/s) along its normal, in a radial 400 km/s wind
	 * whose field follows the Parker spiral.
	 */
	private static double[] parameters(double[] point, double[] normal, double speed) {
		double distance = PositionImpl.length(point);
		double[] radial = normalize(point);
		double normalRadial = normal[0] * radial[0] + normal[1] * radial[1] + normal[2] * radial[2];
		double relative = Math.max(speed - SOLAR_WIND_SPEED * normalRadial, 0);
		double alfven = 50 * CoordConverter.toKm(1) / Math.max(distance, 2 * ToolHelper.getRadiusSun());
		double sound = 40;
		double alfvenMach = relative / alfven;
		double fastMach = relative / Math.sqrt(alfven * alfven + sound * sound);
		double compression = fastMach > 1 ? 4 * fastMach * fastMach / (fastMach * fastMach + 3) : 1;
		// Parker spiral field: radial and westward (-east) parts, tan(psi) = omega r cos(lat) / v
		double[] east = normalize(cross(new double[] { 0, 0, 1 }, radial));
		double psi = Math.atan(ToolHelper.getRotationFrequency(PositionImpl.SIDEREAL_ROTATION)
				* Math.hypot(point[0], point[1]) / SOLAR_WIND_SPEED);
		double bn = 0;
		for (int i = 0; i < 3; i++) {
			bn += (Math.cos(psi) * radial[i] - Math.sin(psi) * east[i]) * normal[i];
		}
		return new double[] { speed, alfvenMach, fastMach, compression, Math.toDegrees(Math.acos(Math.min(Math.abs(bn), 1))) };
	}

	private static double[] cross(double[] first, double[] second) {
		return new double[] { first[1] * second[2] - first[2] * second[1], first[2] * second[0] - first[0] * second[2],
				first[0] * second[1] - first[1] * second[0] };
	}

	private static double[] normalize(double[] vector) {
		double length = PositionImpl.length(vector);
		return new double[] { vector[0] / length, vector[1] / length, vector[2] / length };
	}
}
