package fr.meldator.irap.tool.sep;

import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Input set for one propagation run. Fields without an initializer (start distance, Carrington
 * angles, spiral length) stay null until a setter fills them, so unboxing them before that throws.
 */
public class Sep implements Serializable {

	/**
	 * Default solar wind speed
	 */
	public static double DEFAULT_SPEED = 500.0;

	private static final long serialVersionUID = 1L;

	// {{Input
	// #region Input
	// ##Start
	// ###Start/SolarWind
	/**
	 * Start time
	 */
	private Calendar startTime;

	/**
	 * Start element
	 */
	private SpaceElement startElement;

	/**
	 * End element
	 */
	private SpaceElement endElement;


	/**
	 * Solar wind speed
	 */
	private Double speedSolarWind = DEFAULT_SPEED;

	/**
	 * Starts at 0.0, so the speed carries no spread unless a caller sets one.
	 */
	private Double speedError = 0.0;

	/**
	 * rotation period
	 */
	private Double rotationPeriod = 25.38;

	/**
	 * ToolHelper.computePropagationTime picks the rest energy from this value.
	 */
	public enum Particle {
		proton,
		electron

	}

	/**
	 * Spread of the Corotating Interaction Region parameter
	 */
	private Double spreadCIR = 22.5;

	/**
	 * Spiral length at start
	 */
	private Double spiralLengthStart;

	/**
	 * Particule energy
	 */
	private Double particleEnergy = 30.0;

	/**
	 * Particule
	 */
	private Particle particle = Particle.proton;

	/**
	 * Start radial distance
	 */
	private Double radialDistanceStart;

	/**
	 * Start longitude on XY plane (Carrington frame)
	 */
	private Double longStartT;

	/**
	 * Start latitude on XY plane (Carrington frame)
	 */
	private Double latStartT;

	/**
	 * Source longitude on XY plane (Carrington frame)
	 */
	private Double longSourceT;

	/**
	 * Source latitude on XY plane (Carrington frame)
	 */
	private Double latSourceT;

	/**
	 * Source longitude in SunEarth Angle (HAT)
	 */
	private double longSource;

	/**
	 * Source latitude in SunEarth Angle (HAT)
	 */
	private double latSource;

	/**
	 * Start radial distance in the XY plane
	 */
	private Double radialDistStartXY;

	/**
	 * Longitude & Latitude offset between Earth and Sun at time simulated
	 */
	private double[] sunAttitudeT = new double[2];

	// #endregion
	// }}

	/**
	 * Calendar containing the current sun ephemeris
	 */
	private Calendar sunTime;

	/**
	 * Both calendars start at the current time with milliseconds cleared, so values built here
	 * hold whole seconds only.
	 */
	public Sep() {
		startTime = new GregorianCalendar();
		startTime.set(Calendar.MILLISECOND, 0);
		sunTime = new GregorianCalendar();
		sunTime.set(Calendar.MILLISECOND, 0);
	}

	public Calendar getStartTime() {
		return startTime;
	}

	/**
	 * Keeps the caller's Calendar by reference, so later setStartTime(Date) calls change that
	 * caller's object. Passing null makes setStartTime(Date) throw.
	 */
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	/**
	 * Updates the held calendar in place and keeps its time zone. The Date's milliseconds are
	 * kept, so the cleared milliseconds from the constructor are lost.
	 */
	public void setStartTime(Date time) {
		startTime.setTime(time);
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

	public void setRadialDistanceStart(Double radialDistanceStart) {
		this.radialDistanceStart = radialDistanceStart;
	}

	public Calendar getSunTime() {
		return sunTime;
	}

	/**
	 * Same sharing rule as setStartTime(Calendar): the given object is held, not copied.
	 */
	public void setSunTime(Calendar sunTime) {
		this.sunTime = sunTime;
	}

	/**
	 * Sets the sun time to the given date
	 * 
	 * @param time new sun time
	 */
	public void setSunTime(Date time) {
		// Updates in place and keeps any milliseconds from the Date.
		sunTime.setTime(time);
	}

	public double getLongSource() {
		return longSource;
	}

	public void setLongSource(double longSource) {
		this.longSource = longSource;
	}

	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Double getLatSource() {
		return latSource;
	}

	/**
	 * Unboxed into a primitive field, so null throws NullPointerException.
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
	 * Uses exact class equality, so a subclass of Sun counts as not the Sun. SepEnd.isSun uses
	 * instanceof instead. A null start gives false.
	 */
	public Boolean startIsSun() {
		if (startElement == null) {
			return false;
		}
		return startElement.getClass().equals(Sun.class);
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

	/**
	 * Returns the live array, so writes through it change this object. Index 0 is longitude and
	 * index 1 is latitude, the order CoordConverter reads.
	 */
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

	public Double getParticleEnergy() {
		return particleEnergy;
	}

	public void setParticleEnergy(Double particleEnergy) {
		this.particleEnergy = particleEnergy;
	}

	public Particle getParticle() {
		return particle;
	}

	public void setParticle(Particle particle) {
		this.particle = particle;
	}

	public Double getSpiralLengthStart() {
		return spiralLengthStart;
	}

	public void setSpiralLengthStart(Double spiralLengthStart) {
		this.spiralLengthStart = spiralLengthStart;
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

	public Double getRadialDistStartXY() {
		return radialDistStartXY;
	}

	public void setRadialDistStartXY(Double radialDistStartXY) {
		this.radialDistStartXY = radialDistStartXY;
	}

}
