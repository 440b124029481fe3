/*
 * Hosts a top-down plane view, an optional side (XZ) view below it and a 3D view that replaces
 * both when the 3D check box is ticked, and forwards CME, spiral, field-of-view and field-line
 * updates to the matching drawing controller. Show and hide actions from the plane menus are
 * applied to the XY view and, for planets, probes, comets and start/end sources, also to the XZ
 * view, keyed on the XY view's current state. A change of the timestamp's result date starts a
 * background Task that fetches positions and shocks; on success the collection positions are
 * updated and every view is rebuilt. Zoom level lives in DrawHelper's static scale, which zoom()
 * multiplies while zooming both plane views by the same factor. initComponentWith must run before
 * any date change, source change or search, because those paths use timestampComponent,
 * menuComponent and startSource.
 */
package fr.meldator.irap.pt.client.controller.eclipticPlane;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.ShockCollection;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.dialogbox.ProgressDialogBox;
import fr.meldator.irap.pt.client.controller.drawing3d.Drawing3dController;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawingPlaneController;
import fr.meldator.irap.pt.client.controller.menu.MenuController;
import fr.meldator.irap.pt.client.controller.searchComets.SearchCometsComponent;
import fr.meldator.irap.pt.client.controller.searchComets.SearchCometsDialogBox;
import fr.meldator.irap.pt.client.controller.timestamp.TimestampController;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.controller.tools.jmap.JMapModel;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.utils.CoordConverter;

