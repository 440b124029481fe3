/*
 * Describes a JMap as a mutable Serializable bean. It holds a start and end date, an elongation
 * range whose bounds belong to the bottom and top rows, a position angle and integer dimensions.
 */
package fr.meldator.irap.map;

import java.io.Serializable;
import java.util.Date;

/**
 * Header of a {@link JMap}: time and elongation ranges and image size.
 */
public class JMapHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both dates are kept by reference, and nothing checks that startDate comes before endDate.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * elongation (deg) of the bottom row
	 */
	private double minElongation;
	/**
	 * elongation (deg) of the top row
	 */
	private double maxElongation;
	/**
	 * No range is enforced on the position angle.
	 */
	private double positionAngle;
	/**
	 * Neither size is checked against the elongation range or the dates.
	 */
	private int width;
	private int height;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public double getMinElongation() {
		return minElongation;
	}

	public void setMinElongation(double minElongation) {
		this.minElongation = minElongation;
	}

	public double getMaxElongation() {
		return maxElongation;
	}

	public void setMaxElongation(double maxElongation) {
		this.maxElongation = maxElongation;
	}

	public double getPositionAngle() {
		return positionAngle;
	}

	public void setPositionAngle(double positionAngle) {
		this.positionAngle = positionAngle;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
