/*
 * Input bean for a corotation computation. It carries the start and end space elements, the times,
 * the solar wind speed and its error, the spread and the rotation period, plus a set of position
 * fields that are filled in during a computation. Numeric settings start at fixed defaults (speed
 * taken from DEFAULT_SPEED, error 0, spread 22.5, period 25.38). Position fields typed Double stay
 * null until they are set, while longSource and latSource are primitives that start at 0.
 */
package fr.meldator.irap.tool.corotation;

import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Corotation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This value is public and not final. Each new instance copies it into speedSolarWind when it
	 * is constructed, so changing it later affects only objects created afterwards.
	 */
	public static double DEFAULT_SPEED = 500;
	private boolean inSitu = true;
	private Calendar sunTime;
	private Calendar startTime;
	private SpaceElement startElement;
	private SpaceElement endElement;
	private Double speedSolarWind = DEFAULT_SPEED;
	private Double speedError = 0d;
	private Double spreadCIR = 22.5;
	private Double rotationPeriod = 25.38;

	/**
	 * Holds two values. The array is returned and replaced by reference, not copied.
	 */
	private double[] sunAttitudeT = new double[2];

	private Double radialDistanceStart;
	private Double radialDistStartXY;
	private Double longStartT;
	private Double latStartT;
	private Double longSourceT;
	private Double latSourceT;
	private double longSource;
	private double latSource;

	/**
	 * Both times default to the moment of construction with milliseconds cleared. This gives the
	 * Date setters an existing calendar to update in place.
	 */
	public Corotation() {
		startTime = new GregorianCalendar();
		startTime.set(Calendar.MILLISECOND, 0);

		sunTime = new GregorianCalendar();
		sunTime.set(Calendar.MILLISECOND, 0);
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	/**
	 * Updates the current Calendar in place, so anyone holding the object from getStartTime sees
	 * the new time. setTime replaces the whole instant, so the milliseconds come from the Date and
	 * are not cleared.
	 */
	public void setStartTime(Date startTime) {
		this.startTime.setTime(startTime);
	}

	public Double getSpeedError() {
		return speedError;
	}

	public void setSpeedError(Double speedError) {
		this.speedError = speedError;
	}

	public Double getRadialDistanceStart() {
		return radialDistanceStart;
	}

	public void setRadialDistanceStart(Double distanceStart) {
		this.radialDistanceStart = distanceStart;
	}

	public Calendar getSunTime() {
		return sunTime;
	}

	public void setSunTime(Calendar sunTime) {
		this.sunTime = sunTime;
	}

	/**
	 * Like setStartTime(Date): the existing sunTime calendar is changed in place rather than
	 * replaced.
	 */
	public void setSunTime(Date date) {
		this.sunTime.setTime(date);
	}

	public double getLongSource() {
		return longSource;
	}

	public void setLongSource(double longSource) {
		this.longSource = longSource;
	}

	public Double getLatSource() {
		return latSource;
	}

	/**
	 * The boxed argument is unboxed into a primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public void setLatSource(Double latSource) {
		this.latSource = latSource;
	}

	public SpaceElement getStartElement() {
		return startElement;
	}

	public void setStartElement(SpaceElement startElement) {
		this.startElement = startElement;
	}

	public SpaceElement getEndElement() {
		return endElement;
	}

	public void setEndElement(SpaceElement endElement) {
		this.endElement = endElement;
	}

	public Double getSpeedSolarWind() {
		return speedSolarWind;
	}

	public void setSpeedSolarWind(Double speedSolarWind) {
		this.speedSolarWind = speedSolarWind;
	}

	/**
	 * Returns false when no start element has been set. Otherwise it is true only when the start
	 * element is a Sun instance.
	 */
	public Boolean startIsSun() {
		return startElement != null ? startElement instanceof Sun : false;
	}

	public Double getLongStartT() {
		return longStartT;
	}

	public void setLongStartT(Double longStartT) {
		this.longStartT = longStartT;
	}

	public Double getRotationPeriod() {
		return rotationPeriod;
	}

	public void setRotationPeriod(Double rotationPeriod) {
		this.rotationPeriod = rotationPeriod;
	}

	public Double getSpreadCIR() {
		return spreadCIR;
	}

	public void setSpreadCIR(Double spreadCIR) {
		this.spreadCIR = spreadCIR;
	}

	public double[] getSunAttitudeT() {
		return sunAttitudeT;
	}

	public void setSunAttitudeT(double[] sunAttitudeT) {
		this.sunAttitudeT = sunAttitudeT;
	}

	public Double getLongSourceT() {
		return longSourceT;
	}

	public void setLongSourceT(Double longSourceT) {
		this.longSourceT = longSourceT;
	}

	public boolean isInSitu() {
		return inSitu;
	}

	public void setInSitu(boolean inSitu) {
		this.inSitu = inSitu;
	}

	public Double getRadialDistStartXY() {
		return radialDistStartXY;
	}

	public void setRadialDistStartXY(Double distStartXY) {
		this.radialDistStartXY = distStartXY;
	}

	public Double getLatStartT() {
		return latStartT;
	}

	public void setLatStartT(Double latStartT) {
		this.latStartT = latStartT;
	}

	public Double getLatSourceT() {
		return latSourceT;
	}

	public void setLatSourceT(Double latSourceT) {
		this.latSourceT = latSourceT;
	}

}
