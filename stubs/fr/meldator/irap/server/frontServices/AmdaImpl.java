/*
 * Stand-in for the AMDA web service.
 */
package fr.meldator.irap.server.frontServices;

import velriria.impex.v0.EmptyAlive;
import velriria.impex.v0.EmptyElement;
import velriria.impex.v0.EnumCoordinateSystemName;
import velriria.impex.v0.EnumMission;
import velriria.impex.v0.EnumSpacecraft;
import velriria.impex.v0.GetObsDataTreeResponse;
import velriria.impex.v0.MethodsAMDA;
import velriria.impex.v0.ParameterList;
import velriria.impex.v0.WorkSpace;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;
import jakarta.xml.ws.Holder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the AMDA web service (not the real AMDA server). getPlot draws a plot of the
 * mission's solar wind (field magnitude and speed, from a simple model of the time) over the asked
 * time range as a PNG served by this server. Plots of up to 10 days are answered "done" at once;
 * longer ones are drawn in the background and answered "in_progress" with an id that getStatus
 * resolves. The stand-in holds no time tables, parameters or data sets.
 */
@WebService(endpointInterface = "velriria.impex.v0.MethodsAMDA", serviceName = "Methods_AMDA",
		portName = "Methods_AMDAPort", targetNamespace = "http://cdpp-irap/IMPEX/v0.1")
public class AmdaImpl implements MethodsAMDA {

	private static final long DAY_MS = 86400000L;
	private static final long DIRECT_PLOT_MS = 10 * DAY_MS;
	private static final String UNAVAILABLE = "not available";

