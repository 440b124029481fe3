package fr.meldator.irap.pt.client.controller.tools.corotation;

import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Javafx Model of Corotation POJO.
 * Send and update Corotation object
 */
public class CorotationStartModel
{
	protected final static Logger log = LoggerFactory.getLogger(CorotationStartModel.class);

	/**
	 * Source of start (Planet or Insitu point)
	 */
	ObjectProperty<SpaceElement> startSource = new SimpleObjectProperty<>();

	/**
	 * Time at T start
	 */
	StringProperty startTime = new SimpleStringProperty();

	/**
	 * Field of V<sub>sw</sub> in km/s
	 */
	StringProperty speed = new SimpleStringProperty();

	/**
	 * Field for ΔV error in km/s
	 */
	StringProperty deltaSpeed = new SimpleStringProperty();

	/**
	 * Longitudinal spread of CIR in degrees
	 */
	StringProperty spread = new SimpleStringProperty();

	/**
	 * Field for T<sub>syn</sub> in day
	 */
	StringProperty rotPeriod = new SimpleStringProperty();

	/**
	 * Field of L<sub>start</sub> in degrees
	 */
	StringProperty longStart = new SimpleStringProperty();

	/**
	 * Space element set
	 */
	SpaceElement src;


	/**
	 * Replaced by the positioned Sun on each non-Sun computeSunTime call.
	 */
	Sun sun = new Sun();

	/**
	 * Fill fields with model corotation POJO model information
	 * @param corotation POJO model
	 */
	public void setUpViewWith(Corotation corotation)
	{
		// A null corotation leaves the fields unchanged. The start time and source are not set
		// here.
		if(corotation != null)
		{
			setSpeed(Formatter.toDecimal(corotation.getSpeedSolarWind()));
			setDeltaSpeed(Formatter.toDecimal(corotation.getSpeedError()));
			setSpread(Formatter.toDecimal(corotation.getSpreadCIR()));
			setRotPeriod(Formatter.toDecimal(corotation.getRotationPeriod()));

			setLongStart(Formatter.toDecimal1D(corotation.getLongStartT()));
		}
	}

	/**
	 * Update Corotation with model fields
	 * @param corotation computed object
	 */
	public void update(Corotation corotation)
	{
		// Must run before compute, which reads the speed and rotation period from the corotation.
		// The start time is not copied here.
		corotation.setSpeedSolarWind(Formatter.toDouble(speed.getValue()));
		corotation.setSpeedError(Formatter.toDouble(deltaSpeed.getValue()));
		corotation.setSpreadCIR(Formatter.toDouble(spread.getValue()));
		corotation.setRotationPeriod(Formatter.toDouble(rotPeriod.getValue()));
		corotation.setLongStartT(Formatter.toDouble(longStart.getValue()));
	}

	/**
	 * Set up {@link Corotation#startTime}, {@link Corotation#longStartT}, {@link Corotation#latStartT},
	 * {@link Corotation#radialDistanceStart} from model fields
	 *
	 * @param corotation POJO model
	 * @param date Date to compute
	 */
	public void compute(Corotation corotation, Date date)
	{
		// Kept in a field because computeSource and computeSunTime read it. A null position leaves
		// the corotation untouched.
		src = ServiceFactory.getPositionService().getPositionElement(startSource.get(), date);

		if(src != null)
		{
			corotation.setStartTime(date);

			// For a Sun start the coordinates come from src's attitude, otherwise from its
			// Cartesian position.
			if(corotation.startIsSun())
			{
				corotation.setLongStartT(src.getAttitude()[0]);
				corotation.setLatStartT(src.getAttitude()[1]);
			}
			else
			{
				double[] coordinate = CoordConverter.toSpheric(src.getX(),src.getY(),src.getZ());
				corotation.setLongStartT(coordinate[0]);
				corotation.setLatStartT(coordinate[1]);
			}
			corotation.setRadialDistanceStart(ToolHelper.computeRadialDistance(src));
			corotation.setRadialDistStartXY(ToolHelper.computeRadialDistanceXY(src));
			// Must come after the radial distances. computeSunTime uses radialDistanceStart and
			// the longitude shift uses radialDistStartXY.
			computeSource(corotation);
		}

	}

	/**
	 * Set up start coordinates from the source coordinates when the start is the Sun
	 *
	 * @param corotation POJO model
	 */
	public void computeFromSource(Corotation corotation)
	{
		// Reverses the Sun branch of computeSource: start equals source plus Sun attitude, and the
		// time-T source equals the start.
		if(corotation.startIsSun())
		{
			corotation.setLongStartT(CoordConverter.normalizeLongitude(
					corotation.getSunAttitudeT()[0] + corotation
							.getLongSource()));
			corotation.setLatStartT(CoordConverter.normalizeLatitude(
					corotation.getSunAttitudeT()[1] + corotation
							.getLatSource()));
			corotation.setLongSourceT(corotation.getLongStartT());
			corotation.setLatSourceT(corotation.getLatStartT());
		}
	}

