package fr.meldator.irap.utils;

import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.sep.Sep;

public class ToolHelper {

	public static final double rE = 215.095;
	public static final double rC = 1.0;
	/**
	 * Rest energies, in the same unit as the particle energy passed to computePropagationTime.
	 */
	private static final double protonER = 938.7;
	private static final double electronER = 0.51;
	private static final double DTC = 8.3;

	public static double computeRadialDistance(SpaceElement space) {
		if (space instanceof Sun) {
			return 0.0;
		}
		// Subtracts the solar radius in km (about 695,500), so the result is measured from the
		// surface, not the centre.
		return Math.sqrt(Math.pow(space.getX(), 2) + Math.pow(space.getY(), 2) + Math.pow(space.getZ(), 2))
				- getRadiusSun();
	}

	public static double computeRadialDistanceXY(SpaceElement space) {
		if (space instanceof Sun) {
			return 0.0;
		}
		return Math.sqrt(Math.pow(space.getX(), 2) + Math.pow(space.getY(), 2)) - getRadiusSun();
	}

	/**
	 * Period in days to radians per second. For example, 25.38 days = 2,192,832 s gives about
	 * 2.865e-6.
	 */
	public static double getRotationFrequency(double rotationPeriod) {
		return 2 * Math.PI / (rotationPeriod * 3600 * 24);
	}

	public static double getRadiusSun() {
		return CoordConverter.toKm(0.004649108533438713);
	}

	/**
	 * Détermine si l'élément est dans le cône du CME
	 *
	 * @param long0     longitude de l'élément
	 * @param halfSpread demi-ouverture du cône
	 * @return vrai si l'élément est dans le cône
	 */
	public static boolean isInsideCME(double long0, double halfSpread) {
		// Expects long0 in [0, 360). The cone straddles the 0/360 seam: with 22.5, both 10 and 350
		// are inside and 30 is not.
		return (long0 <= halfSpread || long0 >= 360 - halfSpread);
	}

	/**
	 * Détermine la longueur de la spirale du vent solaire
	 *
	 * @param speedSW vitesse du vent solaire
	 * @param distRad distance radiale
	 * @param rotPeriod période de rotation
	 * @return longueur de la spirale
	 */
	public static double computeSpiralLength(double speedSW, double distRad, double rotPeriod) {
		// Sums chord lengths, by the law of cosines, between points dtheta apart, from radius 1 up
		// past rs. If rs < 1 the loop never runs and 0 is returned. The last step may overshoot rs
		// by up to dx.
		double speedSolValue = (speedSW * 0.124138);
		double dt = 0.0005, dx;
		double dtheta, omega = 2 * Math.PI / rotPeriod;
		Double rs = distRad * rE;
		double r1, r2;
		Double ri;
		double sumL;

		sumL = 0;
		ri = 1.0;
		dx = (dt * speedSolValue);
		dtheta = omega * dt;

		while (ri.compareTo(rs) <= 0) {
			r1 = ri;

			ri += dx;
			r2 = ri;

			sumL += (Math.sqrt(r1 * r1 + r2 * r2 - 2 * (r2 * r1 * Math.cos(dtheta))));
		}
		return sumL / rE;
	}

	/**
	 * Détermine si l'élément est à l'intérieur de la spirale du vent solaire
	 */
	public static boolean isInsideSpiral(double speedSW, double rotPeriod, double long0, double longEl, double longStart,
			double distRad) {
		double angleInSpiral = 0;
		double omega = 2 * Math.PI / rotPeriod;
		double speedSolValue = (speedSW * 0.124138);
		double r = 0, rs = 0.004649108533438713;
		boolean isInside = false;
		int k;
		double conv = speedSolValue / (omega * rE);
		double longi1;
		double longi2 = Math.toRadians(long0);
		double longi3 = Math.toRadians(longEl);

		// Start point
		k = 0;
		// Each pass winds the start longitude back by further whole turns. The loop stops once the
		// spiral radius at long0 passes distRad, and isInside keeps the answer from the last pass
		// that stayed within it.
		while (r < distRad) {
			longi1 = Math.toRadians(longStart) - k * 2 * Math.PI;
			r = rs + conv * (longi2 - longi1);
			if (r <= distRad) {
				angleInSpiral = longi3 - longi1;
				isInside = distRad <= rs + conv * angleInSpiral;
				k++;
			}
		}
		return isInside;
	}

	public static double computePropagationTime(double energyT, Sep.Particle part, double lBarre) {
		double Er;
		Double dtT;
		// A null particle throws NullPointerException here. The default branch only guards against
		// enum values added later.
		switch (part) {
		case proton:
			Er = protonER;
			break;
		case electron:
			Er = electronER;
			break;
		default:
			Er = protonER;
			break;
		}
		// Divides by speed as a fraction of c from the rest energy. For example, a proton at 30
		// gives about 0.247, so lBarre 1 gives about 33.6.
		dtT = (DTC * lBarre / (Math.sqrt(1 - Math.pow((Er / (energyT + Er)), 2))));
		// Zero energy and non-finite results all return 0, so callers cannot tell them from a
		// zero-length path.
		if (energyT == 0 || dtT.isNaN() || dtT.isInfinite()) {
			dtT = 0.0;
		}
		return dtT;

	}

}
