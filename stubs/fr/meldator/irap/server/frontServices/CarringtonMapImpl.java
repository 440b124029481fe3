/*
 * Stand-in for the backend server: Carrington map service.
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.fieldLine.Footpoint;
import fr.meldator.irap.map.CarringtonMap;
import fr.meldator.irap.map.CarringtonMapCatalog;
import fr.meldator.irap.map.CarringtonMapHeader;
import fr.meldator.irap.map.CarringtonMapType;
import fr.meldator.irap.map.HCSLine;
import fr.meldator.irap.map.ICarringtonMap;
import fr.meldator.irap.utils.CoordConverter;

import jakarta.jws.WebService;
import jakarta.xml.ws.WebServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the backend server's Carrington map service (not the real server). Maps, catalogue
 * and current sheet are computed from a small solar model: a tilted dipole that follows the solar
 * cycle, plus bipolar active regions that emerge and decay from one rotation to the next.
 * Maps are plate-carree grids: column 0 is Carrington longitude 0, row 0 is latitude +90.
 */
@WebService(endpointInterface = "fr.meldator.irap.map.ICarringtonMap", serviceName = "CarringtonMapImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class CarringtonMapImpl implements ICarringtonMap {

	/**
	 * Field (G) at the positive magnetic pole of the dipole, on the photosphere
	 */
	static final double DIPOLE_FIELD = 8.0;

	private static final int MAP_WIDTH = 360;
	private static final int MAP_HEIGHT = 180;
	private static final double DAY_MS = 86400000.0;
	/**
	 * Synodic Carrington rotation (days) and Julian day at which the rotation count is 0 (rotation 1
	 * starts one rotation later, on 1853-11-09)
	 */
	private static final double ROTATION_DAYS = 27.2753;
	private static final double ROTATION_EPOCH_JD = 2398140.227;
	private static final double JD_1970 = 2440587.5;
	/**
	 * Solar minimum of December 2008 (ms since 1970) and length of a cycle (days)
	 */
	private static final double CYCLE_MINIMUM_MS = 1229299200000.0;
	private static final double CYCLE_DAYS = 11.0 * 365.25;

	/**
	 * Catalogue entries {probe, instrument, measurement, unit, noise (unit), radial distances...}.
	 * Entry 0 gives the default map after 2010-04-22, entry 1 the default before.
	 */
	private static final String[][] CATALOG = {
		{ "SDO", "HMI", "Magnetogram", "G", "4" },
		{ "SOHO", "MDI", "Magnetogram", "G", "12" },
		{ "SDO", "AIA", "EUV 193", "DN/s", "3" },
		{ "MODEL", "PFSS", "Br", "G", "0", "1.0", "1.5", "2.0", "2.5" } };

	@Override
	public CarringtonMapCatalog getCarringtonMapCatalog() {
		CarringtonMapCatalog catalog = new CarringtonMapCatalog();
		for (String[] entry : CATALOG) {
			CarringtonMapType type = new CarringtonMapType();
			type.setProbe(entry[0]);
			type.setInstrument(entry[1]);
			type.setMeasurement(entry[2]);
			type.getRadialDistances().addAll(Arrays.asList(entry).subList(5, entry.length));
			catalog.getCatalog().add(type);
		}
		return catalog;
	}

	@Override
	public CarringtonMap getCarringtonMap(Date date, CarringtonMapType carringtonMapType) {
		String[] entry = findEntry(carringtonMapType);
		// Altitude (Rsun) asked for, else the first one the map has, else the photosphere
		double altitude = 1.0;
		if (!carringtonMapType.getRadialDistances().isEmpty()) {
			altitude = Double.parseDouble(carringtonMapType.getRadialDistances().get(0));
		} else if (entry.length > 5) {
			altitude = Double.parseDouble(entry[5]);
		}

		CarringtonMapHeader header = new CarringtonMapHeader();
		header.setProbe(entry[0]);
		header.setInstrument(entry[1]);
		header.setMeasurement(entry[2]);
		header.setUnit(entry[3]);
		header.setWidth(MAP_WIDTH);
		header.setHeight(MAP_HEIGHT);
		header.setRotationNumber(getRotationNumber(date));

		double[] axis = getDipoleAxis(date);
		List<double[]> spots = getSpots(date);
		double noise = Double.parseDouble(entry[4]);
		Random random = new Random(date.getTime() ^ Arrays.hashCode(entry));
		boolean euv = entry[3].equals("DN/s");

		float[] data = new float[MAP_WIDTH * MAP_HEIGHT];
		for (int row = 0; row < MAP_HEIGHT; row++) {
			double lat = 90.0 - (row + 0.5) * 180.0 / MAP_HEIGHT;
			for (int col = 0; col < MAP_WIDTH; col++) {
				double lon = (col + 0.5) * 360.0 / MAP_WIDTH;
				double[] direction = CoordConverter.toCartesian(lon, lat, 1.0);
				double value;
				if (euv) {
					// Bright above active regions, dark in the polar coronal holes of the dipole
					double hole = Math.max(0.0, (Math.abs(dot(axis, direction)) - 0.75) / 0.25);
					value = 80.0 * (1.0 - 0.7 * hole) + 4.0 * getSpotsField(spots, direction, altitude, true);
				} else {
					value = DIPOLE_FIELD * dot(axis, direction) / Math.pow(altitude, 3)
							+ getSpotsField(spots, direction, altitude, false);
				}
				data[col + row * MAP_WIDTH] = (float) (value + noise * random.nextGaussian());
			}
		}
		CarringtonMap map = new CarringtonMap(header);
		map.fDataCompressed = data;
		return map;
	}

	/**
	 * Neutral line of the dipole, which is what is left of the field at the source surface.
	 */
	@Override
	public HCSLine getHCSLine(Date date) {
		double[] axis = getDipoleAxis(date);
		HCSLine line = new HCSLine();
		for (int lon = 0; lon <= 360; lon += 2) {
			double lonRad = Math.toRadians(lon);
			double lat = Math.atan(-(axis[0] * Math.cos(lonRad) + axis[1] * Math.sin(lonRad)) / axis[2]);
			line.getPoints().add(new Footpoint(lon, Math.toDegrees(lat)));
		}
		return line;
	}

	private static String[] findEntry(CarringtonMapType type) {
		for (String[] entry : CATALOG) {
			if (entry[0].equals(type.getProbe()) && entry[1].equals(type.getInstrument())
					&& entry[2].equals(type.getMeasurement())) {
				return entry;
			}
		}
		throw new WebServiceException("No Carrington map " + type.getProbe() + "/" + type.getInstrument() + "/"
				+ type.getMeasurement());
	}

	static int getRotationNumber(Date date) {
		double julianDay = date.getTime() / DAY_MS + JD_1970;
		return (int) Math.floor((julianDay - ROTATION_EPOCH_JD) / ROTATION_DAYS);
	}

	/**
	 * @return solar cycle phase: 0 at the 2008 minimum, 0.5 at the next maximum, 1 at the next minimum
	 */
	private static double getCyclePhase(double timeMs) {
		return (timeMs - CYCLE_MINIMUM_MS) / DAY_MS / CYCLE_DAYS;
	}

	/**
	 * Unit vector (Carrington frame) pointing to the positive pole of the dipole. The tilt grows
	 * toward solar maximum, the polarity flips at each maximum and the axis drifts in longitude.
	 */
	static double[] getDipoleAxis(Date date) {
		double phase = getCyclePhase(date.getTime());
		double tilt = 10.0 + 60.0 * Math.pow(Math.sin(Math.PI * phase), 2);
		double azimuth = CoordConverter.normalizeLongitude(date.getTime() / DAY_MS * 0.55);
		double[] axis = CoordConverter.toCartesian(azimuth, 90.0 - tilt, 1.0);
		// North pole negative during cycle 24 (phase 0 to 0.5), positive during cycle 25
		if (Math.cos(Math.PI * phase) > 0) {
			for (int i = 0; i < 3; i++) {
				axis[i] = -axis[i];
			}
		}
		return axis;
	}

	/**
	 * Spots {x, y, z (unit vector), field (G)} of the active regions alive at the date: each
	 * rotation brings up regions whose number follows the cycle, at latitudes that drift toward the
	 * equator through the cycle, each living 10 to 40 days.
	 */
	private static List<double[]> getSpots(Date date) {
		List<double[]> spots = new ArrayList<>();
		int rotation = getRotationNumber(date);
		for (int previous = rotation - 2; previous <= rotation; previous++) {
			double rotationStart = (previous * ROTATION_DAYS + ROTATION_EPOCH_JD - JD_1970) * DAY_MS;
			double phase = getCyclePhase(rotationStart);
			double cycleLatitude = 5.0 + 25.0 * (1.0 - (phase - Math.floor(phase)));
			double northPolarity = Math.cos(Math.PI * phase) > 0 ? -1 : 1;
			Random random = new Random(previous * 7919L);
			int count = 2 + (int) (8 * Math.pow(Math.sin(Math.PI * phase), 2));
			for (int i = 0; i < count; i++) {
				double emergence = rotationStart + random.nextDouble() * ROTATION_DAYS * DAY_MS;
				double lifetime = (10 + 30 * random.nextDouble()) * DAY_MS;
				double hemisphere = random.nextBoolean() ? 1 : -1;
				double lat = hemisphere * (cycleLatitude + 3 * random.nextGaussian());
				double lon = 360 * random.nextDouble();
				double flux = 200 + 1200 * random.nextDouble();
				double separation = 3 + 5 * random.nextDouble();
				double age = (date.getTime() - emergence) / lifetime;
				if (age > 0 && age < 1) {
					// Leading spot to the west, its polarity opposite to the polar field of its hemisphere
					double field = flux * Math.sin(Math.PI * age) * northPolarity * hemisphere;
					double tilt = hemisphere * separation / 4;
					spots.add(spot(lon + separation / 2, lat - tilt, -field));
					spots.add(spot(lon - separation / 2, lat + tilt, field));
				}
			}
		}
		return spots;
	}

	private static double[] spot(double lon, double lat, double field) {
		double[] direction = CoordConverter.toCartesian(lon, lat, 1.0);
		return new double[] { direction[0], direction[1], direction[2], field };
	}

	/**
	 * Field (G) of the spots seen in the direction (unit vector) at the given altitude (Rsun):
	 * gaussian spots that widen and fade with altitude as high order multipoles do, so that the
	 * dipole is left at the source surface; with absolute, the sum of their strengths (brightness).
	 */
	private static double getSpotsField(List<double[]> spots, double[] direction, double altitude, boolean absolute) {
		double width = Math.toRadians(1.5) * altitude;
		double sum = 0;
		for (double[] spot : spots) {
			double angle = Math.acos(Math.max(-1.0, Math.min(1.0, dot(spot, direction))));
			double field = spot[3] * Math.exp(-angle * angle / (2 * width * width)) / Math.pow(altitude, 12);
			sum += absolute ? Math.abs(field) : field;
		}
		return sum;
	}

	static double dot(double[] first, double[] second) {
		return first[0] * second[0] + first[1] * second[1] + first[2] * second[2];
	}
}
