/*
 * Holds a Cartesian point in km as a JAXB type and Serializable bean; length gives its Euclidean
 * distance from the origin.
 */
package fr.meldator.irap.pos;

import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;

/**
 * Cartesian position (km) of a space element.
 */
@XmlType
public class Position implements Serializable {

	private static final long serialVersionUID = 1L;

	private double x;
	private double y;
	private double z;

	public Position() {
	}

	public Position(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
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

	/**
	 * @return the distance to the origin (km)
	 */
	public double length() {
		// Square root of the sum of squares, e.g. (3, 4, 0) gives 5; very large coordinates can
		// overflow to infinity.
		return Math.sqrt(x * x + y * y + z * z);
	}
}
