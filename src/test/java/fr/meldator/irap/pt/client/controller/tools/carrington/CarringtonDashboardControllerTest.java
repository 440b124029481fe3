/*
 * Exercises one CarringtonDashboardController, built for a fixed instant against TestServer.
 * loadDashboard builds it on the FX thread and waits for its map. The tests then check the map
 * labels and mouse readout, the HCS line, flare and PFSS-grid layers, hiding probes in PFSS mode,
 * and the Linkcat flare filter. The dashboard, the component and the static collections
 * (SpaceElementCollection, FlareCollection) are shared across tests, so state left by one test
 * carries into the next. The tests use waitUntil for the enabled component and cleared cursor
 * before reading what the dashboard drew.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import static fr.meldator.irap.pt.client.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.fieldLine.Footpoint;
import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.map.CarringtonMap;
import fr.meldator.irap.map.HCSLine;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.FlareCollection;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper.DrawingCmeType;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.corotation.CorotationEnd;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.beans.property.SimpleObjectProperty;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CarringtonDashboardControllerTest {

	/**
	 * The instant every request and position in this class is built from, so server answers and
	 * drawn layers refer to the same moment.
	 */
	static final Date DATE = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z

	/**
	 * Built once in loadDashboard and read by all tests; layers shown or modes switched by one
	 * test stay that way for the next.
	 */
	static CarringtonDashboardController dashboard;
	static CarringtonComponent component;

	/**
	 * A Carrington dashboard given the start date, as the tools' dashboards do, with its loads done.
	 */
	@BeforeAll
	static void loadDashboard() throws Exception {
		TestServer.start();
		// Fills the static position collection for DATE before any controller exists.
		SpaceElementCollection.getPositions(DATE, DATE);
		dashboard = TestFx.run(() -> {
			CarringtonDashboardController controller = new CarringtonDashboardController();
			// The controller is put into a Scene before initComponent, as it would be inside a
			// window.
			new Scene(controller);
			controller.initComponent(DrawingCmeType.CME);
			controller.setStartDate(new SimpleObjectProperty<>(DATE));
			return controller;
		});
		component = (CarringtonComponent) dashboard.lookup("#carringtonComponent");
		// setStartDate starts work that ends later, so this polls until the map is present, the
		// component is enabled again and the busy cursor is back to null; reading the component
		// earlier could find no map.
		waitUntil(() -> component.getCarringtonMap() != null && !component.isDisabled() && dashboard.getCursor() == null);
	}


	@Test
	void mapOfTheStartDateShowsItsLabelsAndTheValueUnderTheMouse() throws Exception {
		TestFx.run(() -> {
			CarringtonMap map = component.getCarringtonMap();
			assertEquals("SDO", component.obsLabel.getText());
			assertEquals(map.getHeader().getMeasurement(), component.measureLabel.getText());
			assertEquals("CR" + map.getHeader().getRotationNumber(), component.crnLabel.getText());
			assertEquals(map.getHeader().getWidth(), component.carringtonImg.getImage().getWidth());

			// mouse at longitude 100.5, latitude -30.5 of the 2:1 map
			double x = 100.5 / 360 * CarringtonHelper.imgWidth, y = 120.5 / 180 * CarringtonHelper.imgHeight;
			// x and y put the mouse at longitude 100.5 and colatitude 120.5, that is latitude 90 -
			// 120.5 = -30.5, scaled to the displayed image; localToScene supplies the scene
			// coordinates the event needs.
			Point2D scene = component.carringtonImg.localToScene(x, y);
			// The event is fired straight at the image view with both local and scene coordinates,
			// so no real pointer is needed.
			Event.fireEvent(component.carringtonImg, new MouseEvent(MouseEvent.MOUSE_MOVED, x, y, scene.getX(), scene.getY(),
					MouseButton.NONE, 0, false, false, false, false, false, false, false, false, false, false, null));
			// Expected data cell: 100 and 120 degrees truncated into grid columns and rows,
			// indexed row by row as col + row * width; for a 3600 x 1800 grid that is col 1000,
			// row 1200. The extra half degree keeps the mouse inside that cell.
			int col = 100 * map.getHeader().getWidth() / 360, row = 120 * map.getHeader().getHeight() / 180;
			assertEquals("Longitude : 100.5° - Latitude : -30.5° - Value : "
					+ Formatter.getFormatter().format(map.fDataCompressed[col + row * map.getHeader().getWidth()]) + " G",
					component.latLongLbl.getText());
		});
	}

	@Test
	void flaresCurrentSheetAndPfssGridAreDrawnFromTheServersAnswer() throws Exception {
		// Expected values come straight from the services, outside the FX thread, so the drawn
		// layers can be compared with the server's answer.
		HCSLine hcs = ServiceFactory.getCarringtonMapService().getHCSLine(DATE);
		List<Flare> around = FlareCollection.getFlaresAround(DATE);
		// Only flares with a display longitude are expected to get a node on the map.
		long flares = around.stream().filter(f -> f.getDisplayLongitude() != null).count();
		Flare.FlareType type = around.get(0).getCategory();
		// Polls until both layers are filled, since the HCS path and flare nodes appear only after
		// the dashboard's loads end.
		waitUntil(() -> !((Path) component.getHCSLine().getNodes().getChildren().get(0)).getElements().isEmpty()
				&& component.getFlares().getNodes().getChildren().size() == flares);
		TestFx.run(() -> {
			Path line = (Path) component.getHCSLine().getNodes().getChildren().get(0);
			Footpoint first = hcs.getPoints().get(0);
			MoveTo start = (MoveTo) line.getElements().get(0);
			assertEquals(CarringtonHelper.longToX(first.getLon()), start.getX(), 1e-9);
			assertEquals(CarringtonHelper.latToY(first.getLat()), start.getY(), 1e-9);
			assertEquals(hcs.getPoints().size(), line.getElements().size());
			// The HCS line is drawn hidden, and runShowHcs is what makes it visible.
			assertFalse(line.isVisible());
			dashboard.runShowHcs();
			assertTrue(line.isVisible());

			assertEquals(flares, component.getFlares().getNodes().getChildren().size());
			dashboard.runShowFlares(type);
			for (Node flare : component.getFlares().getNodes().getChildren()) {
				// After runShowFlares(type), a flare node is visible exactly when its id is FLARE
				// followed by that category.
				assertEquals(flare.getId().equals("FLARE" + type), flare.isVisible());
			}

			((CheckBox) dashboard.lookup("#cbxPfssGrid")).setSelected(true);
		});
		// one start date, no end date: one set of 20 x 20 lines from 2.2 Rsun
		waitUntil(() -> !component.getGridFieldLines().getFieldLines().isEmpty() && dashboard.getCursor() == null);
		TestFx.run(() -> {
			assertEquals(1, component.getGridFieldLines().getFieldLines().size());
			// One node per traced line: 20 * 20 = 400.
			assertEquals(400, component.getGridFieldLines().getNodes().getChildren().size());
			assertTrue(component.getGridFieldLines().getNodes().isVisible());
			assertEquals(2.2f, component.getGridFieldLines().getStartRadius());
			// The loading dialogs are matched by title; a showing Stage with either title would
			// mean a progress window was left open.
			assertTrue(Window.getWindows().stream().noneMatch(w -> w instanceof Stage && w.isShowing()
					&& ((Stage) w).getTitle().matches("Loading PFSS cubes|Getting Lines ...")), "the loading dialog is closed");
		});
	}

	@Test
	void hideAllProbesInPfssModeHidesTheProbesAndTheirLines() throws Exception {
		// A corotation starting at the Sun at DATE, handed to updateView so the map has elements
		// to show and hide.
		Corotation corotation = new Corotation();
		corotation.setStartElement(new Sun());
		corotation.setStartTime(DATE);
		// Idle means the component is enabled and no busy cursor is set; it is checked again after
		// each action that starts work.
		Callable<Boolean> idle = () -> !component.isDisabled() && dashboard.getCursor() == null;
		TestFx.run(() -> {
			// Positions are moved to DATE in the same FX-thread task, before updateView receives
			// the corotation.
			SpaceElementCollection.updatePositions(DATE);
			dashboard.updateView(corotation, new CorotationEnd());
			((CheckBox) dashboard.lookup("#cbxPfssMode")).fire();
		});
		waitUntil(idle);
		// runShowAllProbes toggles. The first call shows the probes and, in PFSS mode, leads to
		// field lines for them. The second call hides them and empties those lines.
		TestFx.run(() -> dashboard.runShowAllProbes());
		waitUntil(() -> idle.call() && !component.getFieldLines().getFieldLines().isEmpty());
		// Counted inside TestFx.run because the probe nodes belong to the live scene graph.
		long shown = TestFx.run(() -> component.carringtonElements.probeNodes.getChildren().stream().filter(Node::isVisible).count());
		assertTrue(shown > 0);
		TestFx.run(() -> dashboard.runShowAllProbes());
		waitUntil(idle);
		TestFx.run(() -> {
			assertTrue(component.carringtonElements.probeNodes.getChildren().stream().noneMatch(Node::isVisible), "probes hidden");
			assertTrue(component.getFieldLines().getFieldLines().isEmpty(), "lines cleared");
		});
	}

	@Test
	void flaresFollowTheLinkcatFilterForTheSameDate() throws Exception {
		// Called once with the default settings before the Linkcat switch, so the call in the
		// assertion must answer with the Linkcat set rather than the first list.
		FlareCollection.getFlaresAround(DATE);
		// isLinkcat and obs are static, so the finally block calls FlareCollection.init to reset
		// them for the other tests.
		FlareCollection.isLinkcat = true;
		FlareCollection.obs = "SOHO";
		try {
			// One day (86 400 000 ms) on either side of DATE, the window the expected Linkcat
			// request covers.
			Date min = new Date(DATE.getTime() - 86_400_000L), max = new Date(DATE.getTime() + 86_400_000L);
			assertEquals(ServiceFactory.getFlareService().fetchLinkcatFlares(min, max, FlareCollection.cmeType, "SOHO").getFlares().size(),
					FlareCollection.getFlaresAround(DATE).size());
		} finally {
			FlareCollection.init();
		}
	}
}
