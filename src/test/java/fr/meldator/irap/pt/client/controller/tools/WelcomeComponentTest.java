/*
 * Checks the welcome panel's release notice against the tool service's date and version. With
 * CONFIG.PROJECT_VERSION and CONFIG.RELEASE_DATE set, show(true) fills labelVersion and makes
 * newVersion visible only when the release date lies before the server's date. The CONFIG fields
 * are static, so the values written here stay set for later tests in the same JVM.
 */
package fr.meldator.irap.pt.client.controller.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.pt.client.services.constant.CONFIG;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class WelcomeComponentTest {

	/**
	 * Milliseconds in one day (24 * 3600 * 1000 = 86 400 000), used to put the release date one
	 * day before or one day after the server date.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Test
	void newReleaseNoticeShowsOnlyWhenServerDateIsAfterRelease() throws Exception {
		TestServer.start();
		TestFx.run(() -> {
			final Date serverDate = ServiceFactory.getToolService().getDate();
			final String serverVersion = ServiceFactory.getToolService().getVersion();
			final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			CONFIG.PROJECT_VERSION = "1.0";
			final WelcomeComponent welcome = new WelcomeComponent();

			CONFIG.RELEASE_DATE = format.format(new Date(serverDate.getTime() - DAY));
			welcome.show(true);
			assertEquals("Release 1.0 - " + CONFIG.RELEASE_DATE, welcome.labelVersion.getText());
			assertTrue(welcome.newVersion.isVisible());
			assertEquals("A new release (" + serverVersion + " from " + format.format(serverDate)
					+ ") is available, you should download and install it.", welcome.newVersion.getText());

			CONFIG.RELEASE_DATE = format.format(new Date(serverDate.getTime() + DAY));
			welcome.show(true);
			assertFalse(welcome.newVersion.isVisible());
		});
	}
}
