/*
 * Stand-in for the backend server: J-map service.
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.fit.Fit;
import fr.meldator.irap.map.IJMap;
import fr.meldator.irap.map.JMap;
import fr.meldator.irap.map.JMapHeader;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.utils.CoordConverter;

import jakarta.jws.WebService;
import jakarta.xml.ws.WebServiceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the backend server's J-map service (not the real server). A J-map is drawn for the
 * observer over [startDate, endDate]: the tracks of the CMEs and CIRs that {@link FitImpl}
 * catalogues for that observer, seen from the observer's distance to the Sun, over a sky
 * background. "REAL" maps are noisy, "ENLIL" (model) maps are smooth. getJMap gives the full
 * resolution, getDefaultJMap a coarser map.
 */
@WebService(endpointInterface = "fr.meldator.irap.map.IJMap", serviceName = "JMapImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class JMapImpl implements IJMap {

	private static final double DAY_MS = 86400000.0;

	@Override
	public JMap getJMap(Probe probe, String instrument, Date startDate, Date endDate) {
		return computeJMap(probe, instrument, startDate, endDate, 600, 300);
	}

	@Override
	public JMap getDefaultJMap(Probe probe, String instrument, Date startDate, Date endDate) {
		return computeJMap(probe, instrument, startDate, endDate, 300, 150);
	}

	/**
	 * Columns run linearly in time from startDate, rows linearly in elongation from the maximum
	 * (row 0) to the minimum of the observer's field of view.
	 */
	private static JMap computeJMap(Probe probe, String instrument, Date startDate, Date endDate, int width,
			int height) {
		boolean model = instrument.equals("ENLIL");
		if (!model && !instrument.equals("REAL")) {
			throw new WebServiceException("No J-map of type " + instrument);
		}
		double[] field = getFieldOfView(probe.getName());
		double distance = probe.getPosition().length() > 0 ? probe.getPosition().length() : CoordConverter.toKm(1.0);

		JMapHeader header = new JMapHeader();
		header.setStartDate(startDate);
		header.setEndDate(endDate);
		header.setMinElongation(field[0]);
		header.setMaxElongation(field[1]);
		header.setPositionAngle(Probe.isBackward(probe.getName(), startDate) ? 270 : 90);
		header.setWidth(width);
		header.setHeight(height);

		// Events launched up to 10 days (CMEs) or 20 days (CIRs) before the map may still be in view
		List<Fit> cmes = FitImpl.getEvents(new Date(startDate.getTime() - (long) (10 * DAY_MS)), endDate,
				probe.getName(), false);
		List<Fit> cirs = FitImpl.getEvents(new Date(startDate.getTime() - (long) (20 * DAY_MS)), endDate,
				probe.getName(), true);
		Random random = new Random(probe.getName().hashCode() ^ startDate.getTime());
		byte[] data = new byte[width * height];
		for (int col = 0; col < width; col++) {
			long time = startDate.getTime() + (endDate.getTime() - startDate.getTime()) * col / width;
			List<double[]> fronts = new ArrayList<>();
			addFronts(fronts, cmes, time, distance, 90);
			addFronts(fronts, cirs, time, distance, 40);
			for (int row = 0; row < height; row++) {
				double elongation = field[1] - (field[1] - field[0]) * row / (height - 1);
				double value;
				if (model) {
					value = 30 + 120 * Math.exp(-(elongation - field[0]) / ((field[1] - field[0]) / 3));
				} else {
					value = 100 + 8 * random.nextGaussian();
				}
				for (double[] front : fronts) {
					double spread = 0.5 + 0.02 * front[0];
					value += front[1] * Math.exp(-Math.pow(elongation - front[0], 2) / (2 * spread * spread));
				}
				data[col + row * width] = (byte) Math.max(0, Math.min(255, (int) value));
			}
		}
		JMap jMap = new JMap(header);
		jMap.dataCompressed = data;
		return jMap;
	}

	/**
	 * Adds {elongation, brightness} of the fronts of the events launched before time, until they
	 * are twice as far from the Sun as the observer; brightness fades with elongation.
	 */
	private static void addFronts(List<double[]> fronts, List<Fit> events, long time, double distance,
			double brightness) {
		for (Fit event : events) {
			double seconds = (time - event.getSunTime().getTimeInMillis()) / 1000.0;
			if (seconds > 0 && event.getSpeed() * seconds < 2 * distance) {
				double elongation = FitImpl.elongation(distance, event.getSpeed() * seconds, event.getBeta());
				fronts.add(new double[] { elongation, brightness / (1 + elongation / 30) });
			}
		}
	}

	/**
	 * @return the elongation range (deg) of the heliospheric imager of the observer
	 */
	private static double[] getFieldOfView(String observer) {
		switch (observer) {
			case "SOHO":
				return new double[] { 1, 8 };
			case "SOLO":
				return new double[] { 5, 45 };
			case "PSP":
				return new double[] { 13, 108 };
			default:
				return new double[] { 4, 88 };
		}
	}
}
