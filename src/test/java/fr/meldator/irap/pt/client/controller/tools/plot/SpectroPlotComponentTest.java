/*
 * Exercises SpectroPlotComponent against the test server with two tests. The first loads an Earth
 * proton spectrogram, switches to the VDA tool and writes synthetic arrival points to a file. It
 * reads them back, fits them, and checks the path length, release time and result label. The
 * second wraps the static spectro service in ServiceFactory with a proxy that holds the Earth
 * fetches until the Mars fetch has returned. It then checks that the energy chart ends up showing
 * Mars data, and restores the service in a finally block.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import static fr.meldator.irap.pt.client.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.tools.jmap.ClickPointsFileHandler;
import fr.meldator.irap.pt.client.controller.tools.plot.SpectroPlotComponent.ESEPPlotTool;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spectro.ISpectro;
import fr.meldator.irap.spectro.Spectro;
import fr.meldator.irap.tool.sep.Sep.Particle;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Scene;

import org.junit.jupiter.api.Test;

class SpectroPlotComponentTest {

	@Test
	void oneOverBetaFitOfLoadedPointsGivesPathLengthAndReleaseTime() throws Exception {
		TestServer.start();
		final Date date = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z
		final SpectroPlotComponent spectro = TestFx.run(() -> {
			final SpectroPlotComponent component = new SpectroPlotComponent();
			new Scene(component, 800, 300);
			return component;
		});
		waitUntil(() -> !spectro.pane.isDisabled());
		TestFx.run(() -> {
			spectro.setStartDate(new SimpleObjectProperty<>(date));
			spectro.setStartSource(new SimpleObjectProperty<SpaceElement>(new Planet("EARTH")));
			spectro.setParticle(new SimpleObjectProperty<>(Particle.proton));
		});
		// Each setter can start a fetch, so the test waits for both the enabled pane and a drawn
		// spectrogram image.
		waitUntil(() -> !spectro.pane.isDisabled() && spectro.spectraImg.getImage() != null);
		TestFx.run(() -> spectro.runShowSpectro(ESEPPlotTool.VDA));
		// A non-null fitPointsItem shows that the VDA tool has set up its fit controls.
		waitUntil(() -> !spectro.pane.isDisabled() && spectro.fitPointsItem != null);

		// particles released at the start date along 600 light-seconds (1.2 AU) arrive at
		// t = start + 600 s / beta
		final List<FitPoint> arrivals = new ArrayList<>();
		for (int oneOverBeta = 2; oneOverBeta <= 6; oneOverBeta++) {
			// x is the arrival time in ms and y is 1/beta. For example, 1/beta = 2 gives start + 1
			// 200 000 ms, so the slope is 600 s per unit.
			arrivals.add(new FitPoint(date.getTime() + 600000L * oneOverBeta, (double) oneOverBeta));
		}
		// The points go through a real file, so the write and read of ClickPointsFileHandler are
		// tested as a round trip.
		final File file = File.createTempFile("sep-points", ".txt");
		file.deleteOnExit();
		ClickPointsFileHandler.writeClickPointsFile(arrivals, file);
		TestFx.run(() -> {
			// Fit points chosen before any click fits nothing
			spectro.startClickPoints();
			spectro.runFitPoints();
			assertFalse(spectro.fitResult.isVisible());
			// what "Load file of points" does with the chosen file
			final List<FitPoint> points = ClickPointsFileHandler.readClickPointsFile(file);
			// Click mode is started again to reset it before the loaded points are added as the
			// click series.
			spectro.startClickPoints();
			spectro.addClickSeries(points);
			spectro.runFitPoints();

			// Index 0 holds the fitted slope in seconds (600). Index 1 holds the intercept as
			// epoch seconds, hence the date in ms divided by 1000.
			assertEquals(600, spectro.currFitResult[0], 1e-6);
			assertEquals(date.getTime() / 1000.0, spectro.currFitResult[1], 1e-3);
			// Only the prefix up to the hour's first digit is pinned. The message argument prints
			// the full label when the check fails.
			assertTrue(spectro.fitResult.getText().startsWith("Path length : 1.2 AU , t_SPR : 2015-06-01T1"), spectro.fitResult.getText());
			assertTrue(spectro.fitResult.isVisible());
			assertFalse(spectro.seriesFit.getData().isEmpty());
			return null;
		});
	}

	@Test
	void anEarlierSourcesSlowerFetchDoesNotReplaceTheNewSourcesFluxes() throws Exception {
		TestServer.start();
		final Date date = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z
		final ISpectro server = ServiceFactory.getSpectroService();
		// The spectroService field is swapped through reflection, in the same way as flareService
		// in the flux test.
		final Field service = ServiceFactory.class.getDeclaredField("spectroService");
		service.setAccessible(true);
		// earlierAsked opens when the first Earth call starts. newerFetched opens when a non-Earth
		// call returns. earlierFetched needs both Earth calls to return.
		final CountDownLatch earlierAsked = new CountDownLatch(1), newerFetched = new CountDownLatch(1),
				earlierFetched = new CountDownLatch(2);
		// the two fetches for EARTH (source, then particle set) return only after the one for MARS
		service.set(null, Proxy.newProxyInstance(ISpectro.class.getClassLoader(), new Class<?>[] { ISpectro.class }, (proxy, method, args) -> {
			// args[2] is the source name, matching the argument order of the fetchSpectro call
			// below.
			final boolean earth = "EARTH".equals(args[2]);
			if (earth) {
				earlierAsked.countDown();
				// Each Earth call waits up to 60 s for the Mars fetch, which forces its reply to
				// come back last.
				newerFetched.await(60, TimeUnit.SECONDS);
			}
			final Object fluxes = method.invoke(server, args);
			(earth ? earlierFetched : newerFetched).countDown();
			return fluxes;
		}));
		try {
			final SimpleObjectProperty<SpaceElement> source = new SimpleObjectProperty<>(new Planet("EARTH", 3, 0, null, 0, 0));
			final SpectroPlotComponent spectro = TestFx.run(() -> {
				final SpectroPlotComponent component = new SpectroPlotComponent();
				new Scene(component, 800, 300);
				component.setStartDate(new SimpleObjectProperty<>(date));
				component.setStartSource(source);
				component.setParticle(new SimpleObjectProperty<>(Particle.proton));
				return component;
			});
			// The source is switched to Mars only once an Earth fetch is in flight, so the two
			// requests overlap.
			assertTrue(earlierAsked.await(60, TimeUnit.SECONDS));
			TestFx.run(() -> source.set(new Planet("MARS", 4, 0, null, 0, 0)));
			assertTrue(earlierFetched.await(60, TimeUnit.SECONDS));
			// Once both Earth replies are back, the pause gives their results time to reach the FX
			// thread, where a stale result would overwrite the Mars data.
			Thread.sleep(1000);
			waitUntil(() -> !spectro.pane.isDisabled());

			// The expected flux is fetched from the real server, not the proxy, for MARS with the
			// model's own start and end dates.
			final Spectro first = server.fetchSpectro(spectro.getSpectroPlotModel().getStartDate(),
					spectro.getSpectroPlotModel().getEndDate(), "MARS", Particle.proton).getTimedFluxes().get(0);
			TestFx.run(() -> assertEquals(first.getFlux().get(0), spectro.nrjChart.getData().get(0).getData().get(0).getYValue()));
		} finally {
			// The real service is restored even on failure.
			service.set(null, server);
		}
	}
}
