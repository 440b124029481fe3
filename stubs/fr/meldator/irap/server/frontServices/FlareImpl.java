/*
 * Stand-in for the backend server: flares and their X-ray/EUV flux. Flares are laid out from the
 * dates (at most one per two hours, class and place drawn from the time); the flux is a
 * background following the solar cycle plus the light curves of those flares.
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.flare.FlareFlux;
import fr.meldator.irap.flare.FlareFluxWrapper;
import fr.meldator.irap.flare.FlareWrapper;
import fr.meldator.irap.flare.IFlare;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.utils.CoordConverter;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@WebService(endpointInterface = "fr.meldator.irap.flare.IFlare", serviceName = "FlareImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class FlareImpl implements IFlare {

	private static final long SLOT = 2 * 3600000L;
	/**
	 * A solar cycle minimum (December 2008) and the cycle length (ms)
	 */
	private static final long CYCLE_MINIMUM = 1228089600000L;
	private static final double CYCLE = 11 * 365.25 * PositionImpl.DAY;

	@Override
	public FlareWrapper fetchFlares(Date startDate, Date stopDate) {
		return new FlareWrapper(flares(startDate.getTime(), stopDate.getTime()));
	}

	/**
	 * The flares a CME could come from: class C and above (M and above for fixed-point CMEs), on
	 * the half of the Sun the observer sees.
	 */
	@Override
	public FlareWrapper fetchLinkcatFlares(Date startDate, Date endDate, CMEType cmeType, String observer) {
		Flare.FlareType lowest = cmeType == CMEType.FIXED_POINT ? Flare.FlareType.M : Flare.FlareType.C;
		List<Flare> flares = new ArrayList<>();
		for (Flare flare : flares(startDate.getTime(), endDate.getTime())) {
			long time = flare.getEventTime().getTime();
			double[] position = PositionImpl.position(observer, time);
			double offset = position == null ? 0
					: PositionImpl.longitude(position) - PositionImpl.longitude(PositionImpl.position("EARTH", time));
			if (flare.getCategory().compareTo(lowest) >= 0
					&& Math.abs(CoordConverter.normalizeLatitude(flare.getRelativeLongitude() - offset)) <= 90) {
				flares.add(flare);
			}
		}
		return new FlareWrapper(flares);
	}

	/**
	 * Flux of one measure (W/m2) over the window, sampled every minute or more.
	 */
	@Override
	public FlareFluxWrapper getFlux(String spacecraft, String instrument, Date startDate, Date endDate) {
		// background, gain on the flare intensity, rise and decay times (minutes) of the measure
		double[] measure;
		switch (instrument) {
		case "GOES_XRAYS_0.05_0.40":
			measure = new double[] { 1e-9, 0.1, 4, 8 };
			break;
		case "HARD_XRAYS":
			measure = new double[] { 1e-9, 0.01, 1, 3 };
			break;
		case "GAMMA":
			measure = new double[] { 1e-6, 100, 1, 2 };
			break;
		case "EUV":
			measure = new double[] { 1e-5, 0.5, 10, 40 };
			break;
		default:
			measure = new double[] { 1e-7, 1, 6, 15 };
			break;
		}
		long start = startDate.getTime();
		long end = endDate.getTime();
		long step = Math.max((end - start) / 1500 / 60000, 1) * 60000;
		List<Flare> flares = flares(start - PositionImpl.DAY, end);
		FlareFluxWrapper wrapper = new FlareFluxWrapper();
		for (long time = start; time <= end; time += step) {
			double cycle = Math.sin(Math.PI * (time - CYCLE_MINIMUM) / CYCLE);
			double flux = measure[0] * (1 + 9 * cycle * cycle);
			for (Flare flare : flares) {
				double minutes = (time - flare.getEventTime().getTime()) / 60000.0;
				double profile = minutes < 0 ? Math.exp(-minutes * minutes / (2 * measure[2] * measure[2]))
						: Math.exp(-minutes / measure[3]);
				flux += measure[1] * flare.getRealIntensity() * profile;
			}
			Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(time);
			FlareFlux flareFlux = new FlareFlux();
			flareFlux.setEventTime(calendar);
			flareFlux.setFlux((float) flux);
			wrapper.getFlares().add(flareFlux);
		}
		return wrapper;
	}

	/**
	 * Flares between two times (ms), time-sorted: at most one per two-hour slot, its time, class,
	 * intensity and place drawn from the slot.
	 */
	static List<Flare> flares(long start, long end) {
		List<Flare> flares = new ArrayList<>();
		for (long slot = Math.floorDiv(start, SLOT); slot <= Math.floorDiv(end, SLOT); slot++) {
			long time = slot * SLOT + (long) (StandInServer.random(slot * 8 + 1) * SLOT);
			if (StandInServer.random(slot * 8) > 0.4 || time < start || time > end) {
				continue;
			}
			double draw = StandInServer.random(slot * 8 + 2);
			Flare flare = new Flare();
			flare.setEventTime(new Date(time));
			flare.setDayDate(new Date(Math.floorDiv(time, PositionImpl.DAY) * PositionImpl.DAY));
			flare.setCategory(draw < 0.005 ? Flare.FlareType.X
					: draw < 0.05 ? Flare.FlareType.M
							: draw < 0.35 ? Flare.FlareType.C : draw < 0.9 ? Flare.FlareType.B : Flare.FlareType.A);
			flare.setIntensity((float) (1 + Math.floor(90 * StandInServer.random(slot * 8 + 3)) / 10));
			flare.setRelativeLongitude(180 * (StandInServer.random(slot * 8 + 4) - 0.5));
			flare.setLatitude(70 * (StandInServer.random(slot * 8 + 5) - 0.5));
			// active regions are numbered about one every 2.2 days since number 8800 in 2000
			flare.setNumberNOAA(8800 + (int) ((time - PositionImpl.J2000) / (2.2 * PositionImpl.DAY)));
			flares.add(flare);
		}
		return flares;
	}
}
