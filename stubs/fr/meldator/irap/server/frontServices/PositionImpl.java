/*
 * Stand-in for the backend server: position service. Planets, probes and comets move on Keplerian
 * orbits computed from the requested date (planets from their J2000 mean elements); the Sun's
 * attitude follows the Carrington rotation.
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.pos.IPosition;
import fr.meldator.irap.pos.Position;
import fr.meldator.irap.spaceElement.Camera;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Instruments;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.utils.CoordConverter;

import jakarta.jws.WebService;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.LongFunction;

@WebService(endpointInterface = "fr.meldator.irap.pos.IPosition", serviceName = "PositionImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class PositionImpl implements IPosition {

	/**
	 * J2000.0 epoch (2000-01-01T12:00:00Z) and one day, in ms
	 */
	static final long J2000 = 946728000000L;
	static final long DAY = 86400000L;

	/**
	 * Start of Carrington rotation 1 (JD 2398167.4) in epoch ms, and the synodic rotation period
	 * (days)
	 */
	private static final long CARRINGTON_START = (long) ((2398167.4 - 2440587.5) * DAY);
	static final double SYNODIC_ROTATION = 27.2753;
	static final double SIDEREAL_ROTATION = 25.38;

	/**
	 * Orbit samples sent by getOrbits and getOrbitElements: one per hour over 30 days
	 */
	private static final int ORBIT_STEP = 3600;
	private static final int ORBIT_SIZE = 30 * 24 + 1;

	/**
	 * Comets have ids above COMET_BASE_ID; getAvailableComets searches the first COMET_COUNT
	 */
	private static final int COMET_BASE_ID = 1000000;
	private static final int COMET_COUNT = 60;

	/**
	 * A planet or a probe: what the client draws, and its position in km (HAE) for a time in ms.
	 */
	private static class Body {
		final String name;
		final String longName;
		final int id;
		final int size;
		final String color;
		final boolean probe;
		final LongFunction<double[]> orbit;
		/**
		 * Step (s) of a planet's samples over one orbit
		 */
		int orbitStep;

		Body(String name, String longName, int id, int size, String color, boolean probe,
				LongFunction<double[]> orbit) {
			this.name = name;
			this.longName = longName;
			this.id = id;
			this.size = size;
			this.color = color;
			this.probe = probe;
			this.orbit = orbit;
		}
	}

	private static final Body EARTH = planet("EARTH", 399, 5, "#1E90FF", 1.00000261, 0.01671123, -0.00001531,
			100.46457166, 102.93768193, 0.0);

	/**
	 * Epochs of the probe orbits: STEREO leaving the Earth, a perihelion of PSP and of SOLO
	 */
	private static final long STEREO_EPOCH = Instant.parse("2007-01-01T00:00:00Z").toEpochMilli();
	private static final long PSP_EPOCH = Instant.parse("2024-12-24T12:00:00Z").toEpochMilli();
	private static final long SOLO_EPOCH = Instant.parse("2022-03-26T00:00:00Z").toEpochMilli();

	private static final List<Body> BODIES = List.of(
			planet("MERCURY", 199, 3, "#A9A9A9", 0.38709927, 0.20563593, 7.00497902, 252.25032350, 77.45779628,
					48.33076593),
			planet("VENUS", 299, 4, "#FFD27F", 0.72333566, 0.00677672, 3.39467605, 181.97909950, 131.60246718,
					76.67984255),
			EARTH,
			planet("MARS", 499, 4, "#FF4500", 1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959,
					49.55953891),
			planet("JUPITER", 599, 8, "#D2B48C", 5.20288700, 0.04838624, 1.30439695, 34.39644051, 14.72847983,
					100.47390909),
			planet("SATURN", 699, 7, "#F0E68C", 9.53667594, 0.05386179, 2.48599187, 49.95424423, 92.59887831,
					113.66242448),
			planet("URANUS", 799, 6, "#AFEEEE", 19.18916464, 0.04725744, 0.77263783, 313.23810451, 170.95427630,
					74.01692503),
			// STEREO-A and -B left the Earth on circular orbits inside and outside the Earth's one
			new Body("STEREO-A", "STEREO-A", -234, 4, "#FF0000", true,
					time -> kepler(0.96, 0, 0, 0, 0, longitude(EARTH.orbit.apply(STEREO_EPOCH)), STEREO_EPOCH, time)),
			new Body("STEREO-B", "STEREO-B", -235, 4, "#0000FF", true,
					time -> kepler(1.04, 0, 0, 0, 0, longitude(EARTH.orbit.apply(STEREO_EPOCH)), STEREO_EPOCH, time)),
			// SOHO and WIND at the L1 point, SDO on its Earth orbit
			new Body("SOHO", "SOHO", -21, 4, "#FFA500", true, time -> scale(EARTH.orbit.apply(time), 0.99)),
			new Body("WIND", "WIND", -8, 3, "#808080", true, time -> scale(EARTH.orbit.apply(time), 0.99)),
			new Body("SDO", "SDO", -136, 3, "#9ACD32", true, time -> EARTH.orbit.apply(time)),
			new Body("PSP", "Parker Solar Probe", -96, 4, "#FF00FF", true,
					time -> kepler(0.388, 0.8817, 3.4, 76.7, 150.0, 0, PSP_EPOCH, time)),
			new Body("SOLO", "Solar Orbiter", -144, 4, "#00CED1", true,
					time -> kepler(0.6, 0.5, 5.0, 76.0, 130.0, 0, SOLO_EPOCH, time)));

	/*
	 * Web methods
	 */

	@Override
	public SpaceElement getPositionElement(SpaceElement el, Date d) {
		locate(el, d.getTime());
		return el;
	}

	/**
	 * Position in the heliocentric Earth equatorial frame: x towards the Earth (the tilt of the
	 * solar equator is not taken into account).
	 */
	@Override
	public SpaceElement getHEEQPositionElement(SpaceElement el, Date d) {
		locate(el, d.getTime());
		double angle = Math.toRadians(-longitude(EARTH.orbit.apply(d.getTime())));
		double x = el.getX();
		double y = el.getY();
		el.setPosition(x * Math.cos(angle) - y * Math.sin(angle), x * Math.sin(angle) + y * Math.cos(angle), el.getZ());
		return el;
	}

	@Override
	public SpaceElement getPositionsElement(SpaceElement el) {
		List<Position> positions = new ArrayList<>();
		if (el.getTimeValues() != null) {
			for (Date time : el.getTimeValues()) {
				double[] position = position(el, time.getTime());
				positions.add(new Position(position[0], position[1], position[2]));
			}
		}
		el.setPositions(positions);
		return el;
	}

	@Override
	public SpaceElementWrapper getOrbits(Date deltaT) {
		SpaceElementWrapper wrapper = new SpaceElementWrapper();
		Sun sun = new Sun("SUN", 10, 12, "#FFFF00", ORBIT_STEP, ORBIT_SIZE);
		sample(sun, deltaT, ORBIT_STEP);
		wrapper.setSun(sun);
		for (Body body : BODIES) {
			if (body.probe) {
				Probe probe = new Probe(body.name, body.longName, body.id, body.size, body.color, ORBIT_STEP, ORBIT_SIZE,
						true);
				sample(probe, deltaT, ORBIT_STEP);
				wrapper.getProbes().add(probe);
			} else {
				Planet planet = new Planet(body.name, body.id, body.size, body.color, ORBIT_STEP, ORBIT_SIZE);
				// a planet's samples span one orbit: the client wraps times around it
				sample(planet, deltaT, body.orbitStep);
				wrapper.getPlanets().add(planet);
			}
		}
		return wrapper;
	}

	@Override
	public SpaceElementWrapper getOrbitElements(SpaceElementWrapper el, Date deltaT) {
		for (SpaceElement element : el.getSpaceElements()) {
			sample(element, deltaT, ORBIT_STEP);
		}
		return el;
	}

	/**
	 * Comets passing within stepTime km of the dataset element at some time between start and end.
	 */
	@Override
	public SpaceElementWrapper getAvailableComets(Date start, Date end, SpaceElement dataset, long stepTime) {
		SpaceElementWrapper wrapper = new SpaceElementWrapper();
		int samples = 60;
		for (int number = 1; number <= COMET_COUNT; number++) {
			Comet comet = new Comet("COMET-" + number, COMET_BASE_ID + number, ORBIT_STEP, ORBIT_SIZE);
			double nearest = Double.MAX_VALUE;
			for (int i = 0; i <= samples; i++) {
				long time = start.getTime() + (end.getTime() - start.getTime()) * i / samples;
				nearest = Math.min(nearest, distance(position(comet, time), position(dataset, time)));
			}
			if (nearest <= stepTime) {
				comet.setStartDate(start);
				locate(comet, start.getTime());
				wrapper.getComets().add(comet);
			}
		}
		return wrapper;
	}

	/**
	 * Cameras of an observer probe, their fields of view turned into elongations (deg) from the
	 * probe's distance to the Sun today.
	 */
	@Override
	public Instruments getProbeInstruments(int spaceObsId) {
		Instruments instruments = new Instruments();
		Body body = null;
		for (Body candidate : BODIES) {
			if (candidate.id == spaceObsId && candidate.probe) {
				body = candidate;
			}
		}
		if (body == null) {
			return instruments;
		}
		double distance = length(body.orbit.apply(System.currentTimeMillis()));
		// name, instrument, inner and outer edge, in solar radii (true) or degrees (false), symmetric
		Object[][] cameras;
		switch (body.name) {
		case "STEREO-A":
		case "STEREO-B":
			cameras = new Object[][] { { "EUVI", "SECCHI", 0.0, 1.7, true, false },
					{ "COR1", "SECCHI", 1.4, 4.0, true, true }, { "COR2", "SECCHI", 2.5, 15.0, true, true },
					{ "HI1", "SECCHI", 3.65, 23.65, false, false }, { "HI2", "SECCHI", 18.36, 88.36, false, false } };
			break;
		case "SOHO":
			cameras = new Object[][] { { "EIT", "EIT", 0.0, 1.5, true, false }, { "C2", "LASCO", 2.0, 6.0, true, true },
					{ "C3", "LASCO", 3.7, 30.0, true, true } };
			break;
		case "SDO":
			cameras = new Object[][] { { "AIA", "AIA", 0.0, 1.3, true, false } };
			break;
		case "PSP":
			cameras = new Object[][] { { "WISPR-IN", "WISPR", 13.5, 53.0, false, false },
					{ "WISPR-OUT", "WISPR", 50.0, 108.0, false, false } };
			break;
		default:
			cameras = new Object[][] { { "SOLOHI", "SOLOHI", 5.0, 45.0, false, false },
					{ "METIS", "METIS", 1.6, 3.0, false, false }, { "EUI-FSI", "EUI", 0.0, 1.9, false, false } };
			break;
		}
		for (Object[] camera : cameras) {
			double inner = (Double) camera[2];
			double outer = (Double) camera[3];
			if ((Boolean) camera[4]) {
				inner = Math.toDegrees(Math.atan(inner * CoordConverter.rSUN / distance));
				outer = Math.toDegrees(Math.atan(outer * CoordConverter.rSUN / distance));
			}
			instruments.getCameraList().add(new Camera((String) camera[0], body.id, body.color, (String) camera[1],
					(inner + outer) / 2, outer - inner, (Boolean) camera[5]));
		}
		return instruments;
	}

	/*
	 * Helpers, also used by the other services
	 */

	/**
	 * Position (km, HAE) of an element at a time (ms): the Sun at the origin, a known planet,
	 * probe (by id, else by name) or comet (by id) on its orbit; any other element stays where it
	 * is.
	 */
	static double[] position(SpaceElement el, long time) {
		if (el instanceof Sun || el.getId() == 10 || "SUN".equalsIgnoreCase(el.getName())) {
			return new double[3];
		}
		LongFunction<double[]> orbit = orbit(el.getId(), el.getName());
		if (orbit == null) {
			return new double[] { el.getX(), el.getY(), el.getZ() };
		}
		return orbit.apply(time);
	}

	/**
	 * Position (km, HAE) of a planet or probe named name at a time (ms), null when unknown.
	 */
	static double[] position(String name, long time) {
		LongFunction<double[]> orbit = orbit(0, name);
		return orbit == null ? null : orbit.apply(time);
	}

	/**
	 * The planets and probes of getOrbits, with their position at a time (ms), planets first.
	 */
	static List<SpaceElement> targets(long time) {
		List<SpaceElement> targets = new ArrayList<>();
		for (Body body : BODIES) {
			SpaceElement target = body.probe ? new Probe(body.name, body.longName, body.id, body.size, body.color, 0, 0, true)
					: new Planet(body.name, body.id, body.size, body.color, 0, 0);
			locate(target, time);
			targets.add(target);
		}
		return targets;
	}

	/**
	 * Sun attitude at a time (ms): [HAE longitude of the Carrington prime meridian, minus the
	 * heliographic latitude of the Earth] (deg), so that CoordConverter.HAEToCarrington gives
	 * Carrington coordinates. The meridian turns uniformly, once per sidereal rotation.
	 */
	static double[] sunAttitude(long time) {
		double earthMeanLongitude = 100.46457166 + 0.98560911 * (time - J2000) / DAY;
		double rotations = (time - CARRINGTON_START) / (SYNODIC_ROTATION * DAY);
		// mean Carrington longitude of the sub-Earth point: 360 at the start of each rotation
		double centralMeridian = 360 * (1 - (rotations - Math.floor(rotations)));
		return new double[] { CoordConverter.normalizeLongitude((earthMeanLongitude - centralMeridian) % 360),
				7.25 * Math.sin(Math.toRadians(longitude(EARTH.orbit.apply(time)) - 75.76)) };
	}

	static double longitude(double[] position) {
		return CoordConverter.toSpheric(position[0], position[1], position[2])[0];
	}

	static double length(double[] vector) {
		return Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
	}

	static double distance(double[] first, double[] second) {
		return length(new double[] { first[0] - second[0], first[1] - second[1], first[2] - second[2] });
	}

	/**
	 * Sets the element's position (and the Sun attitude of that time) for a time in ms.
	 */
	static void locate(SpaceElement el, long time) {
		double[] position = position(el, time);
		el.setPosition(new Position(position[0], position[1], position[2]));
		// every element carries the Sun attitude of its date (the field-line requests send it)
		el.setAttitude(sunAttitude(time));
	}

	/**
	 * Fills the element's ORBIT_SIZE positions from start, one per step (s).
	 */
	private static void sample(SpaceElement el, Date start, int step) {
		List<Position> positions = new ArrayList<>();
		for (int i = 0; i < ORBIT_SIZE; i++) {
			double[] position = position(el, start.getTime() + i * step * 1000L);
			positions.add(new Position(position[0], position[1], position[2]));
		}
		el.setStep(step);
		el.setStartDate(start);
		el.setPositions(positions);
		locate(el, start.getTime());
	}

	private static LongFunction<double[]> orbit(int id, String name) {
		if (id > COMET_BASE_ID) {
			// a comet's orbital elements are drawn from its number
			long number = id - COMET_BASE_ID;
			double perihelion = 0.3 + 4.7 * StandInServer.random(number * 6);
			double eccentricity = 0.3 + 0.65 * StandInServer.random(number * 6 + 1);
			return time -> kepler(perihelion / (1 - eccentricity), eccentricity, 70 * StandInServer.random(number * 6 + 2),
					360 * StandInServer.random(number * 6 + 3), 360 * StandInServer.random(number * 6 + 4),
					360 * StandInServer.random(number * 6 + 5), J2000, time);
		}
		for (Body body : BODIES) {
			if (id != 0 && body.id == id) {
				return body.orbit;
			}
		}
		for (Body body : BODIES) {
			if (body.name.equalsIgnoreCase(name)) {
				return body.orbit;
			}
		}
		return null;
	}

	/**
	 * A planet from its J2000 mean elements: semi-major axis (AU), eccentricity, inclination, mean
	 * longitude, longitude of the perihelion and of the ascending node (deg).
	 */
	private static Body planet(String name, int id, int size, String color, double semiMajorAxis,
			double eccentricity, double inclination, double meanLongitude, double perihelion, double node) {
		Body body = new Body(name, name, id, size, color, false, time -> kepler(semiMajorAxis, eccentricity,
				inclination, node, perihelion - node, meanLongitude - perihelion, J2000, time));
		body.orbitStep = (int) (Math.pow(semiMajorAxis, 1.5) * 365.25636 * 86400 / ORBIT_SIZE);
		return body;
	}

	/**
	 * Position (km, HAE) at a time (ms) on a Keplerian orbit: semi-major axis (AU), eccentricity,
	 * inclination, ascending node, argument of the perihelion and mean anomaly at the epoch (deg,
	 * ms).
	 */
	private static double[] kepler(double semiMajorAxis, double eccentricity, double inclination, double node,
			double perihelion, double meanAnomaly, long epoch, long time) {
		double motion = 0.9856076686 / Math.pow(semiMajorAxis, 1.5);
		double mean = Math.toRadians(meanAnomaly + motion * (time - epoch) / DAY);
		// eccentric anomaly from Kepler's equation (Newton's method)
		double anomaly = mean;
		for (int iteration = 0; iteration < 30; iteration++) {
			anomaly -= (anomaly - eccentricity * Math.sin(anomaly) - mean) / (1 - eccentricity * Math.cos(anomaly));
		}
		double inPlaneX = semiMajorAxis * (Math.cos(anomaly) - eccentricity);
		double inPlaneY = semiMajorAxis * Math.sqrt(1 - eccentricity * eccentricity) * Math.sin(anomaly);
		double cosNode = Math.cos(Math.toRadians(node));
		double sinNode = Math.sin(Math.toRadians(node));
		double cosPerihelion = Math.cos(Math.toRadians(perihelion));
		double sinPerihelion = Math.sin(Math.toRadians(perihelion));
		double cosInclination = Math.cos(Math.toRadians(inclination));
		double sinInclination = Math.sin(Math.toRadians(inclination));
		double x = (cosNode * cosPerihelion - sinNode * sinPerihelion * cosInclination) * inPlaneX
				+ (-cosNode * sinPerihelion - sinNode * cosPerihelion * cosInclination) * inPlaneY;
		double y = (sinNode * cosPerihelion + cosNode * sinPerihelion * cosInclination) * inPlaneX
				+ (-sinNode * sinPerihelion + cosNode * cosPerihelion * cosInclination) * inPlaneY;
		double z = sinPerihelion * sinInclination * inPlaneX + cosPerihelion * sinInclination * inPlaneY;
		return new double[] { CoordConverter.toKm(x), CoordConverter.toKm(y), CoordConverter.toKm(z) };
	}

	private static double[] scale(double[] position, double factor) {
		return new double[] { position[0] * factor, position[1] * factor, position[2] * factor };
	}
}