	/**
	 * Plots by request id, as PNG bytes
	 */
	private final Map<String, Future<byte[]>> plots = new ConcurrentHashMap<>();
	private final ExecutorService plotter = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "amda-plotter");
		thread.setDaemon(true);
		return thread;
	});
	private final AtomicInteger requestCount = new AtomicInteger();
	private final String plotUrl;

	public AmdaImpl(String plotUrl) {
		this.plotUrl = plotUrl;
	}

	/**
	 * Publishes under /amda: the service at /amda/Methods_AMDA, its WSDL also at
	 * /amda/wsdl/Methods_AMDA.wsdl (where the client reads it) and the plots at /amda/plot/.
	 */
	public static void publish(HttpServer server) {
		String url = "http://localhost:" + server.getAddress().getPort() + "/amda/";
		AmdaImpl amda = new AmdaImpl(url + "plot/");
		Endpoint.create(amda).publish(server.createContext("/amda/Methods_AMDA"));
		server.createContext("/amda/wsdl/Methods_AMDA.wsdl", exchange -> {
			exchange.getResponseHeaders().add("Location", url + "Methods_AMDA?wsdl");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.createContext("/amda/plot/", amda::sendPlot);
	}

	private void sendPlot(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/amda/plot/".length());
		Future<byte[]> plot = plots.get(name.replace(".png", ""));
		byte[] image = null;
		try {
			image = plot != null && plot.isDone() ? plot.get() : null;
		} catch (Exception e) {
			image = null;
		}
		if (image == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, image.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(image);
			}
		}
		exchange.close();
	}

	@Override
	public void getPlot(String startTime, String stopTime, EnumMission missionID, String userID, String password,
			Holder<Boolean> success, Holder<String> status, Holder<String> id, Holder<String> plotFileURL) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		Date start;
		Date stop;
		try {
			start = format.parse(startTime);
			stop = format.parse(stopTime);
		} catch (ParseException e) {
			start = null;
			stop = null;
		}
		if (start == null || !stop.after(start)) {
			success.value = false;
			status.value = "error: bad time range " + startTime + " - " + stopTime;
			id.value = "";
			plotFileURL.value = "";
			return;
		}
		final Date from = start;
		final Date to = stop;
		id.value = missionID.value() + "_" + requestCount.incrementAndGet();
		success.value = true;
		if (stop.getTime() - start.getTime() <= DIRECT_PLOT_MS) {
			plots.put(id.value, CompletableFuture.completedFuture(drawPlot(missionID, from, to)));
			status.value = "done";
			plotFileURL.value = plotUrl + id.value + ".png";
		} else {
			plots.put(id.value, plotter.submit(() -> drawPlot(missionID, from, to)));
			status.value = "in_progress";
			plotFileURL.value = "";
		}
	}

	@Override
	public void getStatus(String id, Holder<Boolean> success, Holder<List<String>> dataFileURLs,
			Holder<String> plotURL, Holder<String> status) {
		Future<byte[]> plot = plots.get(id);
		dataFileURLs.value = new ArrayList<>();
		success.value = plot != null && plot.isDone();
		plotURL.value = success.value ? plotUrl + id + ".png" : "";
		status.value = plot == null ? "error: unknown id " + id : (plot.isDone() ? "done" : "in_progress");
	}

	/**
	 * Two panels, |B| (nT) and V (km/s), of a solar wind model: a slow wind with fast streams
	 * recurring every rotation, whose phase depends on the mission.
	 */
	private static byte[] drawPlot(EnumMission mission, Date start, Date stop) {
		BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		graphics.setColor(Color.BLACK);
		graphics.drawString(mission.value() + "   " + format.format(start) + " - " + format.format(stop), 70, 25);

		int left = 70, width = 700, height = 190;
		int points = width / 2;
		double[] speed = new double[points + 1];
		double[] field = new double[points + 1];
		double phase = (mission.ordinal() * 0.37) * 2 * Math.PI;
		for (int i = 0; i <= points; i++) {
			double days = (start.getTime() + (stop.getTime() - start.getTime()) * i / (double) points) / DAY_MS;
			double stream = Math.pow(Math.max(0, Math.sin(2 * Math.PI * days / PositionImpl.SYNODIC_ROTATION + phase)), 4);
			speed[i] = 380 + 320 * stream + 30 * Math.sin(2 * Math.PI * days / 1.3);
			field[i] = 5 + 9 * Math.pow(Math.max(0, Math.sin(2 * Math.PI * days / PositionImpl.SYNODIC_ROTATION + phase + 0.4)), 6)
					+ 1.5 * Math.sin(2 * Math.PI * days / 0.7);
		}
		drawPanel(graphics, field, "|B| (nT)", 0, 20, left, 50, width, height, Color.BLUE);
		drawPanel(graphics, speed, "V (km/s)", 250, 800, left, 280, width, height, Color.RED);
		graphics.setColor(Color.BLACK);
		graphics.drawString(format.format(start), left, 490);
		graphics.drawString(format.format(stop), left + width - 110, 490);
		graphics.dispose();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	private static void drawPanel(Graphics2D graphics, double[] values, String label, double min, double max, int left,
			int top, int width, int height, Color color) {
		graphics.setColor(Color.BLACK);
		graphics.drawRect(left, top, width, height);
		graphics.drawString(label, 5, top + height / 2);
		graphics.drawString(String.valueOf((int) max), left - 30, top + 10);
		graphics.drawString(String.valueOf((int) min), left - 30, top + height);
		graphics.setColor(color);
		graphics.setStroke(new BasicStroke(1.5f));
		for (int i = 1; i < values.length; i++) {
			int x1 = left + width * (i - 1) / (values.length - 1);
			int x2 = left + width * i / (values.length - 1);
			int y1 = top + height - (int) ((values[i - 1] - min) / (max - min) * height);
			int y2 = top + height - (int) ((values[i] - min) / (max - min) * height);
			graphics.drawLine(x1, y1, x2, y2);
		}
	}

	@Override
	public boolean isAlive(EmptyAlive emptyAlive) {
		return true;
	}

	@Override
	public GetObsDataTreeResponse getObsDataTree(EmptyElement emptyElement) {
		GetObsDataTreeResponse response = new GetObsDataTreeResponse();
		response.setSuccess(false);
		response.setWorkSpace(new WorkSpace());
		return response;
	}

	@Override
	public void getTimeTablesList(String userID, String password, Holder<Boolean> success,
			Holder<String> TimeTablesList) {
		success.value = false;
		TimeTablesList.value = UNAVAILABLE;
	}

	@Override
	public void getParameterList(String userID, String password, Holder<Boolean> success,
			Holder<ParameterList> ParameterList) {
		success.value = false;
		ParameterList.value = new ParameterList();
	}

	@Override
	public void getOrbites(String startTime, String stopTime, EnumSpacecraft spacecraft,
			EnumCoordinateSystemName coordinateSystem, String units, Float sampling, String userID, String password,
			String outputFormat, String timeFormat, BigInteger gzip, Holder<Boolean> success,
			Holder<List<String>> dataFileURLs, Holder<String> status, Holder<String> id) {
		setUnavailable(success, dataFileURLs, status, id);
	}

	@Override
	public void getTimeTable(String userID, String password, String ttID, Holder<Boolean> success,
			Holder<String> ttFileURL) {
		success.value = false;
		ttFileURL.value = "";
	}

	@Override
	public void getDataset(String startTime, String stopTime, String datasetID, Float sampling, String userID,
			String password, String outputFormat, String timeFormat, BigInteger gzip, Holder<Boolean> success,
			Holder<List<String>> dataFileURLs, Holder<String> status, Holder<String> id) {
		setUnavailable(success, dataFileURLs, status, id);
	}

	@Override
	public void getParameter(String startTime, String stopTime, String parameterID, Float sampling, String userID,
			String password, String outputFormat, String timeFormat, BigInteger gzip, Holder<Boolean> success,
			Holder<List<String>> dataFileURLs, Holder<String> status, Holder<String> id) {
		setUnavailable(success, dataFileURLs, status, id);
	}

	private static void setUnavailable(Holder<Boolean> success, Holder<List<String>> dataFileURLs,
			Holder<String> status, Holder<String> id) {
		success.value = false;
		dataFileURLs.value = new ArrayList<>();
		status.value = UNAVAILABLE;
		id.value = "";
	}
}
