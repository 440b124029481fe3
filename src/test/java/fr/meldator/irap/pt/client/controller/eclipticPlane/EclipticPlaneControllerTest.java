package fr.meldator.irap.pt.client.controller.eclipticPlane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.schudt.javafx.controls.calendar.DatePicker;

import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper;
import fr.meldator.irap.pt.client.controller.menu.MenuController;
import fr.meldator.irap.pt.client.controller.searchComets.SearchCometsDialogBox;
import fr.meldator.irap.pt.client.controller.timestamp.TimestampController;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.utils.CoordConverter;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.event.Event;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Checks the ecliptic plane controller against the test server: body positions by date, the SSE
 * CME front, the side view, zooming, the right-click menu, the comet search and the 3D shock
 * surface. One controller, built in showPlane inside its own stage, is shared by every test. Each
 * test first calls load to set the date and wait for the redraw. DrawHelper's scale is static, so
 * a test that zooms must leave it back at 1, because other tests read positions and sizes against
 * that scale.
 */
class EclipticPlaneControllerTest {

	/**
	 * A fixed UTC instant, so every run asks the server for the same positions.
	 */
	private static final Date DATE = Date.from(Instant.parse("2024-03-01T00:00:00Z"));

	/**
	 * Shared by all tests and built once in showPlane, so the tests run against one instance.
	 */
	private static EclipticPlaneController plane;

	@BeforeAll
	static void showPlane() throws Exception {
		TestServer.start();
		// Everything here builds nodes, so it must run on the FX thread.
		plane = TestFx.run(() -> {
			// joined as the main window joins them
			final TimestampController timestamp = new TimestampController();
			final MenuController menu = new MenuController();
			final EclipticPlaneController eclipticPlane = new EclipticPlaneController();
			// The static stage is set and shown before the components are initialised, as the main
			// window does it.
			RootController.stage = new Stage();
			RootController.stage.setScene(new Scene(new VBox(menu, timestamp, eclipticPlane)));
			RootController.stage.show();
			eclipticPlane.initComponentWith(timestamp, menu);
			// Passes null and draws with whatever the controller does by default for that
			// argument.
			eclipticPlane.initDrawingElements(null);
			return eclipticPlane;
		});
	}

	@Test
	void planeDrawsTheBodiesWhereTheyAreAtTheChosenDate() throws Exception {
		load(DATE);
		final double[] first = TestFx.run(() -> centre("PSPProbe"));
		// Twenty days later. The L suffix keeps the product a long: 20 × 86400000 is
		// 1,728,000,000, which still fits in an int, but 25 days would give 2,160,000,000, which
		// would overflow an int.
		load(new Date(DATE.getTime() + 20 * 86400000L));
		TestFx.run(() -> {
			// The probe must move more than 10 px between the two dates, measured as the
			// straight-line distance between its two centres.
			assertTrue(Math.hypot(centre("PSPProbe")[0] - first[0], centre("PSPProbe")[1] - first[1]) > 10);
			// The Sun is drawn at the origin of the plane.
			assertEquals(0, centre("SUNSun")[0]);
			assertTrue(ids(plane.drawingPlaneComponent).containsAll(List.of("EARTHPlanet", "JUPITERPlanet", "STEREO-AProbe")));
		});
	}

	@Test
	void sseCmeFrontReachesTheRadialDistance() throws Exception {
		load(DATE);
		TestFx.run(() -> {
			// as the Radial dashboard draws an SSE CME of 60° at 1 AU
			plane.updateCmeWith(CMEType.SSE, 0, 60);
			// 1.5e8 is the radius in km, roughly 1 AU.
			plane.updateCmeRadius(1.5e8, 0);
			final Circle front = (Circle) plane.drawingPlaneComponent.getChildren().stream()
					.filter(n -> n instanceof Circle && "CME".equals(n.getId())).findFirst().get();
			// The front's outermost point lies at the circle centre's distance from the origin
			// plus its radius. That must equal the scaled radius converted by
			// CoordConverter.toEcliptic.
			assertEquals(CoordConverter.toEcliptic(1.5e8 * DrawHelper.getScale()),
					Math.hypot(front.getCenterX(), front.getCenterY()) + front.getRadius(), 1e-6);
		});
	}

