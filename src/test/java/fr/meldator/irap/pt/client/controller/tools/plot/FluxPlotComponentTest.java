/*
 * Drives a FluxPlotComponent on the FX thread through TestFx.run, against the test server. It
 * waits between steps until the component's pane is enabled again, which happens only after each
 * fetch has finished. The test first checks the two soft X-ray channels, the context menu and the
 * Show All Flares toggle. It then switches to hard X-rays and compares the plotted points with a
 * direct call to the flare service. Finally it swaps the static flare service in ServiceFactory
 * for a proxy that cuts a gap into the gamma data, and restores the real service in a finally
 * block.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import static fr.meldator.irap.pt.client.controller.tools.plot.VPlotComponentTest.mouse;
import static fr.meldator.irap.pt.client.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.flare.FlareFluxWrapper;
import fr.meldator.irap.flare.IFlare;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.tools.plot.FluxPlotModel.FluxMeasure;
import fr.meldator.irap.pt.client.controller.tools.plot.FluxPlotModel.FluxType;
import fr.meldator.irap.pt.client.services.ServiceFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Scene;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class FluxPlotComponentTest {

	/** Texts of the context menu a right click in the plot opens. */
	private static List<String> menu(FluxPlotComponent flux) {
		// The x point is the horizontal middle of the x axis. The y axis sits inside a parent
		// container, so the parent's layoutY is added to reach pane coordinates before taking the
		// vertical middle.
		final double x = flux.xAxis.getLayoutX() + flux.xAxis.getWidth() / 2;
		final double y = flux.yAxis.getLayoutY() + flux.yAxis.getParent().getLayoutY() + flux.yAxis.getHeight() / 2;
		mouse(flux.pane, MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, x, y);
		// A context menu is a window of its own, so it is found among the showing ContextMenu
		// windows; get() throws and fails the test if the click opened none.
		final ContextMenu menu = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
				.findFirst().get();
		// Hiding it before reading the items means a later call's isShowing filter finds only the
		// menu that call opened.
		menu.hide();
		return menu.getItems().stream().map(item -> item.getText()).collect(Collectors.toList());
	}

	@Test
	void switchingTheFluxTypeFetchesItsMeasuresAndOffersFlaresForSoftXRaysOnly() throws Exception {
		TestServer.start();
		final Date date = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z
		final FluxPlotComponent flux = TestFx.run(() -> {
			final FluxPlotComponent component = new FluxPlotComponent();
			final Stage stage = new Stage();
			stage.setScene(new Scene(component, 800, 300));
			stage.show();
			component.setStartDate(new SimpleObjectProperty<>(date));
			return component;
		});
		// Setting the start date starts a load, and the pane is enabled again once that load has
		// finished, so the checks below see the fetched series.
		waitUntil(() -> !flux.pane.isDisabled());
		TestFx.run(() -> {
			assertEquals(2, flux.fluxChart.getData().size(), "the two GOES channels");
			assertEquals(List.of("Show/Hide Flux", "Show/Hide Flares", "Zoom"), menu(flux));
			// the flux load emptied the flare chart, so Show All Flares loads them, shown
			flux.runShowAllFlares();
		});
		waitUntil(() -> !flux.pane.isDisabled());
		TestFx.run(() -> {
			assertTrue(flux.flareChart.getData().get(0).getNode().isVisible());
			// and the next Show All Flares hides them
			flux.runShowAllFlares();
			assertFalse(flux.flareChart.getData().get(0).getNode().isVisible());
			flux.runShowAllFlux(FluxType.HARD_XRAYS);
		});
		waitUntil(() -> !flux.pane.isDisabled());

		// Expected values come straight from the service, over the same window of one day
		// (86400000 ms) on each side of the date. The size check below holds only if the component
		// asks for that same window.
		final FlareFluxWrapper expected = ServiceFactory.getFlareService().getFlux("HARD_XRAYS", "HARD_XRAYS",
				new Date(date.getTime() - 86400000), new Date(date.getTime() + 86400000));
		TestFx.run(() -> {
			assertEquals(1, flux.fluxChart.getData().size());
			final XYChart.Series<Number, Number> series = flux.fluxChart.getData().get(0);
			assertEquals(expected.getFlares().size(), series.getData().size());
			// Spot check on the eighth point; the chart's Y value is a Number, so it is narrowed
			// to float to compare with the flare's flux.
			assertEquals(expected.getFlares().get(7).getFlux(), series.getData().get(7).getYValue().floatValue());
			assertEquals(1e-9, flux.yAxis.getLowerBound());
			// flares exist for soft X-rays only
			assertEquals(List.of("Show/Hide Flux", "Zoom"), menu(flux));
		});

		// gamma counts with a 100 min gap are drawn in two pieces, which hide together
		final IFlare server = ServiceFactory.getFlareService();
		// The private static field is replaced through reflection, so the component's next
		// getFlareService call returns the proxy.
		final Field service = ServiceFactory.class.getDeclaredField("flareService");
		service.setAccessible(true);
		// Each call is forwarded to the real service. For a GAMMA request, entries 600 to 699 of
		// the returned list (100 points) are then removed, which opens the gap in the time series.
		service.set(null, Proxy.newProxyInstance(IFlare.class.getClassLoader(), new Class<?>[] { IFlare.class }, (proxy, method, args) -> {
			final Object result = method.invoke(server, args);
			// args[0] is the first argument, the flux type name, as in the getFlux("HARD_XRAYS",
			// ...) call above.
			if ("GAMMA".equals(args[0])) {
				((FlareFluxWrapper) result).getFlares().subList(600, 700).clear();
			}
			return result;
		}));
		try {
			TestFx.run(() -> flux.runShowAllFlux(FluxType.GAMMA));
			waitUntil(() -> !flux.pane.isDisabled());
			TestFx.run(() -> {
				// One gamma channel becomes two series because the gap splits it.
				assertEquals(2, flux.fluxChart.getData().size());
				// Toggling the first gamma measure must empty both pieces, which confirms that
				// they are handled as a single curve.
				flux.runShowFlux(FluxType.GAMMA, FluxMeasure.GAMMA, 0);
			});
			waitUntil(() -> !flux.pane.isDisabled());
			TestFx.run(() -> assertTrue(flux.fluxChart.getData().stream().allMatch(series -> series.getData().isEmpty())));
		} finally {
			// The real service is put back even when an assertion fails, so later tests in the
			// same JVM do not see the proxy.
			service.set(null, server);
		}
	}
}
