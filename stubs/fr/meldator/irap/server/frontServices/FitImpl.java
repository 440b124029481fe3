/*
 * Stand-in for the backend server: fit catalogue service.
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.fit.Fit;
import fr.meldator.irap.fit.FitCatalog;
import fr.meldator.irap.fit.FitImages;
import fr.meldator.irap.fit.IFit;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.utils.CoordConverter;

import jakarta.jws.WebService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * Stand-in for the backend server's fit catalogue service (not the real server). Each observer
 * sees one CME launched in every 2-day slot and one CIR in every 9.09-day slot (a third of a
 * rotation), with launch time, speed, angle beta and position angles drawn from the slot and the
 * observer; {@link JMapImpl} draws the same events. Fits follow the fixed-phi model.
 */
@WebService(endpointInterface = "fr.meldator.irap.fit.IFit", serviceName = "FitImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class FitImpl implements IFit {

	private static final double DAY_MS = 86400000.0;
	static final double CME_PERIOD_DAYS = 2.0;
	static final double CIR_PERIOD_DAYS = PositionImpl.SYNODIC_ROTATION / 3;

	@Override
	public FitCatalog fetchFitsCME(Date startTime, Date stopTime, boolean toI, CMEType type, String instrument) {
		FitCatalog catalog = new FitCatalog();
		for (Fit fit : getEvents(startTime, stopTime, instrument, false)) {
			// The linked catalogue keeps the CMEs that were followed to an in-situ arrival (id parity)
			if (toI && fit.getId() % 2 != 0) {
				continue;
			}
			// A self-similar expansion front of the same CME fits a smaller beta and speed
			if (type == CMEType.SSE) {
				fit.setBeta(fit.getBeta() * 0.9);
				fit.setSpeed(fit.getSpeed() * 0.92);
			}
			catalog.getFits().add(fit);
		}
		return catalog;
	}

	@Override
	public FitCatalog fetchFitsCIR(Date startTime, Date stopTime, String spacecraft) {
		return new FitCatalog(getEvents(startTime, stopTime, spacecraft, true));
	}

	@Override
	public FitImages fetchImagesCME(Date date, String instrument) {
		return drawImages(getNearestEvent(date, instrument, false), instrument, "CME");
	}

	@Override
	public FitImages fetchImagesCIR(Date date, String spacecraft) {
		return drawImages(getNearestEvent(date, spacecraft, true), spacecraft, "CIR");
	}

	/**
	 * Events launched between start and stop, by launch time.
	 */
	static List<Fit> getEvents(Date start, Date stop, String observer, boolean cir) {
		double period = (cir ? CIR_PERIOD_DAYS : CME_PERIOD_DAYS) * DAY_MS;
		List<Fit> fits = new ArrayList<>();
		for (long slot = (long) Math.floor(start.getTime() / period); slot <= stop.getTime() / period; slot++) {
			Random random = new Random(observer.hashCode() * 31L + slot * 2 + (cir ? 1 : 0));
			long time = (long) ((slot + random.nextDouble()) * period);
			double speed = cir ? 300 + 400 * random.nextDouble() : 300 + 1200 * random.nextDouble();
			double beta = 20 + 120 * random.nextDouble();
			double centralPa = 60 + 60 * random.nextDouble();
			double halfWidth = 15 + 30 * random.nextDouble();
			if (time < start.getTime() || time > stop.getTime()) {
				continue;
			}
			GregorianCalendar sunTime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			sunTime.setTimeInMillis(time);
			Fit fit = new Fit();
			fit.setId(slot);
			fit.setSunTime(sunTime);
			fit.setSpeed(speed);
			fit.setSpeedError(0.05 * speed);
			fit.setBeta(beta);
			fit.setBetaError(2 + halfWidth / 10);
			// Position angles on the east limb, mirrored for an observer looking west
			boolean west = Probe.isBackward(observer, sunTime.getTime());
			fit.setCentralPa(west ? 360 - centralPa : centralPa);
			fit.setNorthPa(west ? 360 - centralPa + halfWidth : centralPa - halfWidth);
			fit.setSouthPa(west ? 360 - centralPa - halfWidth : centralPa + halfWidth);
			fits.add(fit);
		}
		return fits;
	}

	/**
	 * Fixed-phi elongation (deg) of a front at travelled km from the Sun, at angle beta (deg) from
	 * the observer, the observer being at distance km from the Sun.
	 */
	static double elongation(double distance, double travelled, double beta) {
		double angle = Math.toRadians(beta);
		return Math.toDegrees(Math.atan2(travelled * Math.sin(angle), distance - travelled * Math.cos(angle)));
	}

	private static Fit getNearestEvent(Date date, String observer, boolean cir) {
		long period = (long) ((cir ? CIR_PERIOD_DAYS : CME_PERIOD_DAYS) * DAY_MS);
		Fit nearest = null;
		for (Fit fit : getEvents(new Date(date.getTime() - period), new Date(date.getTime() + period), observer, cir)) {
			if (nearest == null || Math.abs(fit.getSunTime().getTimeInMillis() - date.getTime()) < Math
					.abs(nearest.getSunTime().getTimeInMillis() - date.getTime())) {
				nearest = fit;
			}
		}
		return nearest;
	}

	/**
	 * Fit plot (elongation against time: measured points and fitted curve) and fit error plot (rms
	 * of the curve of each beta and speed against the points), for an observer at 1 AU.
	 */
	private static FitImages drawImages(Fit fit, String observer, String kind) {
		double distance = CoordConverter.toKm(1.0);
		// Measured points every 2 hours until 60 deg, scattered by 0.3 deg
		Random random = new Random(fit.getId() * 31 + observer.hashCode());
		List<double[]> points = new ArrayList<>();
		for (double hours = 2; points.size() < 60; hours += 2) {
			double value = elongation(distance, fit.getSpeed() * hours * 3600, fit.getBeta());
			if (value > 60) {
				break;
			}
			points.add(new double[] { hours, value + 0.3 * random.nextGaussian() });
		}
		double maxHours = points.get(points.size() - 1)[0] + 2;

		BufferedImage fitPlot = new BufferedImage(540, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = createGraphics(fitPlot);
		int left = 60, top = 40, width = 450, height = 310;
		drawAxes(graphics, left, top, width, height,
				String.format("hours 0 - %.0f from %s", maxHours, fit.getSunTime().getTime()),
				"elongation (deg) 0 - 70",
				String.format("%s %s fit: V=%.0f km/s beta=%.1f deg", observer, kind, fit.getSpeed(), fit.getBeta()));
		graphics.setColor(Color.BLUE);
		for (double[] point : points) {
			int x = left + (int) (point[0] / maxHours * width);
			int y = top + height - (int) (point[1] / 70 * height);
			graphics.fillOval(x - 3, y - 3, 6, 6);
		}
		graphics.setColor(Color.RED);
		graphics.setStroke(new BasicStroke(2));
		int lastX = left, lastY = top + height;
		for (int x = 1; x <= width; x++) {
			double value = elongation(distance, fit.getSpeed() * (maxHours * x / width) * 3600, fit.getBeta());
			int y = top + height - (int) (Math.min(value, 70) / 70 * height);
			graphics.drawLine(lastX, lastY, left + x, y);
			lastX = left + x;
			lastY = y;
		}
		graphics.dispose();

		BufferedImage errorPlot = new BufferedImage(680, 510, BufferedImage.TYPE_INT_RGB);
		graphics = createGraphics(errorPlot);
		width = 580;
		height = 420;
		drawAxes(graphics, left, top, width, height, "beta (deg) 0 - 180", "speed (km/s) 100 - 2000",
				String.format("%s %s fit error (log rms, deg)", observer, kind));
		int cell = 5;
		for (int i = 0; i < width / cell; i++) {
			double beta = 180.0 * (i + 0.5) * cell / width;
			for (int j = 0; j < height / cell; j++) {
				double speed = 2000 - 1900.0 * (j + 0.5) * cell / height;
				double sum = 0;
				for (double[] point : points) {
					sum += Math.pow(elongation(distance, speed * point[0] * 3600, beta) - point[1], 2);
				}
				double level = Math.log10(Math.sqrt(sum / points.size()) + 0.1) / 2;
				graphics.setColor(Color.getHSBColor((float) (0.7 * Math.min(1, Math.max(0, 1 - level))), 1f, 1f));
				graphics.fillRect(left + i * cell, top + j * cell, cell, cell);
			}
		}
		graphics.setColor(Color.BLACK);
		int x = left + (int) (fit.getBeta() / 180 * width);
		int y = top + (int) ((2000 - fit.getSpeed()) / 1900 * height);
		graphics.drawLine(x - 8, y, x + 8, y);
		graphics.drawLine(x, y - 8, x, y + 8);
		graphics.dispose();
		return new FitImages(fitPlot, errorPlot);
	}

	private static Graphics2D createGraphics(BufferedImage image) {
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		return graphics;
	}

	private static void drawAxes(Graphics2D graphics, int left, int top, int width, int height, String xLabel,
			String yLabel, String title) {
		graphics.setColor(Color.BLACK);
		graphics.drawRect(left, top, width, height);
		graphics.drawString(title, left, top - 15);
		graphics.drawString(xLabel, left, top + height + 25);
		graphics.drawString(yLabel, 5, top - 3);
	}
}