	@Test
	void sideViewShowsTheInnerPlanetsOnly() throws Exception {
		load(DATE);
		TestFx.run(() -> {
			// Turning on the XZ checkbox shows the side pane at a minimum height of 130.
			plane.viewXzCb.setSelected(true);
			assertTrue(plane.sPaneXZ.isVisible());
			assertEquals(130, plane.sPaneXZ.getMinHeight());
			// Orbit nodes share the "Planet" suffix, so ids containing "Orbit" are dropped. Only
			// the four inner planets must remain, in drawing order.
			final List<String> planets = ids(plane.drawingPlaneComponentXZ).stream()
					.filter(id -> id.endsWith("Planet") && !id.contains("Orbit")).collect(Collectors.toList());
			assertEquals(List.of("MERCURYPlanet", "VENUSPlanet", "EARTHPlanet", "MARSPlanet"), planets);
			plane.viewXzCb.setSelected(false);
			assertFalse(plane.sPaneXZ.isVisible());
		});
	}

	@Test
	void zoomButtonsScaleBothPlanes() throws Exception {
		load(DATE);
		TestFx.run(() -> {
			final double marsX = centre("MARSPlanet")[0];
			final double marsZ = centre(plane.drawingPlaneComponentXZ, "MARSPlanet")[1];
			// One zoom-in click sets the scale to 1.25 and multiplies every coordinate by it in
			// both planes. For example, a Mars x of 100 becomes 125.
			click(plane.zoomInBtn, MouseButton.PRIMARY);
			assertEquals(1.25, DrawHelper.getScale(), 1e-9);
			assertEquals(marsX * 1.25, centre("MARSPlanet")[0], 1e-6);
			assertEquals(marsZ * 1.25, centre(plane.drawingPlaneComponentXZ, "MARSPlanet")[1], 1e-6);
			// Zooming out returns the scale to 1. This has to happen so the later tests, which
			// assume a scale of 1, see the planets where they expect them.
			click(plane.zoomOutBtn, MouseButton.PRIMARY);
			assertEquals(1, DrawHelper.getScale(), 1e-9);
			assertEquals(marsX, centre("MARSPlanet")[0], 1e-6);
		});
	}

	@Test
	void rightClickMenuShowsAndHidesAndResets() throws Exception {
		load(DATE);
		TestFx.run(() -> {
			((Menu) menu("Show/Hide Planets")).getItems().get(0).fire();
			assertFalse(node(plane.drawingPlaneComponent, "MARSPlanet").isVisible());
			assertFalse(node(plane.drawingPlaneComponentXZ, "MARSPlanet").isVisible());

			// The shock-wave entry toggles the node named "Shock": the first firing shows it and
			// the second hides it.
			menu("Show/Hide Shock waves").fire();
			assertTrue(node(plane.drawingPlaneComponent, "Shock").isVisible());
			menu("Show/Hide Shock waves").fire();
			assertFalse(node(plane.drawingPlaneComponent, "Shock").isVisible());

			// Shows the shock and zooms in again so that Reset has something to undo. Reset must
			// make Mars visible in both planes, hide the shock and put the scale back at 1.
			menu("Show/Hide Shock waves").fire();
			click(plane.zoomInBtn, MouseButton.PRIMARY);
			menu("Reset objects").fire();
			assertTrue(node(plane.drawingPlaneComponent, "MARSPlanet").isVisible());
			assertTrue(node(plane.drawingPlaneComponentXZ, "MARSPlanet").isVisible());
			assertFalse(node(plane.drawingPlaneComponent, "Shock").isVisible());
			assertEquals(1, DrawHelper.getScale(), 1e-9);
		});
	}

