/*
 * Stand-in for the backend server: solar wind speed and in-situ catalogue ranges. The speed at a
 * station is that of the solar wind source its Parker spiral connects to: two fast streams fixed
 * on the rotating Sun between slow wind. Catalogue events are laid out from the dates.
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.utils.ToolHelper;
import fr.meldator.irap.vplot.DateRange;
import fr.meldator.irap.vplot.DateRangeWrapper;
import fr.meldator.irap.vplot.IVPlot;
import fr.meldator.irap.vplot.SolarSpeed;
import fr.meldator.irap.vplot.SolarSpeedWrapper;

import jakarta.jws.WebService;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@WebService(endpointInterface = "fr.meldator.irap.vplot.IVPlot", serviceName = "VPlotImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class VPlotImpl implements IVPlot {

	/**
	 * Stations that are not named after a body: the body they fly with and the years they
	 * measured the solar wind (null: still running)
	 */
	private static final String[][] STATIONS = { { "OMNI", "EARTH", "1963-11-27", null },
			{ "MEX", "MARS", "2004-01-01", null }, { "VEX", "VENUS", "2006-04-11", "2014-11-28" },
			{ "MESSENGER", "MERCURY", "2011-03-18", "2015-04-30" }, { "STEREO-B", "STEREO-B", "2006-10-26", "2014-10-01" } };

	/**
	 * In-situ catalogues start with the STEREO mission
	 */
	private static final long CATALOG_START = Instant.parse("2007-01-01T00:00:00Z").toEpochMilli();

	/**
	 * Speed samples between the two dates, one per minute or more, for the body the station
	 * flies with (an unknown station near the Earth).
	 */
	@Override
	public SolarSpeedWrapper fetchSolarSpeeds(Date start, Date end, String station) {
		SolarSpeedWrapper wrapper = new SolarSpeedWrapper();
		long[] window = window(station, start.getTime(), end.getTime());
		int sampling = (int) Math.max((end.getTime() - start.getTime()) / 1000 / 1000 / 60, 1) * 60;
		wrapper.setSampling(sampling);
		long first = (window[0] + sampling * 1000L - 1) / (sampling * 1000L) * (sampling * 1000L);
		for (long time = first; time <= window[1]; time += sampling * 1000L) {
			Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(time);
			SolarSpeed speed = new SolarSpeed();
			speed.setEventTime(calendar);
			speed.setSpeed((float) speed(body(station), time));
			wrapper.getSolarSpeeds().add(speed);
		}
		return wrapper;
	}

	/**
	 * Event ranges of a catalogue seen by the station inside the window: one event per mean
	 * interval of the catalogue, lasting its mean duration.
	 */
	@Override
	public DateRangeWrapper fetchDateRanges(Date start, Date end, String windowString, String instrument,
			String outputType) {
		DateRangeWrapper wrapper = new DateRangeWrapper();
		long[] window = window(instrument, Math.max(start.getTime(), CATALOG_START),
				Math.min(end.getTime(), System.currentTimeMillis()));
		double[] days;
		switch (windowString) {
		case "CME":
			days = new double[] { 40, 0.8 };
			break;
		case "CIR":
			days = new double[] { PositionImpl.SYNODIC_ROTATION, 1.5 };
			break;
		case "SEP":
			days = new double[] { 90, 2 };
			break;
		default:
			days = new double[] { 30, 0.05 };
			break;
		}
		long seed = (windowString + instrument + outputType).hashCode();
		for (long time : StandInServer.eventTimes(window[0], window[1], (long) (days[0] * PositionImpl.DAY), seed)) {
			long rangeEnd = time + (long) (days[1] * PositionImpl.DAY * (0.5 + StandInServer.random(seed + time)));
			if (rangeEnd <= window[1]) {
				DateRange range = new DateRange();
				range.setStartTime(new Date(time));
				range.setEndTime(new Date(rangeEnd));
				wrapper.getDateRanges().add(range);
			}
		}
		return wrapper;
	}

	/**
	 * Solar wind speed (km/s) at a body at a time (ms).
	 */
	static double speed(String body, long time) {
		double[] position = PositionImpl.position(body, time);
		double[] attitude = PositionImpl.sunAttitude(time);
		double rate = Math.toDegrees(ToolHelper.getRotationFrequency(PositionImpl.SIDEREAL_ROTATION));
		// Carrington longitude of the source, along a spiral of 400 km/s wind
		double source = PositionImpl.longitude(position) - attitude[0]
				+ rate * (Math.hypot(position[0], position[1]) - ToolHelper.getRadiusSun()) / 400;
		// the fast streams drift slowly from one rotation to the next
		double stream = 60 + 3 * (time - PositionImpl.J2000) / (PositionImpl.SYNODIC_ROTATION * PositionImpl.DAY);
		double fast = Math.pow(Math.max(Math.cos(Math.toRadians(source - stream)), 0), 6)
				+ 0.7 * Math.pow(Math.max(Math.cos(Math.toRadians(source - stream - 180)), 0), 6);
		return 350 + 350 * fast + 20 * Math.sin(2 * Math.PI * time / (5 * 3600000.0));
	}

	/**
	 * Name of the body a station flies with.
	 */
	private static String body(String station) {
		for (String[] known : STATIONS) {
			if (known[0].equals(station)) {
				return known[1];
			}
		}
		return PositionImpl.position(station, 0) == null ? "EARTH" : station;
	}

	/**
	 * The part of [start, end] (ms) the station measured.
	 */
	private static long[] window(String station, long start, long end) {
		for (String[] known : STATIONS) {
			if (known[0].equals(station)) {
				long from = Instant.parse(known[2] + "T00:00:00Z").toEpochMilli();
				long to = known[3] == null ? Long.MAX_VALUE : Instant.parse(known[3] + "T00:00:00Z").toEpochMilli();
				return new long[] { Math.max(start, from), Math.min(end, to) };
			}
		}
		return new long[] { start, end };
	}
}
