/*
 * Stand-in: small replacement for the outside EPN-TAP service of the APIS auroral images, which
 * cannot be reached from here. It answers the TAP synchronous queries the client sends with
 * granules computed from the query's target, processing level and time range, and serves the
 * granules' thumbnail and image files, generated on request.
 */
package fr.meldator.irap.server.frontServices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * EPN-TAP service of the table apis.epn_core under "/tap": "/tap/sync" answers ADQL queries with
 * a VOTable, {@code /tap/files/<granule_uid>.png|jpg|fits|pdf} serves the granules' files.
 */
public class EpnTapImpl {

	// Julian date of January 1st 1970
	private static final double JD_1970 = 2440587.5;

	private static final double MILLIS_PER_DAY = 86400000.0;

	// Duration of one observation, in days (about 40 minutes)
	private static final double EXPOSURE = 0.028;

	// Most rows of an answer without TOP
	private static final int MAX_ROWS = 2000;

	private static final String[] COLUMNS = { "granule_uid", "granule_gid", "obs_id", "dataproduct_type",
			"target_name", "target_class", "time_min", "time_max", "processing_level", "access_format",
			"access_url", "thumbnail_url", "instrument_host_name", "instrument_name" };

	private static final String[] LEVEL_NAMES = { "raw", "processed", "projection" };

	/**
	 * The query is not parsed as ADQL. These patterns pick out only TOP, the table name, the
	 * target, the product type, the processing level and the time bounds. Any other condition in
	 * the WHERE clause, and any ORDER BY, is ignored, whereas a TAP service evaluates the whole
	 * ADQL query.
	 */
	private static final Pattern TOP = Pattern.compile("(?i)\\bSELECT\\s+TOP\\s+(\\d+)");
	private static final Pattern TABLE = Pattern.compile("(?i)\\bFROM\\s+([\\w.]+)");
	private static final Pattern TARGET = Pattern.compile("(?i)target_name\\s*\\)?\\s*=\\s*(?:UPPER\\s*\\(\\s*)?'((?:[^']|'')*)'");
	private static final Pattern TYPE = Pattern.compile("(?i)dataproduct_type\\s*\\)?\\s*=\\s*(?:UPPER\\s*\\(\\s*)?'([^']*)'");
	private static final Pattern LEVEL = Pattern.compile("(?i)\\(?\\s*access_format\\s*=\\s*'([^']*)'\\s+OR\\s+processing_level\\s*=\\s*(\\d+)\\s*\\)|processing_level\\s*=\\s*(\\d+)");
	private static final Pattern TIME_MIN = Pattern.compile("(?i)time_min\\s*>=?\\s*([0-9.]+)");
	private static final Pattern TIME_MAX = Pattern.compile("(?i)time_max\\s*<=?\\s*([0-9.]+)");
	private static final Pattern FILE = Pattern.compile("/files/(jupiter|saturn|uranus)_(\\d{8}_\\d{6})_(raw|processed|projection)\\.(png|jpg|fits|pdf)");

	/**
	 * Observation plan of each target: one observation every given number of days, at the given
	 * fraction of the day.
	 */
	private enum Target {
		JUPITER(1, 0.3125, "Jupiter"),
		SATURN(2, 0.5625, "Saturn"),
		URANUS(5, 0.8125, "Uranus");

		private final int cadence;
		private final double phase;
		private final String name;

		Target(int cadence, double phase, String name) {
			this.cadence = cadence;
			this.phase = phase;
			this.name = name;
		}
	}

