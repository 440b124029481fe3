/*
 * Shows a 3D JavaFX view with the Sun, optional axes, Parker spiral field lines for probes, PFSS
 * grid field lines and a coloured shockwave surface, all under one object group inside a SubScene.
 * initComponent must run first: it reads the border size, builds the scene and camera pivot, and
 * wires mouse, scroll and slider handlers. initComponentWith then attaches the timestamp
 * controller, whose date changes reach update and updateShockwave. Those start background tasks
 * that fetch a Carrington map and a shockwave event into fields, and the task listeners apply the
 * results on completion. The context menu from loadMenu drives the camera, visibility toggles and
 * the parameter used for colouring.
 */
package fr.meldator.irap.pt.client.controller.drawing3d;

import com.sun.javafx.geom.Vec3d;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.fieldLine.FieldPoint;
import fr.meldator.irap.map.CarringtonMap;
import fr.meldator.irap.map.CarringtonMapType;
import fr.meldator.irap.pos.Position;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper;
import fr.meldator.irap.pt.client.controller.eclipticPlane.EclipticPlaneController;
import fr.meldator.irap.pt.client.controller.timestamp.TimestampController;
import fr.meldator.irap.pt.client.controller.tools.carrington.CarringtonGridFieldLines;
import fr.meldator.irap.pt.client.controller.tools.carrington.CarringtonHelper;
import fr.meldator.irap.pt.client.controller.tools.carrington.CarringtonModel;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.pt.client.services.constant.CONFIG;
import fr.meldator.irap.shock.Shockwave3d;
import fr.meldator.irap.shock.Shockwave3dEvent;
import fr.meldator.irap.shock.Shockwave3dEvents;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.vplot.SolarSpeedWrapper;

import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.function.UnaryOperator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.AmbientLight;
import javafx.scene.Camera;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.PointLight;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Cylinder;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape3D;
import javafx.scene.shape.Sphere;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