	@Test
	void cometSearchSendsThePickedWindowAndDistance() throws Exception {
		load(DATE);
		// Two days after the plane's date. The search is expected to stamp every found comet with
		// this start date.
		final Date start = new Date(DATE.getTime() + 2 * 86400000L);
		TestFx.run(() -> {
			menu("Search Comets").fire();
			final Node dialog = SearchCometsDialogBox.getSearchCometsComponent();
			((DatePicker) dialog.lookup("#startTime")).selectedDateProperty().set(start);
			((TextField) dialog.lookup("#distance")).setText("3");
			((Button) dialog.lookup("#okBtn")).fire();
		});
		// Blocks until an "Info" dialog appears, then closes it and returns its text.
		final String message = waitFor(() -> message("Info"));
		assertTrue(SpaceElementCollection.getComets().size() > 0);
		// The reported count must match the size of the comet collection exactly.
		assertEquals(SpaceElementCollection.getComets().size() + " comets have been found.", message);
		for (Comet comet : SpaceElementCollection.getSpaceElementWrapper().getComets()) {
			assertEquals(start, comet.getStartDate());
		}

		// a distance too small for any comet
		TestFx.run(() -> {
			// The dialog opens again with the start date already picked, so only the distance is
			// changed.
			menu("Search Comets").fire();
			((TextField) SearchCometsDialogBox.getSearchCometsComponent().lookup("#distance")).setText("0.0001");
			((Button) SearchCometsDialogBox.getSearchCometsComponent().lookup("#okBtn")).fire();
		});
		// A distance of 0.0001 is too small for any comet, so the count reported must be 0.
		assertEquals("0 comets have been found.", waitFor(() -> message("Info")));
	}

	@Test
	void cometSearchRefusesADistanceThatIsNoNumber() throws Exception {
		load(DATE);
		TestFx.run(() -> {
			menu("Search Comets").fire();
			((TextField) SearchCometsDialogBox.getSearchCometsComponent().lookup("#distance")).setText("far");
			((Button) SearchCometsDialogBox.getSearchCometsComponent().lookup("#okBtn")).fire();
			// The dialog shows the text of the number-parsing failure on "far". The check runs in
			// the same FX call, so the warning is already open before the click handler returns.
			assertEquals("invalid values : For input string: \"far\"", message("Warning"));
			// A bad value keeps the search dialog open. The test closes it itself so that later
			// tests open a fresh one.
			assertTrue(SearchCometsDialogBox.getSearchCometsComponent().getDialog().isShowing());
			SearchCometsDialogBox.getSearchCometsComponent().close();
		});
	}

	@Test
	void shockSurfaceFollowsTheEventStepsAndColourRange() throws Exception {
		load(DATE);
		// The first event and its number of steps are fetched straight from the service, so the
		// assertions below follow whatever the server holds.
		final Date event = ServiceFactory.getShockService().fetchShockwaves3dList().getEvents().get(0);
		final int steps = ServiceFactory.getShockService().fetchShockwave3d(event).getShockwaves().size();
		TestFx.run(() -> {
			plane.view3dCb.setSelected(true);
			plane.drawingPlaneComponent3d.updateShockwave(event);
		});
		// The conditional maps false to null, so waitFor keeps polling until the slider is shown.
		waitFor(() -> plane.getSwEventSlider().isVisible() ? true : null);
		TestFx.run(() -> {
			// Slider positions start at zero, so n steps give a maximum of n - 1.
			assertEquals(steps - 1, plane.getSwEventSlider().getMax());
			plane.getSwEventSlider().setValue(5);
			// Position 5 is the sixth step. The step label counts from one and pads to three
			// digits, giving "Step: 006".
			assertTrue(labels(plane.drawingPlaneComponent3d).stream().anyMatch(text -> text.startsWith("Step: 006")));
			assertEquals("2000", ((Label) plane.lookup("#frthBotLabel3d")).getText());
			assertEquals("km/s", ((Label) plane.lookup("#botLabel3d")).getText());

			// the colour-bar dialog's path: new bounds, then the surface is rebuilt
			plane.drawingPlaneComponent3d.setTminColorBar(0, 300);
			plane.drawingPlaneComponent3d.setTmaxColorBar(0, 900);
			plane.drawingPlaneComponent3d.buildShockwavesShapes();
			// With bounds of 300 and 900, the first label shows the minimum, 300, and the second
			// shows 500, which is 200 higher.
			assertEquals("300", ((Label) plane.lookup("#firstBotLabel3d")).getText());
			assertEquals("500", ((Label) plane.lookup("#sndBotLabel3d")).getText());
			plane.view3dCb.setSelected(false);
		});
	}