import java.awt.Image;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EclipticPlaneController extends VBox implements Initializable, IEclipticPlane, ICustomComponent {

	protected static final Logger log = LoggerFactory.getLogger(EclipticPlaneController.class);

	// Zoom factor
	private static final double zoomFactorInner = 1.25;
	/**
	 * When zooming in, the outer factor is used at a scale of 0.9 or less, and when zooming out,
	 * at a scale of 1.1 or less. Small scales therefore move in larger steps, and the inner factor
	 * is used otherwise.
	 */
	private static final double zoomFactorOuter = 1.75;

	// FXML variables

	@FXML
	private EclipticPlaneController rootEclipticPlane;
	/**
	 * XY and XZ plane views of the same scene; zoom, reset and most show or hide toggles are
	 * applied to both so they stay in step.
	 */
	@FXML protected DrawingPlaneController drawingPlaneComponent;
	@FXML protected DrawingPlaneController drawingPlaneComponentXZ;
	/**
	 * Only in the layout while view3dCb is selected; it receives the timestamp component in
	 * initComponentWith.
	 */
	@FXML protected Drawing3dController drawingPlaneComponent3d;

	/**
	 * sPane3d is taken out of the root in initialize and is put back at index 0 only by the 3D
	 * check box listener.
	 */
	@FXML protected ScrollPane sPane;
	@FXML protected ScrollPane sPaneXZ;
	@FXML protected ScrollPane sPane3d;

	@FXML protected Label coordsysLabel;
	
	@FXML protected VBox vBox;

	@FXML protected HBox buttonsBar;
	@FXML protected Button zoomOutBtn;
	@FXML protected Button zoomInBtn;
	@FXML protected CheckBox viewXzCb;
	@FXML protected CheckBox view3dCb;

	/**
	 * Slider and palette3d are removed from the button bar at start and appended only while the 3D
	 * view is active.
	 */
	@FXML private Slider swEventSlider;

	/**
	 * CME colour legend; showCMEColorMap and hideCMEColorMap are the only places that change its
	 * visibility.
	 */
	@FXML private GridPane palette;
	@FXML private GridPane palette3d;

	/**
	 * refreshCMEColorMap writes the second to fourth labels; firstBotLabel and botLabel are never
	 * set here.
	 */
	@FXML private Label firstBotLabel;
	@FXML private Label sndBotLabel;
	@FXML private Label trdBotLabel;
	@FXML private Label frthBotLabel;
	@FXML private Label botLabel;

	/**
	 * Filled by refreshCMEColorMap from the three top values divided by 3600000.
	 */
	@FXML private Label firstTopLabel;
	@FXML private Label sndTopLabel;
	@FXML private Label trdTopLabel;
	@FXML private Label frthTopLabel;
	@FXML private Label topLabel;

	/**
	 * Written by refreshColorMap3d as four evenly spaced ticks plus the legend text.
	 */
	@FXML private Label firstBotLabel3d;
	@FXML private Label sndBotLabel3d;
	@FXML private Label trdBotLabel3d;
	@FXML private Label frthBotLabel3d;
	@FXML private Label botLabel3d;

	// Sub components
	protected TimestampController timestampComponent;
	/**
	 * Both stay null until initComponentWith; waitCursor and endCursor use them, so no request may
	 * start before then.
	 */
	protected MenuController menuComponent;

	// Variables
	IToolController.Tool tool;

	/**
	 * Set to a Sun in initComponentWith; setStartSource reads its name, so it also depends on that
	 * call.
	 */
	SpaceElement startSource;
	/**
	 * May stay null until setEndSource; runShowStartEnd skips a null source as well as a Sun.
	 */
	SpaceElement endSource;
	/**
	 * Starts at the epoch and takes each non-null result date; it is the date sent with position
	 * requests and used to pick the 3D field-line grid.
	 */
	Date currentDate = new Date(0);

	Image awtImage = null;


	public EclipticPlaneController() {
		CustomComponent.initCustomComponent(this);
	}

	/**
	 * Starting layout: XY and XZ panes in the root, 3D pane detached, and zoom buttons, XZ box and
	 * CME palette in the bar.
	 */
	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		drawingPlaneComponent.initComponent(sPane, DrawHelper.ViewType.XY);
		drawingPlaneComponentXZ.initComponent(sPaneXZ, DrawHelper.ViewType.XZ);
		drawingPlaneComponent3d.initComponent(sPane3d, this);

		// Removed here so the 2D layout shows first; the 3D listener re-inserts it at index 0.
		rootEclipticPlane.getChildren().remove(sPane3d);

		buttonsBar.getChildren().remove(swEventSlider);
		buttonsBar.getChildren().remove(palette3d);

		// Add buttons behaviour
		zoomOutBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				zoomOut();
			}
		});

		zoomInBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				zoomIn();
			}
		});

		viewXzCb.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
				// A min height of 0 lets the hidden pane shrink instead of keeping 130 px reserved
				// while invisible.
				if (newValue) {
	            	sPaneXZ.setMinHeight(130);
	            } else {
	            	sPaneXZ.setMinHeight(0);
	            }
	            sPaneXZ.setVisible(newValue);
			}
		});

		view3dCb.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
				// Entering 3D: the two plane panes leave the root, the 3D pane goes first, and the
				// 2D-only controls are swapped for the event slider and 3D palette.
				if (newValue) {
					rootEclipticPlane.getChildren().remove(sPane);
					rootEclipticPlane.getChildren().remove(sPaneXZ);
					rootEclipticPlane.getChildren().add(0, sPane3d);
					sPane3d.setVisible(true);
					buttonsBar.getChildren().remove(zoomInBtn);
					buttonsBar.getChildren().remove(zoomOutBtn);
					buttonsBar.getChildren().remove(viewXzCb);
					buttonsBar.getChildren().remove(palette);
					buttonsBar.getChildren().add(getSwEventSlider());
					buttonsBar.getChildren().add(getPalette3d());
					coordsysLabel.setText("Coordinate system : Carrington");
				} else {
					// Each pane is inserted at index 0, so sPaneXZ goes in first and sPane ends up
					// above it. The buttons are inserted in reverse so the bar reads zoomOut,
					// zoomIn, viewXzCb. The XZ pane's visibility is left as the XZ check box last
					// set it.
					rootEclipticPlane.getChildren().remove(sPane3d);
					rootEclipticPlane.getChildren().add(0, sPaneXZ);
					rootEclipticPlane.getChildren().add(0, sPane);
					buttonsBar.getChildren().remove(getSwEventSlider());
					buttonsBar.getChildren().remove(getPalette3d());
					buttonsBar.getChildren().add(0, viewXzCb);
					buttonsBar.getChildren().add(0, zoomInBtn);
					buttonsBar.getChildren().add(0, zoomOutBtn);
					buttonsBar.getChildren().add(palette);
					timestampComponent.updateResultDate();
					coordsysLabel.setText("Coordinate system : HEE");
				}
			}
		});
		
		// Same font size for the 3D tick labels, legend and coordinate system label.
		double fontSize = 13;
		firstBotLabel3d.setFont(new Font(fontSize));
		sndBotLabel3d.setFont(new Font(fontSize));
		trdBotLabel3d.setFont(new Font(fontSize));
		frthBotLabel3d.setFont(new Font(fontSize));
		botLabel3d.setFont(new Font(fontSize));
		coordsysLabel.setFont(new Font(fontSize));
		
	}

	/**
	 * Wires this view to the shared timestamp: releasing its scroll bar calls updateResultDate,
	 * and any change of its result date property starts a position request.
	 */
	public void initComponentWith(TimestampController timestampComponent, MenuController menuComponent) {
		this.timestampComponent = timestampComponent;
		this.menuComponent = menuComponent;
		this.drawingPlaneComponent3d.initComponentWith(timestampComponent);

		// Detect when timestamp is released
		this.timestampComponent.getResultTScrollBar().pressedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Acts only on release (pressed goes false), not on each drag step.
				if (!newValue) {
					timestampComponent.updateResultDate();
				}
			}
		});

		// Detect when timestamp date has changed
		this.timestampComponent.getResultDateProperty().addListener(new ChangeListener<Date>() {
			@Override
			public void changed(ObservableValue<? extends Date> observable, Date oldValue, Date newValue) {
				// Null dates are ignored; currentDate is set before requestPositions so both the
				// worker and its success handler use the new date.
				if (newValue != null) {
					log.debug("Result date has changed => request positions");
					currentDate = newValue;
					requestPositions();
				}
			}
		});

		// Default start source; runShowStartEnd never highlights a Sun.
		this.startSource = new Sun();
	}

	/**
	 * Sets which overlays each tool draws: RADIAL draws CME and JMap FOV, COROTATION draws spiral
	 * and FOV, SEP draws only the spiral, and any other tool draws none. Overlays not drawn are
	 * hidden, and the CME legend is hidden for every tool but RADIAL.
	 */
	public void initDrawingElements(IToolController.Tool tool) {
		this.tool = tool;

		if (this.tool == IToolController.Tool.RADIAL) {
			this.drawingPlaneComponent.setDrawingCME(true);
			this.drawingPlaneComponent.setDrawingSpiral(false);
			this.drawingPlaneComponent.setDrawingJMapFOV(true);
			this.drawingPlaneComponent.spiral.hide();
		} else if (this.tool == IToolController.Tool.COROTATION) {
			this.drawingPlaneComponent.setDrawingCME(false);
			this.drawingPlaneComponent.setDrawingSpiral(true);
			this.drawingPlaneComponent.setDrawingJMapFOV(true);
			this.drawingPlaneComponent.cme.hide();
			this.hideCMEColorMap();
		} else if (this.tool == IToolController.Tool.SEP) {
			this.drawingPlaneComponent.setDrawingCME(false);
			this.drawingPlaneComponent.setDrawingSpiral(true);
			this.drawingPlaneComponent.setDrawingJMapFOV(false);
			this.drawingPlaneComponent.cme.hide();
			this.drawingPlaneComponent.jMapFOV.hide();
			this.hideCMEColorMap();
		} else {
			// Fallback for any other tool value, including null: every overlay is switched off and
			// hidden.
			this.drawingPlaneComponent.setDrawingCME(false);
			this.drawingPlaneComponent.setDrawingSpiral(false);
			this.drawingPlaneComponent.setDrawingJMapFOV(false);
			this.drawingPlaneComponent.cme.hide();
			this.drawingPlaneComponent.spiral.hide();
			this.drawingPlaneComponent.jMapFOV.hide();
			this.hideCMEColorMap();
		}

		// Menus are rebuilt last so they reflect the drawing flags just set.
		this.drawingPlaneComponent.loadMenu(this);
		this.drawingPlaneComponent3d.loadMenu();
	}
	
	/**
	 * Shows the 3D grid for the given date without changing currentDate, so the next
	 * updateGridFieldLinesWith still uses currentDate.
	 */
	public void setCurrentTime(Date date) {
		this.drawingPlaneComponent3d.showGridFieldLine(date);
	}

	// Update jmap
	public void updateFovWith(JMapModel jMapModel) {
		this.drawingPlaneComponent.updateFOV(jMapModel);
	}

	public void updateFieldLinesWith(List<FieldLine> fieldLinesList, double[] polarity) {
		this.drawingPlaneComponent.getFieldlines().setLines(fieldLinesList, polarity);
	}

	/**
	 * Stores the new grid, then at once displays the entry for currentDate.
	 */
	public void updateGridFieldLinesWith(List<List<FieldLine>> fieldLinesGridList, List<Date> dateList) {
		this.drawingPlaneComponent3d.setGridFieldLines(fieldLinesGridList, dateList);
		this.drawingPlaneComponent3d.showGridFieldLine(currentDate);
	}

	/**
	 * Rebuilds both plane views after new positions and shows the zoom buttons; initScale first
	 * puts the scale back to 1, so any zoom in effect is dropped.
	 */
	public void updateView() {
		initScale();

		// saveConfig and restoreConfig bracket the reset and node rebuild, so what the view
		// records before the reset is applied again to the new nodes.
		drawingPlaneComponent.saveConfig();
		drawingPlaneComponent.resetView();
		drawingPlaneComponent.addSpaceElementNodes();
		drawingPlaneComponent.addSpecificNodes();
		drawingPlaneComponent.restoreConfig();
		drawingPlaneComponent.loadMenu(this);
		drawingPlaneComponent3d.loadMenu();
		// Centre the scroll panes on the middle of the drawing after the rebuild.
		sPane.setVvalue(sPane.getVmax() / 2);
		sPane.setHvalue(sPane.getHmax() / 2);

		drawingPlaneComponentXZ.saveConfig();
		drawingPlaneComponentXZ.resetView();
		drawingPlaneComponentXZ.addSpaceElementNodes();
		drawingPlaneComponentXZ.restoreConfig();
		sPaneXZ.setVvalue(sPaneXZ.getVmax() / 2);
		sPaneXZ.setHvalue(sPaneXZ.getHmax() / 2);

		// The zoom buttons' visibility also tells runReset whether a view is loaded.
		enableDynamicControls();
	}

	/**
	 * Clears both plane views and hides the zoom buttons, so a later runReset skips the CME and
	 * zoom steps until updateView runs.
	 */
	public void resetView() {
		drawingPlaneComponent.resetView();
		drawingPlaneComponentXZ.resetView();
		initScale();
		disableDynamicControls();
	}

	public void updateCmeWith(CMEType cmeType, double radius, double cmeWidthRad) {
		drawingPlaneComponent.updateCmeWith(cmeType, radius, cmeWidthRad);
	}

	/**
	 * Overload used with arrival values: angular width 0 is passed and the legend is refreshed and
	 * shown; the two-argument overload hides the legend instead.
	 */
	public void updateCmeRadius(double radius, double topValue1, double topValue2, double topValue3) {
		drawingPlaneComponent.updateRadiusCme(radius, 0);
		refreshCMEColorMap(topValue1, topValue2, topValue3);
	}

	public void updateCmeRadius(double radius, double angularWidth) {
		drawingPlaneComponent.updateRadiusCme(radius, angularWidth);
		hideCMEColorMap();
	}

	public void drawSpiral(double v, double sunLon, double phi, double phiScl) {
		drawingPlaneComponent.drawSpiralWith(v, sunLon, phi, phiScl);
	}

	public void updateSpiralWith(double v) {
		drawingPlaneComponent.drawSpiralWith(v);
	}

	public void disableDynamicControls() {
		zoomInBtn.setVisible(false);
		zoomOutBtn.setVisible(false);
	}

	public void enableDynamicControls() {
		zoomInBtn.setVisible(true);
		zoomOutBtn.setVisible(true);
	}

	// Zoom methods
	private void zoomIn() {
		// Limits are checked before multiplying, so the scale can pass 100 by one step: 1.0
		// becomes 1.25 (inner), 0.5 becomes 0.875 (outer), and 99 becomes 123.75.
		if (DrawHelper.getScale() < 100) {
			if (DrawHelper.getScale() > 0.9) {
				zoom(zoomFactorInner);
			} else {
				zoom(zoomFactorOuter);
			}
		}
	}

	private void zoomOut() {
		// Example: 1.25 divides by 1.25 to 1.0, while 1.0 is not above 1.1 and divides by 1.75 to
		// about 0.571. The 0.01 floor is checked before dividing.
		if (DrawHelper.getScale() > 1.1) {
			zoom(1 / zoomFactorInner);
		} else if (DrawHelper.getScale() > 0.01) {
			zoom(1 / zoomFactorOuter);
		}
	}

	/**
	 * Both plane views and the static scale change by the same factor so their sizes stay
	 * consistent; the 3D view is not zoomed.
	 */
	private void zoom(double factor) {
		drawingPlaneComponent.zoom(factor);
		drawingPlaneComponentXZ.zoom(factor);
		// DrawHelper's scale is the running product of all factors applied since the last
		// initScale.
		DrawHelper.setScale(DrawHelper.getScale() * factor);
		sPane.setVvalue(sPane.getVmax() / 2);
		sPane.setHvalue(sPane.getHmax() / 2);
		sPaneXZ.setVvalue(sPaneXZ.getVmax() / 2);
		sPaneXZ.setHvalue(sPaneXZ.getHmax() / 2);
	}

	/**
	 * Only resets the static scale; nodes already drawn are not rescaled, so callers rebuild or
	 * reset the views as well.
	 */
	public void initScale() {
		DrawHelper.setScale(1.0);
	}

	// Methods from IEclipticPlane
	@Override
	public void runShowAllPlanets() {
		// Toggles from the XY view's state and sets the XZ view to match, which keeps both in
		// sync.
		if (drawingPlaneComponent.isVisibleAllPlanets()) {
			drawingPlaneComponent.showAllPlanets(false);
			drawingPlaneComponentXZ.showAllPlanets(false);
		} else {
			drawingPlaneComponent.showAllPlanets(true);
			drawingPlaneComponentXZ.showAllPlanets(true);
		}
	}

	@Override
	public void runShowStartEnd() {
		// A Sun source is never highlighted, and a null source is skipped.
		if (startSource != null && !(startSource instanceof Sun)) {
			drawingPlaneComponent.showElement(startSource);
			drawingPlaneComponentXZ.showElement(startSource);
		}
		if (endSource != null && !(endSource instanceof Sun)) {
			drawingPlaneComponent.showElement(endSource);
			drawingPlaneComponentXZ.showElement(endSource);
		}
	}

	@Override
	public void runShowPlanet(SpaceElement planet) {
		drawingPlaneComponent.showElement(planet);
		drawingPlaneComponentXZ.showElement(planet);
	}

	@Override
	public void runShowProbe(SpaceElement probe) {
		drawingPlaneComponent.showElement(probe);
		drawingPlaneComponentXZ.showElement(probe);
	}

	@Override
	public void runShowComet(SpaceElement comet) {
		drawingPlaneComponent.showElement(comet);
		drawingPlaneComponentXZ.showElement(comet);
	}

	@Override
	public void runShowAllProbes() {
		if (drawingPlaneComponent.isVisibleAllProbes()) {
			drawingPlaneComponent.showAllProbes(false);
			drawingPlaneComponentXZ.showAllProbes(false);
		} else {
			drawingPlaneComponent.showAllProbes(true);
			drawingPlaneComponentXZ.showAllProbes(true);
		}
	}

	@Override
	public void runShowAllComets() {
		if (drawingPlaneComponent.isVisibleAllComets()) {
			drawingPlaneComponent.showAllComets(false);
			drawingPlaneComponentXZ.showAllComets(false);
		} else {
			drawingPlaneComponent.showAllComets(true);
			drawingPlaneComponentXZ.showAllComets(true);
		}
	}

	@Override
	public void runShowCME() {
		// Does nothing unless the current tool draws the CME, which initDrawingElements enables
		// only for RADIAL.
		if (drawingPlaneComponent.isDrawingCME()) {
			if (drawingPlaneComponent.cme.isVisible()) {
				drawingPlaneComponent.cme.hide();
				hideCMEColorMap();
			} else {
				drawingPlaneComponent.cme.show();
				showCMEColorMap();
			}
		}
	}

	@Override
	public void runShowSpiral(String mode) {
		if (drawingPlaneComponent.isDrawingSpiral()) {
			// The CME legend is hidden whether the spiral is being shown or hidden.
			hideCMEColorMap();
			if (drawingPlaneComponent.getSpiral().isVisible()) {
				drawingPlaneComponent.getSpiral().hide();
			} else {
				drawingPlaneComponent.getSpiral().show();
			}
		}
	}

	@Override
	public void runShowJMapFOV() {
		drawingPlaneComponent.showJMapFOV();
	}

	@Override
	public void runShowFOV(String name, String instrument) {
		drawingPlaneComponent.showFOV(name, instrument);
	}

	@Override
	public void runShowAllFOVs(String probeName) {
		// FOVs exist only on the XY view, so the XZ view is not touched.
		if (drawingPlaneComponent.isVisibleAllFOVs(probeName)) {
			drawingPlaneComponent.showAllFOV(probeName, false);
		} else {
			drawingPlaneComponent.showAllFOV(probeName, true);
		}
	}

	@Override
	public void runShowShocks() {
		// Shocks are toggled on the XY view only.
		if (drawingPlaneComponent.isVisibleAllShocks()) {
			drawingPlaneComponent.showAllShocks(false);
		} else {
			drawingPlaneComponent.showAllShocks(true);
		}

	}

	@Override
	public void runReset() {
		// Default visibility: planets and probes shown, comets and shocks hidden, FOVs reset. The
		// XZ view gets only the planet, comet and probe part.
		drawingPlaneComponent.showAllPlanets(true);
		drawingPlaneComponent.showAllComets(false);
		drawingPlaneComponent.resetAllFOVs();
		drawingPlaneComponent.showAllProbes(true);
		drawingPlaneComponent.showAllShocks(false);

		drawingPlaneComponentXZ.showAllPlanets(true);
		drawingPlaneComponentXZ.showAllComets(false);
		drawingPlaneComponentXZ.showAllProbes(true);

		// Runs only when updateView has made the zoom buttons visible, so the CME and zoom steps
		// apply to a loaded view.
		if (zoomInBtn.isVisible()) {
			drawingPlaneComponent.cme.show();
			showCMEColorMap();

			// Steps the scale back into the 0.9 to 1.1 band: 1.25^4 (about 2.44) takes four
			// zoomOut calls down to 1.0, and 1/1.75 (about 0.571) takes one zoomIn call up to 1.0.
			if (DrawHelper.getScale() > 1.1) {
				while (DrawHelper.getScale() > 1.1) {
					zoomOut();
				}
			} else if (DrawHelper.getScale() < 0.9) {
				while (DrawHelper.getScale() < 0.9) {
					zoomIn();
				}
			}

			sPane.setVvalue(sPane.getVmax() / 2);
			sPane.setHvalue(sPane.getHmax() / 2);
			sPaneXZ.setVvalue(sPaneXZ.getVmax() / 2);
			sPaneXZ.setHvalue(sPaneXZ.getHmax() / 2);
		}
	}
	// Refresh CME Colormap
	private void refreshCMEColorMap(double topValue1, double topValue2, double topValue3) {
		// Bottom ticks split the CME's radial distance, converted to AU, into thirds. Example: 1.5
		// AU gives 0.5, 1.0 and 1.5.
		double midValue = CoordConverter.toAU(this.drawingPlaneComponent.cme.getRadialDistKm());

		this.sndBotLabel.setText(Formatter.toDecimal1D(midValue / 3));
		this.trdBotLabel.setText(Formatter.toDecimal1D(2 * midValue / 3));
		this.frthBotLabel.setText(Formatter.toDecimal1D(midValue));
		// Example: a top value of 7200000 becomes 2 before being formatted with toDecimal0D.
		this.sndTopLabel.setText(Formatter.toDecimal0D(topValue1 / 3600000));
		this.trdTopLabel.setText(Formatter.toDecimal0D(topValue2 / 3600000));
		this.frthTopLabel.setText(Formatter.toDecimal0D(topValue3 / 3600000));

		this.showCMEColorMap();
	}
	
	public void refreshColorMap3d(double minValue, double maxValue, String legend) {
		// Four evenly spaced ticks across the range: min 0 and max 300 give 0, 100, 200 and 300.
		this.firstBotLabel3d.setText(Formatter.toDecimal1D(minValue));
		this.sndBotLabel3d.setText(Formatter.toDecimal1D(minValue + (maxValue - minValue) / 3));
		this.trdBotLabel3d.setText(Formatter.toDecimal1D(minValue + 2 * (maxValue - minValue) / 3));
		this.frthBotLabel3d.setText(Formatter.toDecimal1D(maxValue));
		this.botLabel3d.setText(legend);
	}

	private void showCMEColorMap() {
		// The 2D legend appears only while a CME is drawn and the 3D view is off, so CME toggles
		// in 3D mode cannot bring it back.
		if (this.drawingPlaneComponent.isDrawingCME() && !this.view3dCb.isSelected()) {
			this.palette.setVisible(true);
		}
	}

	private void hideCMEColorMap() {
		this.palette.setVisible(false);
	}

	// Tasks

	protected void requestPositions() {
		// The listener is attached before the thread starts so no state change is missed; JavaFX
		// delivers Task state changes on the FX application thread, which is where the handlers
		// below run.
		final Task requestPositionsWorker = requestPositionsWorker();

		requestPositionsWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldValue,
					Worker.State newValue) {
				// On success the handler waits one second, then copies the fetched positions for
				// currentDate into the collection before re-enabling controls and rebuilding the
				// views.
				if (newValue == Worker.State.SUCCEEDED) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						java.util.logging.Logger.getLogger(EclipticPlaneController.class.getName()).log(Level.SEVERE, null, ex);
					}
					SpaceElementCollection.updatePositions(currentDate);
					endCursor();
					updateView();
				} else if (newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
					endCursor();
					if (requestPositionsWorker.getException() != null) {
						DialogBox.error("Error while requesting positions. Make sure that server is running !\nError message : " + requestPositionsWorker.getException().getMessage());
						log.error("Error while requesting positions. " + requestPositionsWorker.getException().getMessage());
					} else {
						DialogBox.error(" Error while requesting positions. \n Make sure that server is running ! ");
					}
				}
			}
		});
		(new Thread(requestPositionsWorker)).start();
		waitCursor();
	}

	/**
	 * The result is only a completion marker; the fetched data is kept by SpaceElementCollection
	 * and ShockCollection.
	 */
	private Task<Object> requestPositionsWorker() {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				// Read on the worker thread when the task runs, so it sees the selected date at
				// that moment, not at request time.
				Date selectedDate = timestampComponent.selectedDateProperty().getValue();

				SpaceElementCollection.getPositions(currentDate, selectedDate);
				// Shocks are requested for the start date the collection holds after fetching
				// positions, so this must follow getPositions.
				ShockCollection.requestShocks(SpaceElementCollection.getCurrentStartDate());
				return true;
			}
		};
	}

	@Override
	public void searchComets() {
		// The OK handler runs the search and closes the dialog only if checkValues passes;
		// otherwise the dialog stays open.
		SearchCometsDialogBox.show(timestampComponent.selectedDateProperty().getValue());
		final SearchCometsComponent scc = SearchCometsDialogBox.getSearchCometsComponent();
		scc.okBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				if (scc.checkValues()) {
					log.debug("Search comets between " + scc.getStartDate() + " and " + scc.getEndDate());
					searchComets(scc.getStartSource(), scc.getDistance(), scc.getStartDate(), scc.getEndDate());
					scc.close();
				}
			}
		});
	}

	/**
	 * Same pattern as requestPositions, plus a progress dialog that both outcomes hide before
	 * reporting.
	 */
	public void searchComets(SpaceElement source, long distance, Date startDate, Date endDate) {
		final Task searchCometsWorker = searchCometsWorker(source, distance, startDate, endDate);

		searchCometsWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldValue, Worker.State newValue) {
				if (newValue == Worker.State.SUCCEEDED) {
					SpaceElementCollection.updateCometsPositions(currentDate);
					endCursor();
					ProgressDialogBox.hide();

					// The message reports a cap when the count equals COMETS_NB_MAX exactly, and
					// otherwise reports the exact count.
					if (SpaceElementCollection.getComets().size() == SpaceElementCollection.COMETS_NB_MAX) {
						DialogBox.info("More than " + SpaceElementCollection.COMETS_NB_MAX + " comets have been found. Only the first " + SpaceElementCollection.COMETS_NB_MAX + " comets will be displayed");
					} else {
						DialogBox.info(SpaceElementCollection.getComets().size() + " comets have been found.");
					}
						updateView();
				} else if (newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
					endCursor();
					ProgressDialogBox.hide();
					DialogBox.error(" Error while searching comets. \n Make sure that server is running ! ");
					log.error("Error while searching comets. " + searchCometsWorker.getException().getMessage());
				}
			}
		});
		(new Thread(searchCometsWorker)).start();
		ProgressDialogBox.show("Searching comets ...");
		waitCursor();
	}

	/**
	 * Finds comets near the source between the two dates, then fetches their positions from
	 * startDate; the success handler refreshes them for currentDate.
	 */
	private Task<Object> searchCometsWorker(SpaceElement source, long distance, Date startDate, Date endDate) {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				SpaceElementCollection.getAvailableComets(source, distance, startDate, endDate);
				SpaceElementCollection.getCometsPositions(startDate);
				return true;
			}
		};
	}

	private void waitCursor() {
		// Locks the plane panes and the timestamp while a worker runs and shows a wait cursor;
		// endCursor undoes each step.
		this.sPane.setDisable(true);
		this.sPaneXZ.setDisable(true);
		this.timestampComponent.setDisable(true);
		this.rootEclipticPlane.setCursor(Cursor.WAIT);
	}

	private void endCursor() {
		this.sPane.setDisable(false);
		this.sPaneXZ.setDisable(false);
		this.timestampComponent.setDisable(false);
		// endCursor also enables the menu, which waitCursor never disables, so a menu disabled
		// elsewhere is re-enabled here.
		this.menuComponent.setDisable(false);
		this.rootEclipticPlane.setCursor(null);
	}

	public void setStartSource(SpaceElement solarObject) {
		// Sources are compared by name; only a different name triggers a new request, but the
		// stored object is replaced either way.
		if (!this.startSource.getName().equals(solarObject.getName())) {
			log.debug("Source has changed => request positions");

			this.startSource = solarObject;
			this.requestPositions();
		} else {
			this.startSource = solarObject;
		}
	}

	public void setEndSource(SpaceElement solarObject) {
		this.endSource = solarObject;
	}

	public IToolController.Tool getTool() {
		return tool;
	}
	public void setTool(IToolController.Tool tool) {
		this.tool = tool;
	}

	public Slider getSwEventSlider() {
		return swEventSlider;
	}

	public GridPane getPalette3d() {
		return palette3d;
	}
	
	public void displayMinMaxWindow() {
		try {
			// The FXML is resolved next to this class; a load failure lands in the catch below and
			// no window opens.
			FXMLLoader loader = new FXMLLoader(getClass().getResource("MinMaxComponent.fxml"));

			Parent root =  loader.load();

			// access to the dialog box controller to set up its behaviour
			MinMaxComponentController minMaxComponentController = loader.getController();
			
			// get data type of current 3D plot
			int dataTypeNo = drawingPlaneComponent3d.getDataTypeNo();
			
			// set minimum value in related field
			minMaxComponentController.setMinField(drawingPlaneComponent3d.getTminColorBar(dataTypeNo));
			
			// set maximum value in related field
			minMaxComponentController.setMaxField(drawingPlaneComponent3d.getTmaxColorBar(dataTypeNo));
			
			// set up label message
			minMaxComponentController.setLblMsg("Change Min / Max value of the " + drawingPlaneComponent3d.gettDataTypeName(dataTypeNo) + " color bar");
			
			// set up title and show the window
			Stage window = new Stage();
			window.setTitle(drawingPlaneComponent3d.gettDataTypeName(dataTypeNo) + " Color bar");
			window.setScene(new Scene(root));
			// showAndWait blocks here until the window closes, so the result below reflects the
			// user's final choice.
			window.showAndWait();

			// Only a validated dialog changes the colour bar limits for the current data type and
			// rebuilds the shock wave shapes with them.
			if(minMaxComponentController.isValidated()) {
				Double min = minMaxComponentController.getMinValue();
				Double max = minMaxComponentController.getMaxValue();
				
				// set up color bar min and max value
				drawingPlaneComponent3d.setTminColorBar(dataTypeNo, min);
				drawingPlaneComponent3d.setTmaxColorBar(dataTypeNo, max);
				
				// scale the 3D plot model accordingly
				drawingPlaneComponent3d.buildShockwavesShapes();
				
				// set up min/max values in the related fields
				minMaxComponentController.setMinField(min);
				minMaxComponentController.setMaxField(max);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
