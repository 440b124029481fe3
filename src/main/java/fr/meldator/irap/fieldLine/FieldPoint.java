package fr.meldator.irap.fieldLine;

import java.io.Serializable;

/**
 * One point of a {@link FieldLine}: Cartesian position (km, Carrington frame) and magnetic field components.
 */
public class FieldPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private double x;
	private double y;
	private double z;
	private double bx;
	private double by;
	private double bz;

	public FieldPoint() {
	}

	public FieldPoint(double x, double y, double z, double bx, double by, double bz) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.bx = bx;
		this.by = by;
		this.bz = bz;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public double getBx() {
		return bx;
	}

	public void setBx(double bx) {
		this.bx = bx;
	}

	public double getBy() {
		return by;
	}

	public void setBy(double by) {
		this.by = by;
	}

	public double getBz() {
		return bz;
	}

	public void setBz(double bz) {
		this.bz = bz;
	}

	/**
	 * @return the distance to the Sun centre (km)
	 */
	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * @return the radial component of the magnetic field
	 */
	public double Br() {
		double r = length();
		return r == 0 ? 0 : (x * bx + y * by + z * bz) / r;
	}
}
