/*
 * Converts distances between AU, km, solar radii and drawing units, converts positions between
 * Cartesian and spherical form, and shifts longitude and latitude between the Carrington and HAE
 * frames by adding or subtracting a Sun attitude pair. Angles are in degrees, and toSpheric
 * returns [long, lat, radius], whose first two entries are the [long, lat] order that
 * HAEToCarrington reads, so rectangularToCarrington chains the two.
 */
package fr.meldator.irap.utils;

/**
 *
 * Collection of coordinate conversion frames and coordinate common methods
 *
 */
public class CoordConverter {

	/* ---------------------------------------------------------- */
	/* ----------------------- CONSTANTS ------------------------ */
	/* ---------------------------------------------------------- */
	public static final double rSUN = 696000.0;
	/**
	 * Kilometres per drawing unit, shared by toEcliptic and eclipticToKm.
	 */
	public static final double DRAW_SCALE = 1.2E6;
	private static final double AU = 1.495978707E8;

	/* ---------------------------------------------------------- */
	/* --------------------- UNIT CONVERSION -------------------- */
	/* ---------------------------------------------------------- */

	public static double toKm(double AUValue) {
		return AUValue * AU;
	}

	public static double toAU(double kmValue) {
		return kmValue / AU;
	}

	public static double toRsun(double kmValue) {
		return kmValue / rSUN;
	}

	/**
	 * Takes a value in solar radii. For example, 2 gives 1,392,000 km.
	 */
	public static double rsunToKm(double rsunValue) {
		return rsunValue * rSUN;
	}

	public static double toEcliptic(double kmValue) {
		return kmValue / DRAW_SCALE;
	}

	public static double eclipticToKm(double eclipticValue) {
		return eclipticValue * DRAW_SCALE;
	}

	public static double[] toSpheric(double x, double y, double z) {
		double[] spheric;
		double r, theta, phi;
		spheric = new double[3];

		phi = Math.atan2(y, x);
		// theta is the polar angle measured from +z, so latitude is 90 - theta; for (1, 0, 1)
		// theta is 45 degrees and the latitude is 45.
		theta = Math.atan2(Math.sqrt(x * x + y * y), z);

		spheric[0] = Math.toDegrees(phi);
		// atan2 returns values from -180 to 180 degrees; adding 360 turns, for example, -90 into
		// 270, so the longitude lies in [0, 360).
		if (spheric[0] < 0)
			spheric[0] += 360;
		spheric[1] = 90 - Math.toDegrees(theta);

		r = Math.sqrt(x * x + y * y + z * z);
		spheric[2] = r;
		return spheric;
	}

	/* ---------------------------------------------------------- */
	/* ----------------------- COORD FRAME ---------------------- */
	/* ---------------------------------------------------------- */
	public static double[] toCartesian(double longitude, double latitude, double radius) {
		double x, y, z;
		double theta, phi;
		double[] pos;

		theta = Math.toRadians(longitude);
		// This is the inverse of toSpheric: it turns latitude back into the polar angle from +z.
		phi = Math.toRadians(90 - latitude);

		pos = new double[3];

		x = radius * Math.sin(phi) * Math.cos(theta);
		y = radius * Math.sin(phi) * Math.sin(theta);
		z = radius * Math.cos(phi);
		pos[0] = x;
		pos[1] = y;
		pos[2] = z;

		return pos;
	}

	public static double[] CarringtonToHAE(double[] posCarr, double[] sunAtt) {
		double[] posHAE = new double[2];

		posHAE[0] = posCarr[0] + sunAtt[0];
		posHAE[1] = posCarr[1] + sunAtt[1];

		// Wraps once upward, so 350 + 20 = 370 becomes 10.
		if (posHAE[0] > 360) {
			posHAE[0] -= 360;
		}

		return posHAE;
	}

	public static double CarringtonToHAE(double longCarr, double longAtt) {
		double longHAE = longCarr + longAtt;

		if (longHAE > 360) {
			longHAE -= 360;
		}

		return longHAE;
	}

	/**
	 * Converts a point in HAE coordinates to Carrington coordinates
	 * 
	 * @param posHAE      Vector of length 2 of form [long, lat]
	 * @param sunAttitude Attitude of Sun relative to Earth of form [long, lat].
	 */
	public static double[] HAEToCarrington(double[] posHAE, double[] sunAttitude) {
		double[] posCarr = new double[2];

		posCarr[0] = posHAE[0] - sunAttitude[0];
		posCarr[1] = posHAE[1] - sunAttitude[1];

		// Wraps once downward, so 10 - 20 = -10 becomes 350.
		if (posCarr[0] < 0) {
			posCarr[0] += 360;
		}

		return posCarr;
	}

	public static double normalizeLongitude(double angle) {
		double inputAngle = angle;
		// Removes whole turns first, so 725 becomes 5 and -30 becomes 330.
		while (inputAngle >= 360) {
			inputAngle -= 360;
		}
		if (inputAngle < 0) {
			inputAngle += 360;
		}
		// Values just below 360 (rounding errors) are snapped to 0
		if (inputAngle > 359.99 && inputAngle < 360) {
			inputAngle = 0;
		}
		return inputAngle;
	}

	public static double normalizeLatitude(double angle) {
		double inputAngle = angle;
		// Keeps results in [-180, 180), so an input of 200 gives -160.
		while (inputAngle >= 180) {
			inputAngle -= 360;
		}
		if (inputAngle < -180) {
			inputAngle += 360;
		}
		// Values just below 180 (rounding errors) are snapped to -180
		if (inputAngle > 179.99 && inputAngle < 180) {
			inputAngle = -180;
		}
		return inputAngle;
	}

	public static double[] rectangularToCarrington(double x, double y, double z, double[] sunAttitude) {
		double[] sphericAngle = toSpheric(x, y, z);
		// Only the longitude and latitude from toSpheric are used; the radius is dropped and the
		// result has two entries.
		return HAEToCarrington(sphericAngle, sunAttitude);
	}

}
