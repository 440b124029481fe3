package fr.meldator.irap.pt.client;

import fr.meldator.irap.pt.client.services.constant.CONFIG;
import fr.meldator.irap.server.frontServices.StandInServer;

/**
 * Starts the stand-in server once per test JVM and points CONFIG at it.
 */
public final class TestServer {

	private static String baseUrl;

	private TestServer() {
	}

	/**
	 * @return the server's base URL; CONFIG's URLs point at it
	 */
	public static synchronized String start() {
		if (baseUrl == null) {
			final int port = StandInServer.start(0, "PropagationTool").getAddress().getPort();
			baseUrl = "http://localhost:" + port;
			CONFIG.SERVER_URL = baseUrl + "/PropagationTool";
			CONFIG.AMDA_SERVER_URL = baseUrl + "/amda";
			CONFIG.EPNCOREV2_URL = baseUrl + "/tap";
		}
		return baseUrl;
	}
}