	/**
	 * Set up {@link Corotation#radialDistanceStart}, {@link Corotation#radialDistStartXY}
	 * and {@link #computeSource(Corotation)} from model fields
	 * @param corotation POJO model
	 * @param current Date to compute
	 */
	public void computeSource(Corotation corotation, Date current)
	{
		// Refreshes only the position and the radial distances; the start time and start
		// coordinates stay as they are.
		src = ServiceFactory.getPositionService().getPositionElement(startSource.get(), current);

		if (src != null)
		{
			corotation.setRadialDistanceStart(ToolHelper.computeRadialDistance(src));
			corotation.setRadialDistStartXY(ToolHelper.computeRadialDistanceXY(src));
			computeSource(corotation);
		}
	}

	/**
	 * Compute source it depends of {@link Corotation#startTime}
	 *
	 * @param corotation Corotation start time
	 */
	public void computeSource(Corotation corotation)
	{
		// Must run first, since the source coordinates depend on sunAttitudeT. Both branches read
		// src, so src must already hold a positioned element, as the two callers ensure after
		// their null check.
		computeSunTime(corotation);

		// Compute the coords of the source.
		if (corotation.startIsSun())
		{
			corotation.setLongSource(CoordConverter.normalizeLongitude(
					corotation.getLongStartT() - corotation
							.getSunAttitudeT()[0]));
			corotation.setLatSource(CoordConverter.normalizeLatitude(
					corotation.getLatStartT() - corotation
							.getSunAttitudeT()[1]));
			corotation.setLongSourceT(corotation.getLongStartT());
			corotation.setLatSourceT(corotation.getLatStartT());
		}
		else
		{
			double[] carr = CoordConverter.rectangularToCarrington(src.getX(),
					src.getY(),
					src.getZ(),
					corotation.getSunAttitudeT());

			// With a zero solar wind speed the division below yields Infinity, or NaN when the
			// distance is also zero.
			double rotFrequency = Math.toDegrees(ToolHelper.getRotationFrequency(corotation.getRotationPeriod()));

			// Longitude rotated by the Sun while the wind travels to the start point
			double deltaPhi = rotFrequency * corotation.getRadialDistStartXY() / corotation.getSpeedSolarWind();
			corotation.setLongSource(CoordConverter.normalizeLongitude(carr[0]+ deltaPhi));
			corotation.setLatSource(carr[1]);

			corotation.setLongSourceT(CoordConverter.normalizeLongitude(corotation.getLongStartT() + deltaPhi));
			corotation.setLatSourceT(CoordConverter.normalizeLatitude(corotation.getLatStartT()));

		}


	}

	/**
	 * Set up sun information to {@link Corotation#sunTime} and {@link Corotation#sunAttitudeT}
	 *
	 * @param corotation Corotation.startTime
	 */
	private void computeSunTime(Corotation corotation)
	{
		if (corotation.startIsSun())
		{
			// A Sun start has no travel time. The Sun time is the start time and the attitude
			// comes from src.
			corotation.setSunTime(corotation.getStartTime().getTime());
			corotation.setSunAttitudeT(src.getAttitude());
		}
		else
		{
			// The date at which the source receiving the signal from T left the
			// Sun
			double timeStamp = corotation.getStartTime().getTimeInMillis() / 1000.
					- corotation.getRadialDistanceStart() / corotation.getSpeedSolarWind();
			Date sd = new Date();
			// The cast applies before the multiplication, so the time is truncated to whole
			// seconds; 1000.7 s becomes 1000000 ms.
			sd.setTime((long) timeStamp * 1000);
			corotation.setSunTime(sd);
			Sun positioned = (Sun) ServiceFactory.getPositionService().getPositionElement(sun,
					corotation.getStartTime().getTime());

			// A null result keeps the previous sunAttitudeT.
			if (positioned != null)
			{
				sun = positioned;
				corotation.setSunAttitudeT(sun.getAttitude());
			}
		}
	}

	public StringProperty getStartTime()
	{
		return startTime;
	}
	public void setStartTime(String date)
	{
		startTime.set(date);
	}

	public StringProperty getSpeed()
	{
		return speed;
	}
	public void setSpeed(String value)
	{
		speed.set(value);
	}

	public StringProperty getDeltaSpeed()
	{
		return deltaSpeed;
	}
	public void setDeltaSpeed(String value)
	{
		deltaSpeed.set(value);
	}

	public StringProperty getLongStart()
	{
		return longStart;
	}

	public void setLongStart(String value)
	{
		longStart.set(value);
	}

	public ObjectProperty<SpaceElement> getStartSource()
	{
		return startSource;
	}

	public void setStartSource(SpaceElement startSource)
	{
		this.startSource.set(startSource);
	}

	public StringProperty getSpread()
	{
		return spread;
	}

	public void setSpread(String value)
	{
		spread.set(value);
	}

	public StringProperty getRotPeriod()
	{
		return rotPeriod;
	}
	public void setRotPeriod(String value)
	{
		rotPeriod.set(value);
	}
}