	/**
	 * Serve the EPN-TAP service under "/tap" of the server
	 * @param server server to publish on
	 */
	public static void publish(HttpServer server) {
		server.createContext("/tap", EpnTapImpl::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/tap".length());
			Matcher file = FILE.matcher(path);
			if (path.equals("/sync")) {
				sync(exchange);
			} else if (file.matches()) {
				file(exchange, file);
			} else {
				send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void sync(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		readParams(exchange.getRequestURI().getRawQuery(), params);
		if ("POST".equals(exchange.getRequestMethod())) {
			readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		String query = params.get("QUERY");
		if (!"doQuery".equalsIgnoreCase(params.get("REQUEST")) || !"ADQL".equalsIgnoreCase(params.get("LANG"))
				|| query == null) {
			sendError(exchange, "Only REQUEST=doQuery with LANG=ADQL and a QUERY is served");
			return;
		}
		Matcher table = TABLE.matcher(query);
		if (!table.find() || !table.group(1).equalsIgnoreCase("apis.epn_core")) {
			sendError(exchange, "Unknown table, only apis.epn_core is served");
			return;
		}
		Matcher timeMin = TIME_MIN.matcher(query);
		Matcher timeMax = TIME_MAX.matcher(query);
		if (!timeMin.find() || !timeMax.find()) {
			sendError(exchange, "The query needs a time range (time_min > jd AND time_max < jd)");
			return;
		}
		Matcher top = TOP.matcher(query);
		int maxRows = top.find() ? Integer.parseInt(top.group(1)) : MAX_ROWS;
		Matcher target = TARGET.matcher(query);
		String targetName = target.find() ? target.group(1).replace("''", "'") : null;
		Matcher type = TYPE.matcher(query);
		String productType = type.find() ? type.group(1) : null;
		// The processing level alone, or the level admitted in any format next to a format
		String format = null;
		Integer anyFormatLevel = null;
		Integer level = null;
		Matcher levels = LEVEL.matcher(query);
		while (levels.find()) {
			if (levels.group(1) != null) {
				format = levels.group(1);
				anyFormatLevel = Integer.valueOf(levels.group(2));
			} else {
				level = Integer.valueOf(levels.group(3));
			}
		}

		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/tap/files/";
		List<Map<String, String>> rows = new ArrayList<>();
		double start = Double.parseDouble(timeMin.group(1));
		double end = Double.parseDouble(timeMax.group(1));
		if (productType == null || productType.equalsIgnoreCase("im")) {
			// Observations in time order; each gives one granule per processing level
			for (double day = Math.floor(start - JD_1970); day + JD_1970 < end && rows.size() < maxRows; day++) {
				for (Target t : Target.values()) {
					double jd = day + t.phase + JD_1970;
					if ((targetName != null && !targetName.equalsIgnoreCase(t.name())) || (long) day % t.cadence != 0
							|| jd <= start || jd + EXPOSURE >= end) {
						continue;
					}
					for (int l = 3; l <= 5 && rows.size() < maxRows; l++) {
						String accessFormat = l == 3 ? "application/fits" : "application/pdf";
						if ((level == null || level == l) && (format == null || format.equals(accessFormat)
								|| anyFormatLevel == l)) {
							rows.add(granule(t, jd, l, accessFormat, base));
						}
					}
				}
			}
		}
		// The answer always carries the fixed COLUMNS set, whatever the SELECT list names, while a
		// TAP service returns only the columns the query selects.
		send(exchange, 200, "application/x-votable+xml", votable(rows).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> granule(Target target, double jd, int level, String accessFormat, String base) {
		SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
		stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
		String obsId = target.name().toLowerCase(Locale.ROOT) + "_"
				+ stamp.format(new Date(Math.round((jd - JD_1970) * MILLIS_PER_DAY)));
		String uid = obsId + "_" + LEVEL_NAMES[level - 3];
		Map<String, String> row = new HashMap<>();
		row.put("granule_uid", uid);
		row.put("granule_gid", LEVEL_NAMES[level - 3]);
		row.put("obs_id", obsId);
		row.put("dataproduct_type", "im");
		row.put("target_name", target.name);
		row.put("target_class", "planet");
		row.put("time_min", String.valueOf(jd));
		row.put("time_max", String.valueOf(jd + EXPOSURE));
		row.put("processing_level", String.valueOf(level));
		row.put("access_format", accessFormat);
		row.put("access_url", base + uid + (level == 3 ? ".fits" : ".pdf"));
		row.put("thumbnail_url", base + uid + ".png");
		row.put("instrument_host_name", "HST");
		row.put("instrument_name", "STIS");
		return row;
	}

	private static String votable(List<Map<String, String>> rows) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<VOTABLE version=\"1.3\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\">\n");
		xml.append("<RESOURCE type=\"results\">\n<INFO name=\"QUERY_STATUS\" value=\"OK\"/>\n<TABLE name=\"apis.epn_core\">\n");
		for (String column : COLUMNS) {
			boolean number = column.startsWith("time_") || column.equals("processing_level");
			xml.append("<FIELD name=\"").append(column).append("\" datatype=\"")
					.append(column.equals("processing_level") ? "int" : number ? "double" : "char")
					.append(number ? "\"/>\n" : "\" arraysize=\"*\"/>\n");
		}
		xml.append("<DATA><TABLEDATA>\n");
		for (Map<String, String> row : rows) {
			xml.append("<TR>");
			for (String column : COLUMNS) {
				xml.append("<TD>").append(escape(row.get(column))).append("</TD>");
			}
			xml.append("</TR>\n");
		}
		xml.append("</TABLEDATA></DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n");
		return xml.toString();
	}

	private static void sendError(HttpExchange exchange, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<VOTABLE version=\"1.3\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\">\n"
				+ "<RESOURCE type=\"results\">\n<INFO name=\"QUERY_STATUS\" value=\"ERROR\">" + escape(message)
				+ "</INFO>\n</RESOURCE>\n</VOTABLE>\n";
		send(exchange, 400, "application/x-votable+xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Serve a granule's file: an auroral oval of the target, turned with the observation time
	 */
	private static void file(HttpExchange exchange, Matcher file) throws IOException {
		Target target = Target.valueOf(file.group(1).toUpperCase(Locale.ROOT));
		String time = file.group(2);
		String extension = file.group(4);
		// The oval turns with the planet: one turn every 10 hours of the observation time
		double angle = Integer.parseInt(time.substring(9, 11)) * 36.0 + Integer.parseInt(time.substring(11, 13)) * 0.6;
		String title = target.name + " aurora " + time + " " + file.group(3);
		switch (extension) {
		case "png":
			send(exchange, 200, "image/png", encode(image(target, angle, 64), "png"));
			break;
		case "jpg":
			send(exchange, 200, "image/jpeg", encode(image(target, angle, 256), "jpg"));
			break;
		case "fits":
			send(exchange, 200, "application/fits", fits(image(target, angle, 256), target, time));
			break;
		default:
			send(exchange, 200, "application/pdf", pdf(title, angle));
			break;
		}
	}

	private static BufferedImage image(Target target, double angle, int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, size, size);
		g.setColor(new Color(70, 60, 90));
		g.fill(new Ellipse2D.Double(size * 0.1, size * 0.1, size * 0.8, size * 0.8));
		g.rotate(Math.toRadians(angle), size / 2.0, size / 2.0);
		g.setStroke(new BasicStroke(size / 25f));
		double width = target == Target.URANUS ? 0.25 : 0.4;
		for (int i = 0; i < 36; i++) {
			// brighter on the dawn side of the oval
			float bright = (float) (0.4 + 0.6 * Math.abs(Math.sin(Math.toRadians(i * 5))));
			g.setColor(new Color(0.3f * bright, bright, 0.6f * bright));
			g.draw(new Arc2D.Double(size * (0.5 - width / 2), size * 0.3, size * width, size * 0.3,
					i * 10, 10, Arc2D.OPEN));
		}
		g.dispose();
		return image;
	}

	private static byte[] encode(BufferedImage image, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	/**
	 * A FITS file with one 8-bit image: the grey level of the picture, first row at the bottom
	 */
	private static byte[] fits(BufferedImage image, Target target, String time) {
		int size = image.getWidth();
		String date = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + "T"
				+ time.substring(9, 11) + ":" + time.substring(11, 13) + ":" + time.substring(13, 15);
		StringBuilder header = new StringBuilder();
		header.append(card("SIMPLE", "T")).append(card("BITPIX", "8")).append(card("NAXIS", "2"))
				.append(card("NAXIS1", String.valueOf(size))).append(card("NAXIS2", String.valueOf(size)))
				.append(card("OBJECT", text(target.name))).append(card("DATE-OBS", text(date)))
				.append(card("TELESCOP", text("HST"))).append(card("INSTRUME", text("STIS")));
		header.append(String.format("%-80s", "END"));
		while (header.length() % 2880 != 0) {
			header.append(' ');
		}
		byte[] head = header.toString().getBytes(StandardCharsets.US_ASCII);
		byte[] fits = new byte[head.length + (size * size + 2879) / 2880 * 2880];
		System.arraycopy(head, 0, fits, 0, head.length);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int rgb = image.getRGB(x, size - 1 - y);
				fits[head.length + y * size + x] = (byte) ((((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3);
			}
		}
		return fits;
	}

	/**
	 * An 80-character header card: a string value starts in column 11, any other ends in column 30
	 */
	private static String card(String key, String value) {
		return String.format(value.startsWith("'") ? "%-8s= %-70s" : "%-8s= %20s%50s", key, value, "");
	}

	private static String text(String value) {
		return "'" + String.format("%-8s", value) + "'";
	}

	/**
	 * A one-page PDF with the title and the oval drawn in vectors
	 */
	private static byte[] pdf(String title, double angle) {
		double cos = Math.cos(Math.toRadians(angle));
		double sin = Math.sin(Math.toRadians(angle));
		String content = "0 0 0 rg 0 0 300 330 re f\n0.27 0.24 0.35 rg " + circle(150, 150, 120)
				+ " f\nq " + String.format(Locale.ROOT, "%.4f %.4f %.4f %.4f 150 150 cm", cos, sin, -sin, cos)
				+ " 0.3 1 0.6 RG 6 w " + ellipse(60, 22) + " S Q\n"
				+ "BT /F1 12 Tf 1 1 1 rg 10 310 Td (" + title.replace("(", "").replace(")", "") + ") Tj ET\n";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 330] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.length; i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static String circle(double x, double y, double r) {
		return ellipseAt(x, y, r, r);
	}

	private static String ellipse(double rx, double ry) {
		return ellipseAt(0, 0, rx, ry);
	}

	/**
	 * Path of an ellipse from four Bezier curves, starting at its right end
	 */
	private static String ellipseAt(double x, double y, double rx, double ry) {
		double k = 0.5523;
		return String.format(Locale.ROOT,
				"%.1f %.1f m %.1f %.1f %.1f %.1f %.1f %.1f c %.1f %.1f %.1f %.1f %.1f %.1f c "
						+ "%.1f %.1f %.1f %.1f %.1f %.1f c %.1f %.1f %.1f %.1f %.1f %.1f c",
				x + rx, y, x + rx, y + k * ry, x + k * rx, y + ry, x, y + ry, x - k * rx, y + ry, x - rx, y + k * ry,
				x - rx, y, x - rx, y - k * ry, x - k * rx, y - ry, x, y - ry, x + k * rx, y - ry, x + rx, y - k * ry,
				x + rx, y);
	}

	private static void readParams(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int equal = pair.indexOf('=');
			if (equal > 0) {
				// TAP parameter names are case-insensitive
				params.put(URLDecoder.decode(pair.substring(0, equal), StandardCharsets.UTF_8).toUpperCase(Locale.ROOT),
						URLDecoder.decode(pair.substring(equal + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
