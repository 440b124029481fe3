/*
 * Stand-in for the backend server of the Propagation Tool, which is not part of this project and
 * cannot be had. It publishes the SOAP services the client reaches through ServiceFactory on one
 * local HTTP server; every answer is computed from the request (see each *Impl class).
 */
package fr.meldator.irap.server.frontServices;

import com.sun.net.httpserver.HttpServer;

import jakarta.xml.ws.Endpoint;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in server. Each service is at
 * http://localhost:&lt;port&gt;/&lt;projectName&gt;/services/i&lt;name&gt;, so the client is
 * started with -Dpt.server.url=http://localhost:&lt;port&gt; -Dpt.project.name=&lt;projectName&gt;.
 */
public class StandInServer {

	public static final int DEFAULT_PORT = 8088;
	public static final String DEFAULT_PROJECT_NAME = "PropagationTool";

	/**
	 * Publishes every endpoint on one HTTP server bound to the loopback address.
	 * 
	 * @param port        port to listen on, 0 for any free port
	 * @param projectName first path segment of the service URLs
	 * @return the started server (its port is server.getAddress().getPort())
	 */
	public static HttpServer start(int port, String projectName) {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String base = "/" + projectName + "/services/";
		publish(server, base + "iposition", new PositionImpl());
		publish(server, base + "itool", new ToolImpl());
		publish(server, base + "ishock", new ShockImpl());
		publish(server, base + "iflare", new FlareImpl());
		publish(server, base + "ivplot", new VPlotImpl());
		publish(server, base + "ispectro", new SpectroImpl());
		publish(server, base + "icarringtonmap", new CarringtonMapImpl());
		publish(server, base + "ijmap", new JMapImpl());
		publish(server, base + "ifit", new FitImpl());
		publish(server, base + "ifieldline", new FieldLineImpl());
		AmdaImpl.publish(server);
		EpnTapImpl.publish(server);
		// No executor is set: requests are answered one at a time, since SpaceElement formats its
		// dates through one shared calendar.
		server.start();
		return server;
	}

	private static void publish(HttpServer server, String path, Object implementor) {
		Endpoint.create(implementor).publish(server.createContext(path));
	}

	/**
	 * Arguments: [port (default 8088)] [project name (default PropagationTool)].
	 */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String projectName = args.length > 1 ? args[1] : DEFAULT_PROJECT_NAME;
		HttpServer server = start(port, projectName);
		String url = "http://localhost:" + server.getAddress().getPort();
		System.out.println("Stand-in server running at " + url + "/" + projectName);
		System.out.println("Start the client with:");
		System.out.println("  -Dpt.server.url=" + url + " -Dpt.project.name=" + projectName
				+ " -Dpt.amda.url=" + url + "/amda -Dpt.epntap.url=" + url + "/tap");
	}

	/**
	 * Deterministic pseudo-random number in [0, 1) drawn from a seed (SplitMix64 finalizer). The
	 * services use it to lay out their events, so one request always gets the same answer.
	 */
	static double random(long seed) {
		long z = seed + 0x9E3779B97F4A7C15L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		z = z ^ (z >>> 31);
		return (z >>> 11) / (double) (1L << 53);
	}

	/**
	 * Times (epoch ms) of events inside [start, end]: one per period, at a place in it drawn from
	 * the seed and the period index.
	 */
	static List<Long> eventTimes(long start, long end, long period, long seed) {
		List<Long> times = new ArrayList<>();
		for (long k = Math.floorDiv(start, period); k <= Math.floorDiv(end, period); k++) {
			long time = k * period + (long) (random(seed * 7919 + k) * period);
			if (time >= start && time <= end) {
				times.add(time);
			}
		}
		return times;
	}
}