	/** Sets the date in the timestamp component and waits until the plane has been redrawn. */
	private static void load(Date date) throws Exception {
		TestFx.run(() -> plane.timestampComponent.setSelectedDate(date));
		// The pane stays disabled while the plane redraws, so enabled means the new date has been
		// drawn.
		waitFor(() -> plane.sPane.isDisable() ? null : true);
	}

	/**
	 * Polls on the FX thread up to 300 times, 100 ms apart, so it gives up after at least 30 s.
	 * Null means "not yet", so a callable with a yes/no answer must return null for no, as at 1078
	 * and 1099.
	 */
	private static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 300; i++) {
			final T result = TestFx.run(value);
			if (result != null) {
				return result;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Right-clicks the XY plane and returns the entry of the menu it shows. */
	private static MenuItem menu(String text) {
		// Right-clicking opens a MapMenu window. The showing one is found among all windows and
		// hidden at once, and its items can still be fired while it is hidden.
		click(plane.drawingPlaneComponent, MouseButton.SECONDARY);
		final MapMenu menu = (MapMenu) Window.getWindows().stream().filter(window -> window instanceof MapMenu && window.isShowing())
				.findFirst().get();
		menu.hide();
		return menu.getMenuItem(text);
	}

	private static void click(Node node, MouseButton button) {
		// Sets primary-button-down or secondary-button-down to match the button, marks the event
		// synthesized and still since press, and passes no pick result.
		Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, button, 1, false, false, false, false,
				button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, true, false, true, null));
	}

	/** The message of the last dialog with that title, which is closed. */
	private static String message(String title) {
		// Returns null when no dialog with the title is open, so it can be passed to waitFor
		// directly.
		final List<Window> dialogs = Window.getWindows().stream()
				.filter(window -> window instanceof Stage && title.equals(((Stage) window).getTitle())).collect(Collectors.toList());
		if (dialogs.isEmpty()) {
			return null;
		}
		// Takes the last matching window in Window.getWindows(), then closes it. The scene is
		// still attached, so the label can be read after the close.
		final Stage dialog = (Stage) dialogs.get(dialogs.size() - 1);
		dialog.close();
		return ((Label) dialog.getScene().lookup("#msg")).getText();
	}

	private static double[] centre(String id) {
		return centre(plane.drawingPlaneComponent, id);
	}

	/** Centre of a body: its circle, which is the first child of a probe. */
	private static double[] centre(Group drawing, String id) {
		final Node body = node(drawing, id);
		// A probe is a Group whose first child is its circle, while a planet or the Sun is itself
		// the circle. Any other shape makes this cast throw.
		final Circle circle = (Circle) (body instanceof Group ? ((Group) body).getChildren().get(0) : body);
		return new double[] { circle.getCenterX(), circle.getCenterY() };
	}

	private static Node node(Group drawing, String id) {
		// get throws NoSuchElementException if no child has the id, so an id that was never drawn
		// fails the test here.
		return drawing.getChildren().stream().filter(n -> id.equals(n.getId())).findFirst().get();
	}

	private static List<String> ids(Group drawing) {
		return drawing.getChildren().stream().map(Node::getId).collect(Collectors.toList());
	}

	private static List<String> labels(Group drawing) {
		// Keeps only the Label children's texts. For the 3D plane these include the step label
		// checked at 1082.
		return drawing.getChildren().stream().filter(n -> n instanceof Label).map(n -> ((Label) n).getText())
				.collect(Collectors.toList());
	}
}