import org.fxyz3d.geometry.Point3D;
import org.fxyz3d.scene.paint.Palette;
import org.fxyz3d.shapes.Cone;
import org.fxyz3d.shapes.composites.PolyLine3D;
import org.fxyz3d.shapes.primitives.ScatterMesh;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Drawing3dController extends Group implements Initializable, ICustomComponent {
	protected static final Logger log = LoggerFactory.getLogger(Drawing3dController.class);

	static final String RECT_BORDER_ID = "rectangleBorder";
	/**
	 * Distances in the scene are in kilometres: one AU is 1.5e8 and the Sun sphere radius is RSUN.
	 */
	static final double AU = 1.5E08;
	static final double RSUN = 696340.0;

	private double widthZone;
	private double heightZone;

	/**
	 * The two speed factors multiply together, so each pixel of horizontal drag turns the camera
	 * pivot by 0.2 degrees.
	 */
	private static double MOUSE_SPEED = 0.1;
	private static double ROTATION_SPEED = 2.0;

	double mouseStartPosX;
	double mouseStartPosY;
	double mousePosX;
	double mousePosY;
	double mouseOldX;
	double mouseOldY;
	double mouseDeltaX;
	double mouseDeltaY;

	static final int FIRST_NODE = 1;

	@FXML
	protected Rectangle rectangleBorder;
	@FXML
	protected Drawing3dController rootDrawing3d;

	protected EclipticPlaneController eclipticPlaneCtrl;
	protected SubScene subScene;
	protected Xform rootGroup;
	protected Xform objGroup;
	protected TimestampController timestampComponent;
	ScrollPane sPaneParent;
	Label txt2DTimestamp = new Label("");
	Label txt2DNosePosition = new Label("");

	/**
	 * Static, so every instance of this controller shares one context menu and one map from menu
	 * item to action.
	 */
	static final MapMenu mapMenu = new MapMenu();

	/**
	 * Date used to place a viewer and to fetch the Carrington map; it is set by update,
	 * updateShockwave and the result scroll bar.
	 */
	Date currentDate = new Date(0);

	// field lines
	private List<List<FieldLine>> gridFieldLines = null;
	/**
	 * Cache of Parker spiral lines per probe, so a later show or hide reuses the line and does not
	 * ask for a speed again.
	 */
	private Map<SpaceElement, FieldLine3d> probesFieldLines = null;
	private List<Date> gridFlTimes = null;
	/**
	 * Index of the grid time step last drawn, or -1 before any is drawn.
	 */
	private int currGridFieldLine = -1;
	// eventHandler to disable right click
	EventHandler<MouseEvent> filter;

	// 3d camera part
	Camera camera = null;
	/**
	 * Pivot that holds the camera; rotation, scroll scaling and viewer placement all act on it,
	 * not on the camera directly.
	 */
	Pivot cameraTransform = null;
	Group axes = null;
	Shape3D sunShape = null;
	Xform shockwavesShapes = null;
	Xform gridFieldLinesShapes = null;

	/**
	 * The map is created here so setParkerSpiral and runShowHideAll can look up lines before any
	 * has been built.
	 */
	public Drawing3dController() {
		CustomComponent.initCustomComponent(this);
		probesFieldLines = new HashMap<>();
	}

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
	}

	/**
	 * Order matters: the zone size is read from the border before init3dScene uses it for the
	 * SubScene and label positions, and init3dScene must create cameraTransform before the scroll
	 * and drag handlers can act on it.
	 */
	public void initComponent(Control rootController, EclipticPlaneController pDrawingEcliptic) {
		sPaneParent = (ScrollPane) rootController;
		eclipticPlaneCtrl = pDrawingEcliptic;
		widthZone = rectangleBorder.getWidth();
		heightZone = rectangleBorder.getHeight();
		// Consumes every mouse event, not only right clicks, while disableRightClick keeps it
		// installed as a filter.
		filter = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				event.consume();
			}
		};

		rootDrawing3d.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(final MouseEvent event) {
				event.consume();
				// The secondary button opens the shared context menu at the screen position of the
				// click.
				if (event.getButton() == MouseButton.SECONDARY) {
					mapMenu.show(rootDrawing3d, event.getScreenX(), event.getScreenY());
					event.consume();
				}
				// A primary click closes the menu and checks what was picked: a field line is a
				// PolyLine3D whose user data is the FieldLine3d, so the picked node's parent is
				// tested for that data before the properties dialog opens.
				if (event.getButton() == MouseButton.PRIMARY) {
					mapMenu.hide();
					// Open line properties dialog when a field line is clicked
					// === pick primary node ===
					PickResult res = event.getPickResult();
					log.debug("res " + res);
					if (res.getIntersectedNode() instanceof Node) {
						Node intersectedNode = res.getIntersectedNode();
						log.debug("Got node " + intersectedNode.getClass() + " " + intersectedNode.getParent());
						if (intersectedNode.getParent() instanceof PolyLine3D) {
							PolyLine3D parent = (PolyLine3D) intersectedNode.getParent();
							log.debug("Line parent " + parent.getParent());
							if (parent.getUserData() instanceof FieldLine3d) {
								FieldLine3d objUserData = (FieldLine3d) parent.getUserData();
								showLinePropertiesDialog(objUserData, objUserData.getSpaceElement());
							}
						}
					}
				}
			}
		});

		final double factor = 1.05;
		// A scroll with deltaY below zero passes 1.05 to the pivot, and any other scroll passes
		// 0.95.
		rootDrawing3d.setOnScroll(new EventHandler<ScrollEvent>() {

			@Override
			public void handle(ScrollEvent event) {
				double scaleF = 0.95;
				if (event.getDeltaY() < 0) {
					scaleF = factor;
				}
				cameraTransform.setScale(scaleF);
				event.consume();
			}
		});

		// Each move of the shockwave step slider redraws the surface for the new step.
		pDrawingEcliptic.getSwEventSlider().valueProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
				buildShockwavesShapes();
			}
		});

		// init
		subScene = init3dScene();
		initMouseControl();
	}

	public void initComponentWith(TimestampController pTimestampCtrl) {
		timestampComponent = pTimestampCtrl;
		// A null new value is ignored, so clearing the result date does not reset the view.
		timestampComponent.getResultDateProperty().addListener(new ChangeListener<Date>() {

			@Override
			public void changed(ObservableValue<? extends Date> arg0, Date arg1, Date arg2) {
				if (arg2 != null) {
					update(timestampComponent.getStartDate(), timestampComponent.getResultDate());
				}
			}
		});

		timestampComponent.getResultTScrollBar().valueProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
				// The scroll bar value is read as a percentage of the start to stop span: with
				// start at 00:00, stop at 10:00 and a value of 50, currentDate becomes 05:00.
				currentDate = new Date(
						startDate.getTime() + arg2.longValue() * (stopDate.getTime() - startDate.getTime()) / 100);
			}
		});
	}

	/**
	 * objGroup must exist before buildSunShape runs, because the Sun is added to it there. The
	 * SubScene is created with a depth buffer so nearer 3D shapes hide those behind them.
	 */
	private SubScene init3dScene() {
		// Create the 3D sub scene
		rootGroup = new Xform();
		objGroup = new Xform();
		SubScene subScene = new SubScene(rootGroup, widthZone, heightZone, true, SceneAntialiasing.BALANCED);
		subScene.setFill(Color.WHITE);

		// Create the sun
		sunShape = buildSunShape();

		// Create the 3D scene
		rootGroup.getChildren().add(objGroup);
		// The axes are 60 units long before scaling, so with a scale of 80000 each one reaches
		// 4.8e6 km; they start hidden and the menu toggles them.
		axes = getAxes(80000.0);
		axes.setVisible(false);
		objGroup.getChildren().add(axes);
		camera = new PerspectiveCamera(true);
		subScene.setCamera(camera);
		camera.setRotate(0);
		// Clip planes in km: the far plane at 5 AU (7.5e8 km) and the near plane at 10000 km.
		camera.setFarClip(5 * AU);
		camera.setNearClip(10000);

		// Set pivot pour position de caméra
		cameraTransform = new Pivot();
		cameraTransform.getChildren().add(camera);
		// Called once cameraTransform exists; earlier calls return at once.
		setViewer(null);
		rootGroup.getChildren().add(cameraTransform);

		// Light
		AmbientLight ambientLightRoot = new AmbientLight(Color.WHITE);
		PointLight pointLight = new PointLight();
		pointLight.setColor(Color.WHITE);
		Group lightGroup = new Group();
		lightGroup.getChildren().add(ambientLightRoot);
		rootGroup.getChildren().add(lightGroup);
		pointLight.setRotate(45);
		// Moves the ambient light group back by 1.5e8 km along Z.
		lightGroup.setTranslateZ(-1.5E08);

		rootDrawing3d.getChildren().add(subScene);
		rootDrawing3d.getChildren().add(txt2DTimestamp);
		rootDrawing3d.getChildren().add(txt2DNosePosition);
		// Both labels sit at the bottom left of the zone, the nose distance 30 pixels above the
		// bottom and the timestamp 15 pixels above it.
		txt2DNosePosition.setLayoutX(5);
		txt2DNosePosition.setLayoutY(heightZone - 30);
		txt2DNosePosition.setFont(Font.font("null", FontWeight.NORMAL, 12));
		txt2DTimestamp.setLayoutX(5);
		txt2DTimestamp.setLayoutY(heightZone - 15);
		txt2DTimestamp.setFont(Font.font("null", FontWeight.NORMAL, 12));

		return subScene;
	}

	/**
	 * One axis arrow along +Y: the cylinder is 60 units high and centred at the origin, so moving
	 * it up by 30 makes it span 0 to 60, and the cone is turned 180 degrees about Z and moved so
	 * it caps that end.
	 */
	private static Group getAxis(Color color) {
		Group axis = new Group();
		Cylinder cyl_line = new Cylinder(1, 60);
		cyl_line.getTransforms().addAll(new Translate(0, 30, 0));
		double h = 5;
		Cone cyl_arrow = new Cone(10, 2, h, color);
		cyl_arrow.getTransforms().addAll(new Rotate(180, Rotate.Z_AXIS), new Translate(0, -60 - h, 0));
		cyl_line.setMaterial(new PhongMaterial(color));
		axis.getChildren().addAll(cyl_line, cyl_arrow);
		return axis;
	}

	/**
	 * Y is used as built; X comes from turning an axis -90 degrees about Z and Z from turning one
	 * 90 degrees about X; the whole group is then scaled uniformly by pSize.
	 */
	private static Group getAxes(double pSize) {
		Group axes = new Group();
		final Group xAxis = getAxis(Color.RED);
		xAxis.getTransforms().addAll(new Rotate(-90, Rotate.Z_AXIS));
		final Group yAxis = getAxis(Color.GREEN);
		final Group zAxis = getAxis(Color.BLUE);
		zAxis.getTransforms().addAll(new Rotate(90, Rotate.X_AXIS));
		axes.getChildren().addAll(xAxis, yAxis, zAxis);
		axes.getTransforms().add(new Scale(pSize, pSize, pSize));
		return axes;
	}

	/**
	 * A press resets the old and current positions to the press point, so the first drag delta is
	 * measured from where the button went down, not from a previous drag.
	 */
	private void initMouseControl() {
		rootDrawing3d.setOnMousePressed((MouseEvent me) -> {
			mouseStartPosX = me.getSceneX();
			mouseStartPosY = me.getSceneY();
			mousePosX = me.getSceneX();
			mousePosY = me.getSceneY();
			mouseOldX = me.getSceneX();
			mouseOldY = me.getSceneY();
		});

		rootDrawing3d.setOnMouseDragged((MouseEvent me) -> {
			mouseOldX = mousePosX;
			mouseOldY = mousePosY;
			mousePosX = me.getSceneX();
			mousePosY = me.getSceneY();
			mouseDeltaX = (mousePosX - mouseOldX);
			mouseDeltaY = (mousePosY - mouseOldY);
			// Only the horizontal delta with the primary button turns the view, about the Z axis:
			// a 10 pixel drag to the right subtracts 10 * 0.1 * 2.0 = 2 degrees from the pivot
			// rotation.
			if (me.isPrimaryButtonDown()) {
				cameraTransform.setRotationAxis(new javafx.geometry.Point3D(0.0, 0.0, 1.0));
				cameraTransform
						.setRotate(cameraTransform.getRotate() - mouseDeltaX * MOUSE_SPEED * ROTATION_SPEED * 1.0);
			}
		});
	}

	/**
	 * Rebuilds the whole context menu. The shock catalogue is fetched when this runs, so new
	 * events show up only after another call.
	 */
	public void loadMenu() {

		// Create header menu
		List<Item> listMenu = new ArrayList<>();

		// Shock
		Item shockMenu = new Item("3D shock cat");
		// Call Service to get list event
		Shockwave3dEvents shockList = ServiceFactory.getShockService().fetchShockwaves3dList();
		// Menu labels show each event in UTC to the minute, for example 2021-10-28T15:35.
		SimpleDateFormat formateddate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		formateddate.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (Date lDate : shockList.getEvents()) {
			Item lItem = new Item(formateddate.format(lDate));
			shockMenu.add(lItem);
			// Choosing an event loads its map and shockwave through updateShockwave, then moves
			// the timestamp controller to the same date.
			mapMenu.getMap().put(lItem, new ISelectedItem() {
				@Override
				public void run() {
					updateShockwave(lDate);
					timestampComponent.setSelectedDate(lDate);
				}
			});
		}
		listMenu.add(shockMenu);

		// Show/hide PFSS lines
		Item menuPFSSGridLines = new Item("Show/hide PFSS lines");
		listMenu.add(menuPFSSGridLines);
		mapMenu.getMap().put(menuPFSSGridLines, new ISelectedItem() {
			@Override
			public void run() {
				showHidePFSSGridLines();
			}
		});

		// Call back view
		if (SpaceElementCollection.getSpaceElementWrapper() != null) {
			Item setCameraItem = new Item("Set camera");
			listMenu.add(setCameraItem);

			Item resetViewItem = new Item("Reset view");
			setCameraItem.add(resetViewItem);
			mapMenu.getMap().put(resetViewItem, new ISelectedItem() {
				@Override
				public void run() {
					setViewer(null); // Initial viewer
				}
			});

			for (SpaceElement spaceElement : SpaceElementCollection.getSpaceElementWrapper().getSpaceElements()) {
				// Camera targets are limited to defined elements whose id is one of the fixed ids
				// listed here.
				if (spaceElement.isDefined() && (spaceElement.getId() == -234 || spaceElement.getId() == -235
						|| spaceElement.getId() == -96 || spaceElement.getId() == -21
						|| spaceElement.getId() == -144 || spaceElement.getId() == 399)) {
					Item cameraItem = new Item(spaceElement.getLongName());
					setCameraItem.add(cameraItem);
					mapMenu.getMap().put(cameraItem, new ISelectedItem() {
						@Override
						public void run() {
							setViewer(spaceElement);
						}
					});
				}
			}

			// Show/hide magnetic field line
			Item menuShowHideFL = new Item("Show/hide Parker spiral");
			listMenu.add(menuShowHideFL);

			Item menuShowHideAll = new Item("All");
			menuShowHideFL.add(menuShowHideAll);
			mapMenu.getMap().put(menuShowHideAll, new ISelectedItem() {
				@Override
				public void run() {
					log.debug("Show/hide All");
					runShowHideAll();
				}
			});

			for (final SpaceElement element : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
				if (element.isDefined()) {
					Item menuShowHideFLRun = new Item(element.getLongName());
					menuShowHideFL.add(menuShowHideFLRun);
					mapMenu.getMap().put(menuShowHideFLRun, new ISelectedItem() {
						@Override
						public void run() {
							setParkerSpiral(element);
							log.debug("Show/hide {}", element.getLongName());
						}
					});
				}
			}

		}
		// Show axes
		Item showAxesCkb = new Item("Show/hide axes");
		mapMenu.getMap().put(showAxesCkb, new ISelectedItem() {
			@Override
			public void run() {
				if (axes != null) {
					axes.setVisible(!axes.isVisible());
				}
			}
		});
		listMenu.add(showAxesCkb);

		// Set The COLOR LABEL
		final Item menuDataType = new Item("Set Data");

		Item shockSpeed = new Item("Shock speed");
		Item alfven = new Item("Mach_Alfven");
		Item machField = new Item("Mach_fm");
		Item compRatio = new Item("Comp_Ratio");
		Item thetaBN = new Item("Theta_BN");

		// The array order sets the index stored in dataTypeNo, which selects the column of each
		// shockwave parameter row, the entry in the colour bar bounds and the unit label in
		// buildShockwavesShapes.
		Item[] tItem = new Item[] { shockSpeed, alfven, machField, compRatio, thetaBN };
		int lId = 0;
		for (final Item item : tItem) {
			final int itemIdx = lId++;
			mapMenu.getMap().put(item, new ISelectedItem() {
				@Override
				public void run() {
					dataTypeNo = itemIdx;
					buildShockwavesShapes();
				}
			});
			menuDataType.add(item);
		}

		listMenu.add(menuDataType);

		// Existing items are cleared first so repeated calls do not stack duplicate menus.
		mapMenu.getItems().clear();
		mapMenu.addAll(listMenu);
	}

	/**
	 * With no element the pivot returns to a fixed overview point at (3e7, 3e7, 1.5e7) km looking
	 * at the Sun. With an element, its Carrington longitude and latitude at currentDate and the
	 * length of its position give spherical coordinates, converted to Cartesian for the pivot
	 * position, which then looks back at the origin.
	 */
	private void setViewer(SpaceElement pSE) {
		if (cameraTransform == null) {
			return;
		}
		if (pSE == null) {
			cameraTransform.setRotate(0);
			cameraTransform.setPosition(3 * 1.0E7, 3 * 1.0E7, 1.5 * 1.0E7);
			cameraTransform.lookAt(new Vec3d(0.0, 0.0, 0.0), new Vec3d(0.0, 0.0, 1.0));
		} else {
			cameraTransform.setRotate(0);
			Position pos = pSE.getPosition();
			double[] lCoord = CarringtonHelper.computeCarringtonCoordinates(pSE, currentDate, true);
			double[] lCartesianCoord = CoordConverter.toCartesian(lCoord[0], lCoord[1], pos.length());
			cameraTransform.setPosition(lCartesianCoord[0], lCartesianCoord[1], lCartesianCoord[2]);
			log.info("Set position to " + lCartesianCoord[0] + " " + lCartesianCoord[1] + " " + lCartesianCoord[2]);
			cameraTransform.lookAt(new Vec3d(0.0, 0.0, 0.0), new Vec3d(0.0, 0.0, 1.0));
		}
	}

	/**
	 * Toggle: a cached and visible line is hidden; in every other case the line is shown, which
	 * may ask for a wind speed if none is cached.
	 */
	private void setParkerSpiral(SpaceElement pSe) {
		if (probesFieldLines.get(pSe) != null && probesFieldLines.get(pSe).isVisible()) {
			setParkerSpiral(pSe, false, -1);
		} else {
			setParkerSpiral(pSe, true, -1);
		}
	}

	/**
	 * A pWindSpeed of -1 means ask the user; if the dialog also returns -1 (cancel or invalid
	 * number) nothing is built. A new line is cached and added to objGroup, and hiding a probe
	 * with no cached line does nothing.
	 */
	private void setParkerSpiral(SpaceElement pSe, boolean pVisible, double pWindSpeed) {
		FieldLine3d flp = probesFieldLines.get(pSe);
		if (flp != null) {
			flp.setVisible(pVisible);
		} else if (pVisible) {// No sw and must be visible => ask user
			double solarWind = pWindSpeed;
			if (solarWind == -1) {
				solarWind = showLinePropertiesDialog(null, pSe);
			}
			if (solarWind != -1) {
				FieldLine fl = FieldLine3d.getParkerFieldLine(pSe, solarWind);
				FieldLine3d line3d = new FieldLine3d(fl, solarWind, 15000, Color.web(pSe.getColor()));
				line3d.setSpaceElement(pSe);
				probesFieldLines.put(pSe, line3d);
				objGroup.getChildren().add(line3d.getTg());
			}
		}

	}

	/**
	 * If any cached line is visible, all probes' lines are hidden; only when none is visible are
	 * they all shown, and missing lines are then built at 400 km/s without asking.
	 */
	private void runShowHideAll() {

		boolean showAll = true;
		for (FieldLine3d line3d : probesFieldLines.values()) {
			if (line3d.isVisible()) {
				showAll = false;
			}
		}
		for (final SpaceElement element : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
			if (element.isDefined()) {
				setParkerSpiral(element, showAll, 400);
			}
		}
	}

	/**
	 * Two modes: with pLine3d null it asks for a speed and returns it, or -1 on cancel or invalid
	 * input; with a line it edits that line's speed and width in place. Callers use the return
	 * value only in the first mode.
	 */
	private double showLinePropertiesDialog(FieldLine3d pLine3d, SpaceElement pSe) {
		Dialog<String> dialog = new Dialog<>();
		if (pLine3d != null) {
			dialog.setTitle(pLine3d.getSpaceElement().getName() + " line properties");
		} else {
			dialog.setTitle("Choose solar wind speed (km/s)");
		}

		final DecimalFormat lDf = new DecimalFormat("#.#");

		final ButtonType okButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(okButtonType, ButtonType.CANCEL);

		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 100, 10, 10));

		double vsw = 400;

		if (pLine3d != null) {
			vsw = pLine3d.getSolarWindSpeed();
		}
		int lIdx = 0;
		grid.add(new Label("SW speed"), 0, lIdx);
		final TextField lTfVsw = new TextField("" + vsw);
		grid.add(lTfVsw, 1, lIdx);
		grid.add(new Label("km/s"), 2, lIdx);
		lIdx++;

		// define a lineWidth text field that accepts only positive integers
		TextField lTfLineWidth = new TextField();
		lTfLineWidth.setTooltip(new Tooltip("Enter only a positive integer"));
		// Accepts the empty string or a positive integer with no leading zero, so "0" and "07" are
		// rejected as typed.
		UnaryOperator<TextFormatter.Change> filter = change -> {
			String text = change.getControlNewText();
			if (text.matches("([1-9][0-9]*)?")) {
				return change;
			}
			return null;
		};
		TextFormatter<String> textFormatter1 = new TextFormatter<>(filter);
		lTfLineWidth.setTextFormatter(textFormatter1);

		if (pLine3d != null) {
			grid.add(new Label("Line width"), 0, lIdx);
			lTfLineWidth.setText("" + pLine3d.getLineWidthNb());
			// The first time a line is edited its current width becomes the reference, so later
			// widths are whole multiples of it.
			if (pLine3d.getLineWidthReference() == -1) {
				pLine3d.setLineWidthReference(pLine3d.getLineWidth());
			}
			grid.add(lTfLineWidth, 1, lIdx);
			lIdx++;
		}

		final CheckBox lCbx = new CheckBox("Get value from in situ data");
		grid.add(lCbx, 0, lIdx);
		lCbx.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> arg0, Boolean arg1, Boolean arg2) {
				// When checked, the speed is taken from in situ data for this element in the hour
				// after startDate; the first value is shown with one decimal, so 412.37 becomes
				// 412.4. With no data a warning is shown and the box is unchecked.
				if (arg2) {
					// get SW speed according to data at startDate
					Date endDate = new Date(startDate.getTime() + 3600 * 1000);
					SolarSpeedWrapper lSolarSpeedWrapper = ServiceFactory.getVPlotService().fetchSolarSpeeds(startDate,
							endDate, pSe.getName());
					if (lSolarSpeedWrapper.getSolarSpeeds().isEmpty()) {
						DialogBox.warn("No data found.\nMake sure that PropTool server is running ! : "
								+ CONFIG.SERVER_URL);
						lCbx.setSelected(false);
					} else {
						// take the first of this list
						lTfVsw.setText(lDf.format(lSolarSpeedWrapper.getSolarSpeeds().get(0).getSpeed()));
					}
				}
			}
		});

		dialog.getDialogPane().setContent(grid);

		dialog.setResultConverter(dialogButton -> {
			if (dialogButton == okButtonType) {
				// OK with an empty speed field gives "400"; any other button makes the result
				// empty, so the caller treats it as cancelled.
				return lTfVsw.getText().isEmpty() ? "400" : lTfVsw.getText();
			}
			return null;
		});

		Optional<String> result = dialog.showAndWait();
		if (result.isPresent()) {
			try {
				// A comma is turned into a dot so "450,5" parses as 450.5.
				double lVsw = Double.parseDouble(result.get().replace(',', '.'));
				if (pLine3d != null) {
					// An empty width keeps the current multiple; the line is rebuilt from a new
					// Parker line at the new speed, with width equal to the multiple times the
					// reference, for example 3 times the reference for a multiple of 3.
					int lWidthNb = lTfLineWidth.getText().isEmpty() ? pLine3d.getLineWidthNb()
							: Integer.parseInt(lTfLineWidth.getText());
					FieldLine fl = FieldLine3d.getParkerFieldLine(pLine3d.getSpaceElement(), lVsw);
					pLine3d.setSolarWindSpeed(lVsw);
					pLine3d.setLineWidthNb(lWidthNb);
					pLine3d.setNewPoints(fl, pLine3d.getLineWidthNb() * pLine3d.getLineWidthReference());
				} else {
					vsw = lVsw;
				}
			} catch (NumberFormatException e) {
				log.warn("Invalid line properties value: " + e.getMessage());
				DialogBox.warn("Invalid number: " + result.get());
				// On bad input an edited line is left unchanged, while the ask-for-speed mode
				// returns -1 so no line gets built.
				if (pLine3d == null) {
					vsw = -1;
				}
			}
		} else {
			vsw = -1;
		}
		return vsw;

	}

	/**
	 * Returns the sphere itself, not its rotated holder, so setSunMap can reach its material
	 * later.
	 */
	private Shape3D buildSunShape() {
		Sphere sphere = new Sphere(RSUN);
		PhongMaterial sunMaterial = new PhongMaterial();

		sunMaterial.setDiffuseColor(Color.ORANGE);

		sphere.setMaterial(sunMaterial);
		Xform sunpole = new Xform();
		sunpole.setRotateX(-90);
		sunpole.setRotateZ(-90);
		sunpole.getChildren().add(sphere);
		objGroup.getChildren().add(sunpole);

		return sphere;
	}

	/**
	 * A map is drawn as the diffuse texture over a white base so its colours are not tinted; with
	 * no map the Sun falls back to plain orange. If the image cannot be built, the material is
	 * left as it was.
	 */
	private void setSunMap(CarringtonMap pMap) {
		try {
			PhongMaterial sunMaterial = (PhongMaterial) sunShape.getMaterial();
			if (pMap != null) {
				Image img = CarringtonHelper.createImage(pMap);
				sunMaterial.setDiffuseColor(Color.WHITE);
				sunMaterial.setDiffuseMap(img);
			} else {
				sunMaterial.setDiffuseColor(Color.ORANGE);
				sunMaterial.setDiffuseMap(null);
			}
		} catch (IOException e) {
			log.warn("Cannot create image from carrington map " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Indexes past the end are ignored and currGridFieldLine keeps its value. The container is
	 * created once and added to objGroup; each call builds the new ribbons first, then swaps them
	 * in for the previous step's ribbons.
	 */
	private void drawGridFieldLines(int pIdx) {
		if (gridFieldLines == null || gridFieldLines.isEmpty()) {
			return;
		}
		log.debug("Draw grid with currIdx={} pIdx={} grflsize={}", currGridFieldLine, pIdx, gridFieldLines.size());
		if (pIdx < gridFieldLines.size()) {
			currGridFieldLine = pIdx;
			if (gridFieldLinesShapes == null) {
				gridFieldLinesShapes = new Xform();
				objGroup.getChildren().add(gridFieldLinesShapes);
			}
			Xform flPolylines = new Xform();
			for (FieldLine lLine : gridFieldLines.get(pIdx)) {
				List<Point3D> lPoints = new ArrayList<>();
				for (FieldPoint lFieldPoint : lLine.getPoints()) {
					lPoints.add(new Point3D((float) lFieldPoint.getX(), (float) lFieldPoint.getY(),
							(float) lFieldPoint.getZ()));
				}
				// Each field line becomes a ribbon 20000 km wide, coloured by
				// CarringtonGridFieldLines.getFLColor.
				PolyLine3D pl = new PolyLine3D(lPoints, 20000, CarringtonGridFieldLines.getFLColor(lLine),
						PolyLine3D.LineType.RIBBON);
				flPolylines.getChildren().add(pl);
			}
			gridFieldLinesShapes.getChildren().clear();
			gridFieldLinesShapes.getChildren().add(flPolylines);

		}
	}

	private void showHidePFSSGridLines() {
		if (gridFieldLinesShapes == null) {
			return;
		}
		gridFieldLinesShapes.setVisible(!gridFieldLinesShapes.isVisible());
	}

	/**
	 * Build the curved surface of the shockwaves
	 */
	public void buildShockwavesShapes() {
		// Debut le refresh picture
		if (shockwavesShapes == null) {
			shockwavesShapes = new Xform();
			objGroup.getChildren().add(shockwavesShapes);
		}
		// With no shockwave event loaded only the empty container is made. The slider value,
		// truncated to an int, selects the time step.
		if (shockwaveEvent != null) {
			// getTime
			int pIdTime = (int) eclipticPlaneCtrl.getSwEventSlider().getValue();
			Shockwave3d lS3d = shockwaveEvent.getShockwaves().get(pIdTime);
			if (lS3d != null) {

				double[] tt = shockwaveEvent.getMinMaxList().get(dataTypeNo);

				String lDataLabel = "";
				switch (dataTypeNo) {
				case 0:
					lDataLabel = "km/s";
					break;
				case 4:
					lDataLabel = "Deg";
					break;
				default:
					break;
				}

				// Colour bounds come from the per-parameter arrays, so with the defaults shock
				// speed spans 100 to 2000 and Theta_BN spans 0 to 90.
				final double[] minmax = new double[] { getTminColorBar(dataTypeNo), getTmaxColorBar(dataTypeNo) };

				// shape size
				final int sizeDiv = 20;
				// Point size grows with the step: step 0 gives 20000 km, step 10 gives (1 + 10^1.2
				// / 10) * 20000, about 51700 km.
				double sizeShape = (1 + Math.pow(eclipticPlaneCtrl.getSwEventSlider().getValue(), 1.2) / 10.0)
						* (400000.0 / sizeDiv);

				eclipticPlaneCtrl.refreshColorMap3d(minmax[0], minmax[1], lDataLabel);

				SimpleDateFormat formateddate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
				formateddate.setTimeZone(TimeZone.getTimeZone("UTC"));
				DecimalFormat lDecimalFormat = new DecimalFormat("000");
				// The step is shown one-based with three digits, so index 4 appears as "005".
				txt2DTimestamp.setText(
						"Step: " + lDecimalFormat.format(pIdTime + 1) + "   Time: " + formateddate.format(lS3d.getTime()));
				DecimalFormat lNoseFormat = new DecimalFormat("#.##");
				// The nose distance is shown in solar radii: 6963400 km gives 10.
				txt2DNosePosition.setText("Nose distance: " + lNoseFormat.format(lS3d.getNoseDist() / RSUN) + " Rsun");

				// The mesh is built on the first draw and reused afterwards by replacing its
				// points, so the container holds one child, the ScatterMesh.
				if (shockwavesShapes.getChildren().isEmpty()) {
					shockwavesShapes.getChildren()
							.add(buildShockwaveShape(lS3d, sizeShape, dataTypeNo, minmax[0], minmax[1]));
				} else {
					setShockwaveShape((ScatterMesh) shockwavesShapes.getChildren().get(0), lS3d, sizeShape, dataTypeNo,
							minmax[0], minmax[1]);
				}
			}

		}
	}

	/**
	 * Build a shape representing the curved surface of a shockwave. This shape
	 * is build from the 3D model and colored according to physical parameter
	 * chosen by the user
	 * 
	 * @param pSW3d
	 *            : the model for which the shape is to be build
	 * @param pSize
	 *            : the size of this shape
	 * @param pColIdx
	 *            : the column number used for color parameter in tables of data
	 * @return the shape build
	 * 
	 */
	private static ScatterMesh buildShockwaveShape(Shockwave3d pSW3d, double pSize, int pColIdx, double pTmin,
			double pTmax) {
		List<Point3D> lPoints = new ArrayList<>();

		// Points whose chosen parameter is NaN are left out; the parameter is carried as the
		// fourth component of each point and is what the texture colouring reads.
		for (int idP = 0; idP < pSW3d.getPositions().size(); idP++) {
			double[] lPos = pSW3d.getPositions().get(idP);
			double[] lParameters = pSW3d.getParameters().get(idP);
			if (!Double.isNaN(lParameters[pColIdx])) {
				lPoints.add(new Point3D((float) lPos[0], (float) lPos[1], (float) lPos[2], (float) lParameters[pColIdx]));
			}
		}
		ScatterMesh visual = new ScatterMesh(lPoints, true, pSize, 0);
		visual.setTextureModeVertices3D(2500, p -> p.f, pTmin, pTmax);
		visual.setTextureModeVertices3D(Palette.ColorPalette.HSB, 2500, p -> p.f);
		return visual;
	}

	/**
	 * Same point filtering as buildShockwaveShape, but it refills an existing mesh and sets its
	 * height to the new size instead of creating a new one.
	 */
	private static ScatterMesh setShockwaveShape(ScatterMesh pScatterMesh, Shockwave3d pSW3d, double pSize, int pColIdx,
			double pTmin, double pTmax) {
		List<Point3D> lPoints = new ArrayList<>();

		for (int idP = 0; idP < pSW3d.getPositions().size(); idP++) {
			double[] lPos = pSW3d.getPositions().get(idP);
			double[] lParameters = pSW3d.getParameters().get(idP);
			if (!Double.isNaN(lParameters[pColIdx])) {
				lPoints.add(new Point3D((float) lPos[0], (float) lPos[1], (float) lPos[2], (float) lParameters[pColIdx]));
			}
		}
		pScatterMesh.setScatterData(lPoints);
		pScatterMesh.setHeight(pSize);
		pScatterMesh.setTextureModeVertices3D(2500, p -> p.f, pTmin, pTmax);
		return pScatterMesh;
	}

	/**
	 * Scales the border and keeps it centred on the origin: 100 by 50 scaled by 30 becomes 3000 by
	 * 1500 with its corner at (-1500, -750).
	 */
	public void resizeRectangle(Double scale) {
		rectangleBorder.setWidth(rectangleBorder.getWidth() * scale);
		rectangleBorder.setHeight(rectangleBorder.getHeight() * scale);
		rectangleBorder.setX(-rectangleBorder.getWidth() / 2);
		rectangleBorder.setY(-rectangleBorder.getHeight() / 2);
	}

	public void initRectangleBorder() {
		rectangleBorder.setWidth(widthZone);
		rectangleBorder.setHeight(heightZone);
		rectangleBorder.setX(-rectangleBorder.getWidth() / 2);
		rectangleBorder.setY(-rectangleBorder.getHeight() / 2);
		rectangleBorder.setId(RECT_BORDER_ID);
	}

	/**
	 * Adds the border back to the view, resets it to the zone size, then enlarges it thirty times.
	 */
	public void resetView() {
		rootDrawing3d.getChildren().add(rectangleBorder);
		initRectangleBorder();
		resizeRectangle(30.0);
	}

	private Node findByName(String pId) {
		return DrawHelper.findByName(rootDrawing3d.getChildren(), pId);
	}

	/**
	 * Installs the consume-all filter, so every mouse event on this view is stopped before its
	 * handlers run, until enableRightClick removes it.
	 */
	public void disableRightClick() {
		rootDrawing3d.addEventFilter(MouseEvent.ANY, filter);
	}

	public void enableRightClick() {
		rootDrawing3d.removeEventFilter(MouseEvent.ANY, filter);
	}

	public void setDrawingCME(boolean pCme) {
	}

	/**
	 * True only when an event is loaded and it has at least one time step.
	 */
	public boolean isDrawingShock() {
		return shockwaveEvent != null && !shockwaveEvent.getShockwaves().isEmpty();
	}

	private void waitCursor() {
		eclipticPlaneCtrl.setCursor(Cursor.WAIT);
	}

	private void endCursor() {
		eclipticPlaneCtrl.setCursor(null);
	}

	Date startDate = new Date(0);
	Date stopDate = new Date(0);
	private CarringtonModel carringtonModel = new CarringtonModel();
	private CarringtonMapType cmType = new CarringtonMapType();
	private CarringtonMap carringtonMap;
	private Shockwave3dEvent shockwaveEvent;

	/**
	 * Set up the carrington map type for the given date
	 * 
	 * @return the success of setup
	 * 
	 */
	private boolean setUpImage(Date pDate) {
		// Sets the map type from the model's observer, measurement and instrument for the date;
		// each Optional is read with get, so an empty one throws NoSuchElementException. It
		// returns true on every path that ends normally.
		CarringtonModel.getTreeCMaps();
		carringtonModel.reset(pDate);
		cmType.setProbe(carringtonModel.getObserver().get());
		cmType.setMeasurement(carringtonModel.getMeasurement().get());
		cmType.setInstrument(carringtonModel.getInstrument().get());
		cmType.getRadialDistances().clear();
		return true;
	}

	/**
	 * Reloads only when the start date changed or no stop date is known yet; the new start becomes
	 * currentDate, then the map type is reset and the Sun map fetched in the background.
	 */
	public void update(Date currDate, Date resultDate) {
		// 1) Check if pStartDate and pStopDate are not the same as Panel
		// 2) Update all
		if ((currDate != null && !currDate.equals(startDate)) || stopDate == null) {
			// 1) Set the start date and stop dates (at least for the parameters dialog)
			startDate = currDate;
			stopDate = resultDate;
			currentDate = startDate;

			// 2) Update the carrington map panel
			setUpImage(currentDate);

			// 3) Draw carrington map
			fetchSunMap();

		} else {
			log.debug("Avoid update: start=" + currDate + " " + startDate + " stop=" + resultDate + " " + stopDate);
		}
	}

	/**
	 * Repeating the date already shown does nothing. Otherwise the Sun map and the shockwave event
	 * for pDate are both fetched on background threads.
	 */
	public void updateShockwave(Date pDate) {
		// Check if pDate differs from the current date, then update all
		if ((pDate != null && !pDate.equals(currentDate))) {
			currentDate = pDate;
			// Update the carrington map panel
			setUpImage(pDate);

			// Draw carrington map
			fetchSunMap();

			// Getting shockwaves
			fetchShockwaves(pDate);

		} else {
			log.debug("Avoid update: start=" + currentDate + " " + pDate);
		}
	}

	/**
	 * Fetch the carrington map image for the currently displayed date
	 * 
	 */
	private void fetchSunMap() {
		Task<Object> lWorker = updateImageWorker();
		// Task state changes are delivered on the JavaFX thread, so the material can be changed
		// here; success applies the fetched map, and failure or cancel falls back to the plain
		// Sun.
		lWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {

			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,
					Worker.State newValue) {
				if (newValue == Worker.State.SUCCEEDED) {
					setSunMap(carringtonMap);
				} else if (newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
					log.warn("Carrington map not found - " + lWorker.getException().getMessage());
					setSunMap(null);
				}
			}
		});
		new Thread(lWorker).start();
	}

	/**
	 * Return the task to perform the update of the map image
	 */
	private Task<Object> updateImageWorker() {
		// Runs off the JavaFX thread and only stores the map in carringtonMap, which the state
		// listener then reads.
		return new Task<Object>() {
			@Override
			protected Object call() {
				carringtonMap = ServiceFactory.getCarringtonMapService().getCarringtonMap(currentDate, cmType);
				return true;
			}
		};
	}

	private void fetchShockwaves(final Date pDate) {
		Task<Object> lWorker = updateShockwavesWorker(pDate);
		lWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {

			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,
					Worker.State newValue) {
				if (newValue == Worker.State.SUCCEEDED) {
					log.debug("Shockwave succeeded - found " + shockwaveEvent.getShockwaves().size() + " steps.");
					// A non-empty event sets the step slider to 0 through the number of steps
					// minus 1 in steps of 1, shows it with the colour palette and draws the
					// current step; an empty event hides both.
					if (shockwaveEvent != null && !shockwaveEvent.getShockwaves().isEmpty()) {
						eclipticPlaneCtrl.getSwEventSlider().setMin(0);
						eclipticPlaneCtrl.getSwEventSlider().setMax(shockwaveEvent.getShockwaves().size() - 1);
						eclipticPlaneCtrl.getSwEventSlider().setBlockIncrement(1);
						eclipticPlaneCtrl.getSwEventSlider().setVisible(true);
						eclipticPlaneCtrl.getPalette3d().setVisible(true);
						// Draw picture of shockwave
						buildShockwavesShapes();
					} else {
						eclipticPlaneCtrl.getSwEventSlider().setVisible(false);
						eclipticPlaneCtrl.getPalette3d().setVisible(false);
					}
					endCursor();
				} else if (newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
					endCursor();
					log.warn("Shockwaves not found - " + lWorker.getException().getMessage());
				}
			}
		});
		// The wait cursor is reset by the listener on success, failure or cancel.
		new Thread(lWorker).start();
		// The wait cursor is set after the thread starts. The listener resets it once the task
		// ends.
		waitCursor();
	}

	private Task<Object> updateShockwavesWorker(final Date pDate) {
		return new Task<Object>() {
			@Override
			protected Object call() {
				long lStart = System.currentTimeMillis();
				// The fetched event replaces shockwaveEvent for every reader; the fetch time is
				// logged in seconds.
				shockwaveEvent = ServiceFactory.getShockService().fetchShockwave3d(pDate);

				long lDuration = System.currentTimeMillis() - lStart;
				log.debug("Return fetchShockwave Nb found: " + shockwaveEvent.getShockwaves().size() + ". Read in "
						+ (lDuration / 1000.0) + "s");

				return true;
			}
		};
	}

	// Properties
	private double minColorBar = 100;
	private double maxColorBar = 2000;
	/**
	 * Default colour bar bounds per parameter, indexed like the Set Data menu: shock speed,
	 * Mach_Alfven, Mach_fm, Comp_Ratio, Theta_BN.
	 */
	private final double[] tMinColorBar = new double[] { 100, 0, 0, 0, 0 };
	private final double[] tMaxColorBar = new double[] { 2000, 10, 10, 4, 90 };
	private int dataTypeNo = 0;

	private String[] tDataTypeName = { "Shock speed", "MachAlfven", "Machfm", "CompRatio", "ThetaBN" };

	public double getMinColorBar() {
		return minColorBar;
	}

	public void setMinColorBar(double minColorBar) {
		this.minColorBar = minColorBar;
	}

	public double getMaxColorBar() {
		return maxColorBar;
	}

	public void setMaxColorBar(double maxColorBar) {
		this.maxColorBar = maxColorBar;
	}

	/**
	 * pData indexes the five-entry bound arrays, so values outside 0 to 4 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public double getTminColorBar(int pData) {
		return tMinColorBar[pData];
	}

	public void setTminColorBar(int pData, double tminColorBar) {
		this.tMinColorBar[pData] = tminColorBar;
	}

	public double getTmaxColorBar(int pData) {
		return tMaxColorBar[pData];
	}

	public void setTmaxColorBar(int pData, double tmaxColorBar) {
		this.tMaxColorBar[pData] = tmaxColorBar;
	}

	public int getDataTypeNo() {
		return dataTypeNo;
	}

	public void setDataTypeNo(int dataTypeNo) {
		this.dataTypeNo = dataTypeNo;
	}

	public String gettDataTypeName(int pData) {
		return tDataTypeName[pData];
	}

	public void settDataTypeName(String[] tDataTypeName) {
		this.tDataTypeName = tDataTypeName;
	}

	public List<List<FieldLine>> getGridFieldLines() {
		return gridFieldLines;
	}

	/**
	 * The two lists are matched by index: step i of the field lines belongs to time i.
	 */
	public void setGridFieldLines(List<List<FieldLine>> gridFieldLines, List<Date> pGridFLTimes) {
		this.gridFieldLines = gridFieldLines;
		this.gridFlTimes = pGridFLTimes;
	}

	/**
	 * Draws the latest step whose time is not after pDate, with times in ascending order: for
	 * times t0, t1, t2 and pDate between t1 and t2, idx ends at 1. A date before t0 leaves idx at
	 * -1 and nothing is drawn.
	 */
	public void showGridFieldLine(Date pDate) {
		int idx = -1;
		if (gridFieldLines == null || gridFlTimes == null || gridFlTimes.isEmpty()) {
			return;
		}
		for (Date lDate : gridFlTimes) {
			if (pDate.before(lDate)) {
				break;
			}
			idx++;
		}
		if (idx > -1) {
			drawGridFieldLines(idx);
		}

	}

}
