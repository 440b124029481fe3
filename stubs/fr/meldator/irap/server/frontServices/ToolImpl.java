/*
 * Stand-in for the backend server: propagation tools. A CME front moves radially at its speed (or
 * by the request's drag model), a CIR corotates with the Sun along the Parker spiral, SEPs travel
 * along the spiral; the end element moves on the orbits of PositionImpl. The catalogues lay out
 * events in the requested window and compute one end per target the same way.
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.ITool;
import fr.meldator.irap.tool.corotation.CirCorotation;
import fr.meldator.irap.tool.corotation.CirEnd;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.corotation.CorotationCatalog;
import fr.meldator.irap.tool.corotation.CorotationEnd;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.tool.radial.CmeEnd;
import fr.meldator.irap.tool.radial.CmeRadial;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.radial.RadialCatalog;
import fr.meldator.irap.tool.radial.RadialEnd;
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.tool.sep.SepEnd;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import jakarta.jws.WebService;
import jakarta.xml.ws.WebServiceException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.function.DoubleUnaryOperator;

@WebService(endpointInterface = "fr.meldator.irap.tool.ITool", serviceName = "ToolImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class ToolImpl implements ITool {

	private static final String VERSION = "stand-in";

	private static final long HOUR = 3600000L;

	/*
	 * Web methods
	 */

	/**
	 * The CME leaves the Sun at the sun time towards longStartT (HAE) and reaches the end element
	 * when its front (from the solar surface) is at the element's distance.
	 */
	@Override
	public RadialEnd computeRadial(Radial radial, SpaceElement observer) {
		RadialEnd end = new RadialEnd();
		long sunTime = radial.getSunTime().getTimeInMillis();
		double speed = radial.getSpeedSolarWind();
		double longitude = value(radial.getLongStartT());
		DoubleUnaryOperator travel = distance -> distance / speed;
		if (radial.isDragModel()) {
			radial.computeDrag();
			// the drag model counts from the centre of the Sun
			travel = distance -> radial.getDragTime(distance + ToolHelper.getRadiusSun()) / 1000.0;
		}
		long time = arrival(observer, sunTime, travel);
		PositionImpl.locate(observer, time);
		end.setEndSource(observer);
		end.setEndTime(new Date(time));
		end.setLongCme(longitude);
		if (isSun(observer)) {
			end.setImpacted(true);
			end.setLongEnd(longitude);
			end.setLatEnd(value(radial.getLatStartT()));
			end.setLongSep(0.0);
			end.setLatSep(0.0);
			return end;
		}
		double[] spheric = spheric(observer);
		double distance = surfaceDistance(observer);
		end.setLongEnd(spheric[0]);
		end.setLatEnd(spheric[1]);
		end.setLongSep(CoordConverter.normalizeLatitude(spheric[0] - longitude));
		end.setLatSep(spheric[1] - value(radial.getLatStartT()));
		end.setDistEnd(distance);
		end.setImpacted(Math.abs(end.getLongSep()) <= radial.getExtentCME() / 2);
		// earliest and latest arrival (hours) for the speed plus or minus its error
		double error = value(radial.getSpeedError());
		end.setDvMin((distance / (speed + error) - distance / speed) / 3600);
		end.setDvMax((distance / Math.max(speed - error, 1) - distance / speed) / 3600);
		return end;
	}

	/**
	 * The CIR's source (Carrington longitude longSource) corotates with the Sun; the end element
	 * is reached when the Parker spiral through it starts at the source.
	 */
	@Override
	public CorotationEnd computeCorotation(Corotation corotation, SpaceElement observer) {
		CorotationEnd end = new CorotationEnd();
		long startTime = corotation.getStartTime().getTimeInMillis();
		double speed = corotation.getSpeedSolarWind();
		double period = corotation.getRotationPeriod();
		double[] attitude = corotation.getSunAttitudeT();
		end.setEndSource(observer);
		if (isSun(observer)) {
			PositionImpl.locate(observer, startTime);
			end.setEndTime(new Date(startTime));
			end.setLongEnd(value(corotation.getLongSourceT()));
			end.setLongEndSource(value(corotation.getLongSourceT()));
			end.setLongSep(0.0);
			return end;
		}
		long time = corotationArrival(observer, startTime, attitude, corotation.getLongSource(), speed, period);
		PositionImpl.locate(observer, time);
		double[] spheric = spheric(observer);
		double rate = rate(period);
		double footpoint = spheric[0] + rate * surfaceDistanceXY(observer) / speed;
		end.setEndTime(new Date(time));
		end.setLongEnd(spheric[0]);
		end.setLatEnd(spheric[1]);
		end.setLongEndSource(CoordConverter.normalizeLongitude(footpoint));
		end.setLongSep(CoordConverter.normalizeLatitude(footpoint - value(corotation.getLongSourceT())));
		end.setLatSep(spheric[1] - value(corotation.getLatStartT()));
		end.setDistEnd(surfaceDistance(observer));
		// inside the CIR when the element's heliographic latitude is within half the spread
		double latitude = spheric[1] - attitude[1];
		end.setImpacted(Math.abs(latitude - corotation.getLatSource()) <= corotation.getSpreadCIR() / 2);
		// arrival shifts (hours) for the speed error and for the spread of the CIR
		double error = value(corotation.getSpeedError());
		long fast = corotationArrival(observer, startTime, attitude, corotation.getLongSource(), speed + error, period);
		long slow = corotationArrival(observer, startTime, attitude, corotation.getLongSource(), Math.max(speed - error, 1),
				period);
		end.setDvMin((double) (Math.min(fast, slow) - time) / HOUR);
		end.setDvMax((double) (Math.max(fast, slow) - time) / HOUR);
		long before = corotationArrival(observer, startTime, attitude, corotation.getLongSource() + corotation.getSpreadCIR() / 2,
				speed, period);
		long after = corotationArrival(observer, startTime, attitude, corotation.getLongSource() - corotation.getSpreadCIR() / 2,
				speed, period);
		end.setDphiMin((double) (Math.min(before, after) - time) / HOUR);
		end.setDphiMax((double) (Math.max(before, after) - time) / HOUR);
		return end;
	}

	/**
	 * Particles injected at the sun time travel along the Parker spiral to the end element
	 * (ToolHelper's spiral length and propagation time); they reach it when its spiral footpoint
	 * is within half the spread of the source.
	 */
	@Override
	public SepEnd computeSep(Sep sep, SpaceElement observer) {
		SepEnd end = new SepEnd();
		long sunTime = sep.getSunTime().getTimeInMillis();
		double speed = sep.getSpeedSolarWind();
		double period = sep.getRotationPeriod();
		if (speed <= 0 || period <= 0) {
			throw new WebServiceException("Solar wind speed and rotation period must be positive");
		}
		end.setEndSource(observer);
		if (isSun(observer)) {
			PositionImpl.locate(observer, sunTime);
			end.setEndTime(new Date(sunTime));
			end.setImpacted(true);
			end.setLongEnd(value(sep.getLongSourceT()));
			end.setLongSep(0.0);
			return end;
		}
		long time = sunTime;
		double length = 0;
		double minutes = 0;
		for (int i = 0; i < 4; i++) {
			PositionImpl.locate(observer, time);
			length = spiralLength(sep, speed, observer);
			minutes = ToolHelper.computePropagationTime(sep.getParticleEnergy(), sep.getParticle(), length);
			time = sunTime + (long) (minutes * 60000);
		}
		double[] spheric = spheric(observer);
		double footpoint = spheric[0] + rate(period) * surfaceDistanceXY(observer) / speed;
		double separation = CoordConverter.normalizeLatitude(footpoint - value(sep.getLongSourceT()));
		end.setEndTime(new Date(time));
		end.setLength(length);
		end.setLongEnd(spheric[0]);
		end.setLatEnd(spheric[1]);
		end.setLongSep(separation);
		end.setLatSep(spheric[1] - value(sep.getLatSourceT()));
		end.setDeltaLong(separation);
		end.setDeltaTime(minutes);
		end.setDistEnd(surfaceDistance(observer));
		end.setImpacted(Math.abs(separation) <= sep.getSpreadCIR() / 2);
		// spiral lengths (AU) and arrival shifts (minutes) for the speed minus and plus its error
		double error = value(sep.getSpeedError());
		end.setDlMin(spiralLength(sep, Math.max(speed - error, 1), observer));
		end.setDlMax(spiralLength(sep, speed + error, observer));
		double first = ToolHelper.computePropagationTime(sep.getParticleEnergy(), sep.getParticle(), end.getDlMin());
		double second = ToolHelper.computePropagationTime(sep.getParticleEnergy(), sep.getParticle(), end.getDlMax());
		end.setDtMinL(Math.min(first, second) - minutes);
		end.setDtMaxL(Math.max(first, second) - minutes);
		return end;
	}

	/**
	 * One CME per day of the window (at least one), seen by the observer, with one end per target
	 * (every planet and probe when expansionModel is 0, else the one of that id).
	 */
	@Override
	public RadialCatalog getRadialCatalog(Date start, Date end, int expansionModel, CMEType cme, String observer,
			double maxDeadTime) {
		return radialCatalog(start, end, expansionModel, cme, observer, maxDeadTime, cme.ordinal());
	}

	@Override
	public RadialCatalog getLinkcatCatalog(Date startDate, Date endDate, CMEType cme, String observer,
			double maxDeadTime) {
		return radialCatalog(startDate, endDate, 0, cme, observer, maxDeadTime, 10 + cme.ordinal());
	}

	/**
	 * One CIR per week of the window (at least one), met in situ by the observer, with one end per
	 * target.
	 */
	@Override
	public CorotationCatalog getCorotationCatalog(Date start, Date end, int expansionModel, String observer,
			double maxDeadTime) {
		CorotationCatalog catalog = new CorotationCatalog();
		double period = PositionImpl.SIDEREAL_ROTATION;
		for (long time : spread(start, end, 7 * PositionImpl.DAY)) {
			double speed = 350 + 400 * StandInServer.random(time / 60000 + observer.hashCode());
			double[] position = observerPosition(observer, time);
			double[] attitude = PositionImpl.sunAttitude(time);
			double[] spheric = CoordConverter.toSpheric(position[0], position[1], position[2]);
			double distanceXY = Math.hypot(position[0], position[1]) - ToolHelper.getRadiusSun();
			double source = spheric[0] - attitude[0] + rate(period) * distanceXY / speed;
			double sourceLatitude = spheric[1] - attitude[1];
			CirCorotation cir = new CirCorotation();
			cir.setStartTime(calendar(time));
			cir.setSpeed(speed);
			cir.setLongitude(spheric[0]);
			cir.setSpread(maxDeadTime);
			for (SpaceElement target : PositionImpl.targets(time)) {
				if (expansionModel == 0 || target.getId() == expansionModel) {
					long arrival = corotationArrival(target, time, attitude, source, speed, period);
					PositionImpl.locate(target, arrival);
					double[] targetSpheric = spheric(target);
					CirEnd cirEnd = new CirEnd();
					cirEnd.setId(target.getId());
					cirEnd.setName(target.getName());
					cirEnd.setEndTime(arrival);
					cirEnd.setLongSep(CoordConverter.normalizeLongitude(targetSpheric[0] - spheric[0]));
					cirEnd.setDistEnd(CoordConverter.toAU(surfaceDistance(target)));
					double latitude = targetSpheric[1] - PositionImpl.sunAttitude(arrival)[1];
					cirEnd.setImpacted(Math.abs(latitude - sourceLatitude) <= maxDeadTime / 2);
					cir.getCirEnds().add(cirEnd);
				}
			}
			catalog.getCatalog().add(cir);
		}
		return catalog;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public Date getDate() {
		return new Date();
	}

	/*
	 * Helpers
	 */

	private static RadialCatalog radialCatalog(Date start, Date end, int targetId, CMEType cme, String observer,
			double extent, long seed) {
		RadialCatalog catalog = new RadialCatalog();
		for (long time : spread(start, end, PositionImpl.DAY)) {
			long draw = time / 60000 * 31 + observer.hashCode() * 7L + seed;
			double speed = 300 + 1200 * StandInServer.random(draw);
			// a CME launched towards the side of the Sun the observer sees
			double[] position = observerPosition(observer, time);
			double longitude = CoordConverter
					.normalizeLongitude(PositionImpl.longitude(position) + 180 * (StandInServer.random(draw + 1) - 0.5));
			CmeRadial cmeRadial = new CmeRadial();
			cmeRadial.setStartTime(calendar(time));
			cmeRadial.setSpeed(speed);
			cmeRadial.setLongitude(longitude);
			cmeRadial.setLatitude(60 * (StandInServer.random(draw + 2) - 0.5));
			cmeRadial.setExtent(extent);
			for (SpaceElement target : PositionImpl.targets(time)) {
				if (targetId == 0 || target.getId() == targetId) {
					long arrival = arrival(target, time, distance -> distance / speed);
					PositionImpl.locate(target, arrival);
					CmeEnd cmeEnd = new CmeEnd();
					cmeEnd.setId(target.getId());
					cmeEnd.setName(target.getName());
					cmeEnd.setEndTime(arrival);
					cmeEnd.setLongSep(CoordConverter.normalizeLongitude(spheric(target)[0] - longitude));
					cmeEnd.setDistEnd(CoordConverter.toAU(surfaceDistance(target)));
					cmeEnd.setImpacted(ToolHelper.isInsideCME(cmeEnd.getLongSep(), extent / 2));
					cmeRadial.getCmeEnds().add(cmeEnd);
				}
			}
			catalog.getCatalog().add(cmeRadial);
		}
		return catalog;
	}

	/**
	 * Time (ms) a front leaving the Sun at sunTime reaches the element, travel giving the time (s)
	 * to cover a distance from the solar surface (km).
	 */
	private static long arrival(SpaceElement element, long sunTime, DoubleUnaryOperator travel) {
		long time = sunTime;
		if (!isSun(element)) {
			for (int i = 0; i < 8; i++) {
				double[] position = PositionImpl.position(element, time);
				double distance = Math.max(PositionImpl.length(position) - ToolHelper.getRadiusSun(), 0);
				time = sunTime + (long) (travel.applyAsDouble(distance) * 1000);
			}
		}
		return time;
	}

	/**
	 * First time (ms) after startTime at which the spiral through the element starts at the
	 * Carrington longitude source; the Sun turns from attitude (at startTime) in period days.
	 */
	private static long corotationArrival(SpaceElement element, long startTime, double[] attitude, double source,
			double speed, double period) {
		long best = startTime;
		double bestOffset = 360;
		double previous = corotationOffset(element, startTime, startTime, attitude, source, speed, period);
		for (long time = startTime + HOUR; time <= startTime + (long) (2 * period * PositionImpl.DAY); time += HOUR) {
			double offset = corotationOffset(element, time, startTime, attitude, source, speed, period);
			if (Math.signum(offset) != Math.signum(previous) && Math.abs(offset - previous) < 90) {
				// the spiral crossed the element during this hour
				long low = time - HOUR;
				long high = time;
				for (int i = 0; i < 20; i++) {
					long middle = (low + high) / 2;
					double middleOffset = corotationOffset(element, middle, startTime, attitude, source, speed, period);
					if (Math.signum(middleOffset) == Math.signum(previous)) {
						low = middle;
					} else {
						high = middle;
					}
				}
				return high;
			}
			if (Math.abs(offset) < bestOffset) {
				bestOffset = Math.abs(offset);
				best = time;
			}
			previous = offset;
		}
		return best;
	}

	/**
	 * Carrington longitude (deg, -180..180) of the element's spiral footpoint minus source.
	 */
	private static double corotationOffset(SpaceElement element, long time, long startTime, double[] attitude,
			double source, double speed, double period) {
		double[] position = PositionImpl.position(element, time);
		double rate = rate(period);
		double distanceXY = Math.hypot(position[0], position[1]) - ToolHelper.getRadiusSun();
		double footpoint = PositionImpl.longitude(position) - attitude[0] - rate * (time - startTime) / 1000.0;
		return CoordConverter.normalizeLatitude(footpoint + rate * distanceXY / speed - source);
	}

	private static double spiralLength(Sep sep, double speed, SpaceElement element) {
		return ToolHelper.computeSpiralLength(speed, CoordConverter.toAU(element.getPosition().length()),
				sep.getRotationPeriod());
	}

	/**
	 * Sun's rotation rate (deg/s) for a period in days.
	 */
	private static double rate(double period) {
		return Math.toDegrees(ToolHelper.getRotationFrequency(period));
	}

	/**
	 * Evenly spread times (ms) inside the window, one per interval, at least one.
	 */
	private static long[] spread(Date start, Date end, long interval) {
		long width = Math.max(end.getTime() - start.getTime(), 0);
		int count = (int) (width / interval) + 1;
		long[] times = new long[count];
		for (int i = 0; i < count; i++) {
			times[i] = start.getTime() + width * (2 * i + 1) / (2 * count);
		}
		return times;
	}

	private static double[] observerPosition(String observer, long time) {
		double[] position = PositionImpl.position(observer, time);
		return position == null ? PositionImpl.position("EARTH", time) : position;
	}

	private static Calendar calendar(long time) {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(time);
		return calendar;
	}

	private static boolean isSun(SpaceElement element) {
		return element instanceof Sun || element.getId() == 10;
	}

	private static double[] spheric(SpaceElement element) {
		return CoordConverter.toSpheric(element.getX(), element.getY(), element.getZ());
	}

	private static double surfaceDistance(SpaceElement element) {
		return Math.max(element.getPosition().length() - ToolHelper.getRadiusSun(), 0);
	}

	private static double surfaceDistanceXY(SpaceElement element) {
		return Math.hypot(element.getX(), element.getY()) - ToolHelper.getRadiusSun();
	}

	private static double value(Double value) {
		return value == null ? 0 : value;
	}
}
