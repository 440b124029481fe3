/*
 * Holds the start-of-radial form values as JavaFX properties and moves them to and from a Radial,
 * as formatted strings one way and parsed doubles the other. compute places the start element at a
 * date through the position service and records its longitude, latitude and radial distance on the
 * radial. It then derives source coordinates relative to the Sun at a computed sun time. The
 * fields src and sun carry state between calls: computeSource(Radial) reads src for a Sun start,
 * so a prior compute or computeSource(Radial, Date) must have found a position.
 */
package fr.meldator.irap.pt.client.controller.tools.radial;

import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import java.util.Date;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadialStartModel {

	protected static final Logger  log = LoggerFactory.getLogger(RadialStartModel.class);

	/**
	 * Read by compute, computeSource(Radial, Date) and startIsSun; computeSource(Radial) uses the
	 * radial's own start element instead.
	 */
	ObjectProperty<SpaceElement> startSource = new SimpleObjectProperty<> ();
	StringProperty startTime = new SimpleStringProperty ();
	StringProperty speed = new SimpleStringProperty ();
	StringProperty deltaSpeed = new SimpleStringProperty ();
	StringProperty deltaTime = new SimpleStringProperty ();
	StringProperty longStart = new SimpleStringProperty ();

	BooleanProperty dragModel = new SimpleBooleanProperty ();
	StringProperty innerBoundary = new SimpleStringProperty ();
	StringProperty asymptoticSpeed = new SimpleStringProperty ();
	StringProperty dragParam = new SimpleStringProperty ();

	/**
	 * Overwritten by every compute and computeSource(Radial, Date) call, including with null when
	 * no position is found.
	 */
	SpaceElement src;
	/**
	 * Replaced by the positioned Sun after each successful lookup in computeSunTime, so the next
	 * lookup starts from that instance.
	 */
	Sun sun = new Sun ();


	public RadialStartModel () { }

	/**
	 * A null radial leaves every property unchanged. The drag parameter and the start longitude
	 * use one decimal, while speeds and the inner boundary use Formatter.toDecimal.
	 */
	public void setUpViewWith(Radial radial) {
		if (radial != null) {
			// Setting start values
			setSpeed (Formatter.toDecimal (radial.getSpeedSolarWind ()));
			setDeltaSpeed (Formatter.toDecimal (radial.getSpeedError ()));

			setLongStart (Formatter.toDecimal1D (radial.getLongStartT ()));

			// for insitu
			setDragModel (radial.isDragModel ());
			setInnerBoundary (Formatter.toDecimal (radial.getInnerBoundary ()));
			setAsymptoticSpeed (Formatter.toDecimal (radial.getAsymptoticSpeed ()));
			setDragParam (Formatter.toDecimal1D (radial.getDragParam ()));
		}
	}

	public void update(Radial radial) {
		// Update radial with new values
		radial.setSpeedSolarWind (Formatter.toDouble (speed.getValue ()));
		radial.setSpeedError (Formatter.toDouble (deltaSpeed.getValue ()));
		radial.setLongStartT (Formatter.toDouble (longStart.getValue ()));

		radial.setDragModel (dragModel.getValue ());
		radial.setInnerBoundary (Formatter.toDouble (innerBoundary.getValue ()));
		radial.setAsymptoticSpeed (Formatter.toDouble (asymptoticSpeed.getValue ()));
		radial.setDragParam (Formatter.toDouble (dragParam.getValue ()));
	}

	public void compute (Radial radial, Date date) {
		// When no position is found at date, the radial is left untouched.
		src = ServiceFactory.getPositionService ().getPositionElement (startSource.get (), date);
		if (src != null) {
			radial.setStartTime (date);

			if (startIsSun ()) {
				// For a Sun start, the attitude's first two entries give longitude and latitude.
				// Other elements have their Cartesian position converted to spherical, whose first
				// two entries are used the same way.
				radial.setLongStartT (src.getAttitude ()[0]);
				radial.setLatStartT (src.getAttitude ()[1]);
			} else {
				double [] polar = CoordConverter.toSpheric (src.getX (), src.getY (), src.getZ ());
				radial.setLongStartT (polar[0]);
				radial.setLatStartT (polar[1]);
			}

			// Must be set before computeSource, because computeSunTime divides this distance by
			// the speed.
			radial.setRadialDistanceStart (ToolHelper.computeRadialDistance (src));
			computeSource (radial);
		}
	}

	/**
	 * Reverse of the Sun branch of computeSource: the start is the Sun attitude plus the source
	 * offset, so attitude longitude 100 and source 30 give 130 before normalising. Nothing happens
	 * for a start other than the Sun.
	 */
	public void computeFromSource(Radial radial) {
		if ( radial.startIsSun()) {
			double lon = radial.getSunAttitudeTSun()[0] + radial.getLongSource();
			double lat = radial.getSunAttitudeTSun()[1]+ radial.getLatSource();
			radial.setLongStartT(CoordConverter.normalizeLongitude(lon));
			radial.setLatStartT(CoordConverter.normalizeLatitude(lat));
		}

	}

	/**
	 * Refreshes src at date so the Sun branch of computeSunTime reads a current attitude; a failed
	 * lookup skips everything.
	 */
	public void computeSource (Radial radial, Date date) {
		src = ServiceFactory.getPositionService ().getPositionElement (startSource.get (), date);
		if (src != null) {
			computeSource (radial);
		}
	}

	/**
	 * Compute source coordinates (longitude, latitude) relative to the sun.<br><br>
	 *
	 * For a planet or probe they are the Carrington coordinates of its position at sun time,
	 * for the sun they are taken from the sun attitude.
	 */
	public void computeSource (Radial radial) {
		computeSunTime (radial);

		// A Sun start subtracts the attitude, the reverse of computeFromSource. Other starts are
		// placed again at sun time and converted with that attitude; if that lookup fails, the
		// source values stay as they were.
		if (radial.startIsSun ()) {
			radial.setLongSource (CoordConverter.normalizeLongitude (radial.getLongStartT() - radial.getSunAttitudeTSun()[0]));
			radial.setLatSource (CoordConverter.normalizeLatitude (radial.getLatStartT() - radial.getSunAttitudeTSun()[1]));
		} else {
			log.debug("Get position of " + radial.getStartElement ().getName () + " at sun time " + radial.getSunTime ().getTime ());
			SpaceElement src = ServiceFactory.getPositionService ().getPositionElement (radial.getStartElement (), radial.getSunTime ().getTime ());
			if (src != null) {
				double [] rcr = CoordConverter.rectangularToCarrington ( src.getX (),
						src.getY (), src.getZ (), radial.getSunAttitudeTSun ());
				radial.setLongSource (rcr[0]);
				radial.setLatSource (rcr[1]);
			}
		}
	}

	/**
	 * Needs start time, radial distance and speed already on the radial; for a Sun start, src must
	 * also be non-null.
	 */
	private void computeSunTime (Radial radial) {
		if (radial.startIsSun ()) {
			radial.setSunTime (radial.getStartTime ().getTime ());
			radial.setSunAttitudeTSun (src.getAttitude ());
		} else {
			// Sun time: start time minus the travel time at solar wind speed
			double sunTime = radial.getStartTime ().getTimeInMillis ()/1000.0 - (radial.getRadialDistanceStart ()/radial.getSpeedSolarWind ());
			Date date = new Date ();
			// The cast truncates to whole seconds before multiplying back to milliseconds, so
			// 700,000.9 s becomes 700,000,000 ms.
			date.setTime (((long) sunTime)*1000);
			radial.setSunTime (date);

			// If no Sun position is found, the radial keeps whatever attitude it already had.
			Sun sunAtDate = (Sun) ServiceFactory.getPositionService().getPositionElement(sun, date);
			if (sunAtDate != null) {
				sun = sunAtDate;
				radial.setSunAttitudeTSun (sun.getAttitude ());
			}
		}
		log.info("===> Sun time is " + radial.getSunTime ().getTime () +
				" at "+radial.getStartTime ().getTime ()+" speed="+radial.getSpeedSolarWind ());
	}

	// *** Getters ***

	public StringProperty getStartTime () {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime.set(startTime);
	}

	public StringProperty getSpeed () {
		return speed;
	}

	public void setSpeed (String speed) {
		this.speed.set (speed);
	}

	public StringProperty getDeltaSpeed() {
		return deltaSpeed;
	}

	public void setDeltaSpeed(String deltaSpeed) {
		this.deltaSpeed.set(deltaSpeed);
	}

	public StringProperty getDeltaTime() {
		return deltaTime;
	}

	public void setDeltaTime(String deltaTime) {
		this.deltaTime.set(deltaTime);
	}

	public StringProperty getLongStart () {
		return longStart;
	}

	public void setLongStart(String longStart) {
		this.longStart.set(longStart);
	}

	public StringProperty getDragParam() {
		return dragParam;
	}

	public void setDragParam(String dragParamValue) {
		this.dragParam.set(dragParamValue);
	}

	public StringProperty getAsymptoticSpeed() {
		return asymptoticSpeed;
	}

	public void setAsymptoticSpeed(String asymptoticSpeedValue) {
		this.asymptoticSpeed.set(asymptoticSpeedValue);
	}

	public ObjectProperty<SpaceElement> getStartSource() {
		return startSource;
	}

	public void setStartSource(SpaceElement startSource) {
		this.startSource.set(startSource);
	}

	/**
	 * instanceof already gives false for a null start source; the catch turns any other failure
	 * into false as well.
	 */
	public Boolean startIsSun() {
		try {
			return (startSource.get () instanceof Sun);
		} catch (Exception e) {
			return false;
		}
	}

	public StringProperty getInnerBoundary() {
		return innerBoundary;
	}

	public void setInnerBoundary(String innerBoundaryValue) {
		this.innerBoundary.set(innerBoundaryValue);
	}

	public BooleanProperty getDragModel() {
		return dragModel;
	}

	public void setDragModel(Boolean dragModelValue) {
		this.dragModel.set(dragModelValue);
	}
}
