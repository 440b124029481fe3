/*
 * Shows a Carrington map image in a JavaFX grid with overlays stacked on it: CME, flares, HCS
 * line, field lines, grid field lines, shocks, planets, probes and comets. Mouse moves report
 * longitude, latitude and the map value under the cursor. A right click opens a context menu, and
 * a left click completes a pending CME source or extent pick. That pick is written into the CME
 * model and signalled by pulsing hasChanged. Visibility changes for planets, probes, comets and
 * start/end points recompute positions on a background Task under a wait cursor, then apply the
 * visibility once the task succeeds.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.map.CarringtonMap;
import fr.meldator.irap.map.CarringtonMapType;
import fr.meldator.irap.map.HCSLine;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.constant.TOOLTIP;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper.DrawingCmeType;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.sep.Sep;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker.State;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class CarringtonComponent extends GridPane implements ICustomComponent {

	@FXML protected CarringtonComponent carringtonComponent;
	
	@FXML protected Label latLongLbl;
	@FXML protected ImageView carringtonImg;
	@FXML protected ScrollPane scrollItems;
	
	@FXML protected Label startLabel;
	@FXML protected Label crnLabel;
	@FXML protected Label measureLabel;
	@FXML protected Label measAltLabel;
	@FXML protected ChoiceBox<String> altCBox;
	@FXML protected Label altLabel;
	@FXML protected Label obsLabel;
	@FXML protected Label instrLabel;
	
	@FXML protected HBox topHBox;
	@FXML protected VBox bottomVBox;
	@FXML protected AnchorPane leftPane;
	
	/**
	 * Holds the image and every overlay node, so overlays share the image's coordinate space;
	 * nodes added later draw on top.
	 */
	protected Group groupCarringtonMap;
	
	/**
	 * Placed at row 1, column 1 of this grid; disabled while a background position update runs,
	 * which blocks map interaction.
	 */
	ScrollPane scrollPane = new ScrollPane();
	/**
	 * Shown on right click; its items are rebuilt by loadMenu.
	 */
	final MapMenu carringtonMenu = new MapMenu();
	/**
	 * First two entries of the define-CME or define-spiral submenu, cached by loadMenu so
	 * setDisableSource/setDisableExtent can toggle them; null until loadMenu has run.
	 */
	MenuItem clickSourceItem, clickExtentItem;
	CarringtonCME CME = new CarringtonCME();
	CarringtonShocks carringtonShocks = new CarringtonShocks();
	CarringtonFlares flarePoints = new CarringtonFlares();
	CarringtonHCS hcsLine = new CarringtonHCS();
	CarringtonFieldLines fieldLines = new CarringtonFieldLines();
	CarringtonGridFieldLines gridFieldLines = new CarringtonGridFieldLines();
	CarringtonElements carringtonElements = new CarringtonElements();
	CarringtonMap carringtonMap;	
	
	/**
	 * Pick modes: while one is true, the next primary click on the image sets the CME source or
	 * extent; the click handler clears the flag after use.
	 */
	boolean isCmeSourceInProgress;
	boolean isCmeExtentInProgress;
	
	/**
	 * Pulsed true then false after each click-driven CME edit, so a listener reacting to the
	 * change to true fires on every edit even though the value rests at false.
	 */
	BooleanProperty hasChanged = new SimpleBooleanProperty();
	
	public CarringtonComponent() {
		// initComponent reads carringtonImg, so this call must come first to fill the @FXML
		// fields.
		CustomComponent.initCustomComponent(this);
		initComponent();
	}
	
	public void initComponent() {
		// These are static fields, shared by every instance, so the most recently built component
		// sets them.
		CarringtonHelper.imgWidth = carringtonImg.getFitWidth();
		CarringtonHelper.imgHeight = carringtonImg.getFitHeight();

		// Wrapping the image in a Group lets overlays be positioned in image pixels.
		groupCarringtonMap = new Group(carringtonImg);
		BorderPane pane = new BorderPane();
		pane.getChildren().add(groupCarringtonMap);

		scrollPane.setContent(pane);
		GridPane.setRowIndex(scrollPane, 1);
		GridPane.setColumnIndex(scrollPane, 1);
		this.getChildren().add(scrollPane);

		// Insertion order sets stacking: the axis sits just above the image, and planet, probe and
		// comet nodes end up on top of all other overlays.
		groupCarringtonMap.getChildren().add(CarringtonHelper.createXAxis());
		groupCarringtonMap.getChildren().addAll(CME.getNodes());
		groupCarringtonMap.getChildren().add(flarePoints.getNodes());
		groupCarringtonMap.getChildren().add(hcsLine.getNodes());
		groupCarringtonMap.getChildren().add(fieldLines.getNodes());
		groupCarringtonMap.getChildren().add(gridFieldLines.getNodes());
		groupCarringtonMap.getChildren().add(carringtonShocks.getNodes());
		groupCarringtonMap.getChildren().add(carringtonElements.planetNodes);
		groupCarringtonMap.getChildren().add(carringtonElements.probeNodes);
		groupCarringtonMap.getChildren().add(carringtonElements.cometNodes);

		scrollItems.setContent(carringtonElements.mapLegend);
		// One handler serves both move and click events and branches on the event type.
		carringtonImg.setOnMouseMoved(mouseHandler);
		carringtonImg.setOnMouseClicked(mouseHandler);
		if (!TOOLTIP.isDisable()) {
			Tooltip.install(carringtonImg, 
					new Tooltip("Right click on carrington map to:"
							+ "\n- change wavelength of map"
							+ "\n- define source and extent of CME" 
							+ "\n- locate flares near launch time"));
		}
	}
	
	private EventHandler<MouseEvent> mouseHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// Convert the mouse position to longitude/latitude.
			double longitude = CarringtonHelper.xToLong(event.getX());
			double latitude = CarringtonHelper.yToLat(event.getY());
			
			if(event.getEventType() == MouseEvent.MOUSE_MOVED) {
				latLongLbl.setText("Longitude : " + Formatter.getFormatter1D().format(longitude) 
				+ "° - Latitude : " + Formatter.getFormatter1D().format(latitude) + "°");
				
				// A null value means nothing could be read at this pixel; the label then shows
				// only the coordinates.
				Float value = CarringtonHelper.extractValue(carringtonMap, event.getX(), event.getY());
				if(value != null) {
					String valueUnit = CarringtonHelper.getValueUnit(carringtonMap);
					latLongLbl.setText(latLongLbl.getText() + " - Value : " + Formatter.getFormatter().format(value) + " " + valueUnit);
				}
			}
			
			if(event.getEventType() == MouseEvent.MOUSE_CLICKED) {
				// Consuming the right click keeps it from reaching parent handlers once the menu
				// is shown at the screen position.
				if(event.getButton() == MouseButton.SECONDARY) {
					if (carringtonMenu != null) {
						carringtonMenu.show(groupCarringtonMap, event.getScreenX(), event.getScreenY());
					}
					event.consume();

				} 
					
				else if(event.getButton() == MouseButton.PRIMARY){
					if (carringtonMenu != null) {
						carringtonMenu.hide();
					}
					
					// CME Source
					if(isCmeSourceInProgress) {
						// Moves the extent by the same amount as the source, so their longitude
						// offset is kept: source 100, extent 130, click at 120 gives extent 130 +
						// 120 - 100 = 150 and source 120, still 30 apart. The click latitude is
						// ignored; the source latitude is forced to 0.
						CME.getModel().setLongExt(CME.getModel().getLongExt() + longitude - CME.getModel().getSrcLong());
						CME.getModel().setLongSource(longitude);
						CME.getModel().setLatSource(0.0d);
						
						// Clearing the flag also restores the default cursor.
						setCmeSourceInProgress(false);
						getHasChanged().set(true);
						getHasChanged().set(false);
						
					}
					
					// CME Extent
					else if(isCmeExtentInProgress) {
						CME.getModel().setLongExt(longitude);
						CME.getModel().setLatExt(latitude);
						setCmeExtentInProgress(false);
						getHasChanged().set(true);
						getHasChanged().set(false);
					}
				}
			}
		}
	};	
		
	/**
	 * bindBidirectional first copies each control's current value into the model property, so
	 * reset() runs afterwards so that what it sets reaches the controls.
	 */
	public void setModel(CarringtonModel model) {
		model.getStartLabel().bindBidirectional(startLabel.textProperty());
		model.getCarringtonImg().bindBidirectional(carringtonImg.imageProperty());
		model.getRotationNumber().bindBidirectional(crnLabel.textProperty());
		model.getObserver().bindBidirectional(obsLabel.textProperty());
		model.getInstrument().bindBidirectional(instrLabel.textProperty());
		model.getMeasurement().bindBidirectional(measureLabel.textProperty());
		model.getAltitude().bindBidirectional(altCBox.valueProperty());
		model.reset();
	}
	
	public void setCmeModel(CarringtonCMEModel model) {
		CME.setModel(model);
	}

	public void setShockModel(CarringtonShockModel model) {
		carringtonShocks.setModel(model);
	}
	
	public void initCarringtonElements(Radial radial) {
		carringtonElements.initialize(radial);
	}
	
	public void initCarringtonElements(Corotation corotation) {
		carringtonElements.initialize(corotation);
	}
	
	public void initCarringtonElements(Sep sep) {
		carringtonElements.initialize(sep);
	}
	
	public void initCarringtonElements() {
		carringtonElements.initialize();
	}
	
	public void initCme(DrawingCmeType type) {
		CME.setDrawingType(type);
	}
	
	public void resetAltCBox(ChangeListener<String> listener) {
		try {
			// Removing the listener is best effort; any exception is swallowed so the box is still
			// cleared and hidden.
			altCBox.getSelectionModel().selectedItemProperty().removeListener(listener);
		} catch(Exception e) {}
		
		altCBox.getItems().clear();
		altCBox.setVisible(false);
		altLabel.setVisible(false);
		measAltLabel.setVisible(false);
		
	}
	
	/**
	 * Only a map type with radial distances shows the altitude chooser; otherwise the box is left
	 * as it was.
	 */
	public void initAltCBox(CarringtonMapType type, ChangeListener<String> listener) {
		// A visible box means an earlier call added items and the listener, so they are removed
		// before refilling; the same listener instance must be passed each time.
		if(altCBox.isVisible()) {
			resetAltCBox(listener);
		}
		
		if(type.getRadialDistances().size() > 0) {
			// Choices are the names of the child nodes found in the map tree for this instrument
			// and measurement; if no node is found, the box is shown empty.
			MTreeNode node = CarringtonModel.getTreeCMaps().getNode(type.getInstrument(), type.getMeasurement(), 4);
			if(node != null) {
				for(MTreeNode child : node.getChildren()) {
					altCBox.getItems().add(child.getName());
				}
				
				if(altCBox.getItems().size() > 0) {
					// The first radial distance is selected before the listener is attached, so
					// this initial selection does not trigger it.
					altCBox.getSelectionModel().select(type.getRadialDistances().get(0));
				}
			}
			altCBox.getSelectionModel().selectedItemProperty().addListener(listener);
			altCBox.setVisible(true);
			altLabel.setVisible(true);
			measAltLabel.setVisible(true);

		}
	}
	
	public BooleanProperty getHasChanged() {
		return hasChanged;
	}
	
	// ---------------------------- Gestion du Menu ------------------------------------------

	protected void loadMenu(ICarringtonMenu menu, SpaceElement element) {
		// Carrington Map
		List<Item> items = new ArrayList<Item>();
		// Items are added in menu order, one per overlay kind, with the map entry first and the
		// reset entry last.
		items.add(CarringtonItemBuilder.getCarringtonMapItem(carringtonMenu.getMap(), menu));
		
		// CME
		if(CME.getDrawingType() == DrawingCmeType.CME)
			items.add(CarringtonItemBuilder.getDefineCMEItem(carringtonMenu.getMap(), menu));
		else
			items.add(CarringtonItemBuilder.getDefineSpiralItem(carringtonMenu.getMap(), menu));
		
		// Planets
		items.add(CarringtonItemBuilder.getShowPlanetsItem(carringtonMenu.getMap(), menu));
		
		// Probes
		items.add(CarringtonItemBuilder.getShowProbesItem(carringtonMenu.getMap(), menu));
		
		// Comets
		items.add(CarringtonItemBuilder.getShowCometsItem(carringtonMenu.getMap(), menu));
		
		// Start/End
		items.add(CarringtonItemBuilder.getShowStartEndItem(carringtonMenu.getMap(), menu));
		
		// Flares
		items.add(CarringtonItemBuilder.getShowFlaresItem(carringtonMenu.getMap(), menu));
		
		// Shocks
		items.add(CarringtonItemBuilder.getShowShocksItem(carringtonMenu.getMap(), menu));
		
		// HCS lines
		items.add(CarringtonItemBuilder.getShowHcsItem(carringtonMenu.getMap(), menu));
		
		// Reset Objects
		items.add(CarringtonItemBuilder.getResetObjectsItem(carringtonMenu.getMap(), menu));
		
		// Clearing first keeps repeated calls from duplicating entries.
		carringtonMenu.getItems().clear();
		carringtonMenu.addAll(items);
		
		// Caches the submenu's first item as the source pick and its second as the extent pick;
		// this relies on that index order in the submenu built above.
		if(CME.getDrawingType() == DrawingCmeType.CME) {
			clickSourceItem = carringtonMenu.getMenu(CarringtonItemBuilder.DEFINE_CME).getItems().get(0);
			clickExtentItem = carringtonMenu.getMenu(CarringtonItemBuilder.DEFINE_CME).getItems().get(1);
		}
		else {
			clickSourceItem = carringtonMenu.getMenu(CarringtonItemBuilder.DEFINE_SPIRAL).getItems().get(0);
			clickExtentItem = carringtonMenu.getMenu(CarringtonItemBuilder.DEFINE_SPIRAL).getItems().get(1);
		}
	}
	
	/**
	 * Does nothing until loadMenu has cached the item.
	 */
	public void setDisableSource(boolean disable) {
		if(clickSourceItem != null)
			clickSourceItem.setDisable(disable);
	}
	
	public void setDisableExtent(boolean disable) {
		if(clickExtentItem != null)
			clickExtentItem.setDisable(disable);
	}
	
	public void setFlares(List<Flare> flares) {
		flarePoints.setFlares(flares);
	}
	
	public CarringtonFlares getFlares() {
		return flarePoints;
	}
	
	public void setHCSLine(HCSLine line) {
		hcsLine.setLine(line);
	}
	
	public CarringtonHCS getHCSLine() {
		return hcsLine;
	}
	
	public void setFieldLines(List<FieldLine> lines) {
		fieldLines.setFieldLines(lines);
	}
	
	public CarringtonFieldLines getFieldLines() {
		return fieldLines;
	}
	
	/**
	 * The lines and dates are passed together; the start radius is set afterwards on the same
	 * overlay.
	 */
	public void setGridFieldLines(List<Date> dates, List<List<FieldLine>> lines, float startRadius) {
		gridFieldLines.setFieldLines(dates, lines);
		gridFieldLines.setStartRadius(startRadius);
	}
	
	public CarringtonGridFieldLines getGridFieldLines() {
		return gridFieldLines;
	}
	
	public CarringtonMap getCarringtonMap() {
		return carringtonMap;
	}
	
	public void setCarringtonMap(CarringtonMap carringtonMap) {
		this.carringtonMap = carringtonMap;
	}
	
	/**
	 * Switching either pick off resets the cursor to default, even if the other pick is still
	 * active.
	 */
	public void setCmeSourceInProgress(boolean isCmeSourceInProgress) {
		this.isCmeSourceInProgress = isCmeSourceInProgress;
		
		if(this.isCmeSourceInProgress)
			setCursor(Cursor.CROSSHAIR);
		else
			setCursor(null);
	}
	
	public void setCmeExtentInProgress(boolean isCmeExtentInProgress) {
		this.isCmeExtentInProgress = isCmeExtentInProgress;
		
		if(this.isCmeExtentInProgress)
			setCursor(Cursor.CROSSHAIR);
		else
			setCursor(null);
	}
	
	/**
	 * Paired with endCursor, which every task listener calls on success, failure or cancellation,
	 * so the scroll pane is re-enabled whatever the outcome.
	 */
	private void waitCursor() {
		this.setCursor(Cursor.WAIT);
		scrollPane.setDisable(true);
	}
	
	private void endCursor() {
		this.setCursor(null);
		scrollPane.setDisable(false);
	}
		
	/**
	 * Toggles from the current all-planets visibility.
	 */
	public void showAllPlanets() {
		showAllPlanets(!carringtonElements.isVisibleAllPlanet());
	}
	public void showAllPlanets(boolean visibility) {
		
		Task task = showAllPlanetWorker(visibility);

		// Task state changes are delivered on the JavaFX thread, so showing or hiding nodes here
		// touches the scene graph from that thread.
		task.stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldState, State newState) {
				if(newState == State.SUCCEEDED) {
					carringtonElements.showHidePlanets(visibility);
					endCursor();
				}
				else {
					// On failure or cancellation visibility is left unchanged; only the cursor and
					// scroll pane are restored.
					if(newState == State.FAILED || newState == State.CANCELLED) {
						endCursor();
						
					}
				}
			}	
		});
		
		// Called from the JavaFX thread, waitCursor runs before any state change can be delivered,
		// so endCursor cannot run first and leave the map disabled.
		new Thread(task).start();
		waitCursor();
	}

	private Task<Object> showAllPlanetWorker(boolean visibility) {
		return new Task<Object>() {

			@Override
			protected Object call() throws Exception {
				// Positions are recomputed only when showing; hiding needs no update, so the task
				// returns at once.
				if(visibility)
					carringtonElements.updatePlanets();
				return true;
			}
		};
	}
	
	/**
	 * Toggles a single planet after recomputing its position in the background.
	 */
	public void showPlanet(Planet planet) {
		
		Task task = showPlanetWorker(planet);
		
		task.stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldState, State newState) {
				if(newState == State.SUCCEEDED) {
				    carringtonElements.showHide(planet);
				    endCursor();
				}
				else {
					if(newState == State.FAILED || newState == State.CANCELLED) {
						endCursor();
					}
				}
			}	
		});
	    
	    new Thread(task).start();
		waitCursor();
	}

	
	private Task<Object> showPlanetWorker(Planet planet) {
		return new Task<Object>() {

			@Override
			protected Object call() throws Exception {
				// Unlike the all-planets worker, this always updates the element, whether it is
				// about to be shown or hidden.
				carringtonElements.update(planet);
				return true;
			}
		};
	}
	
	public void showAllProbes() {
		// Toggles from the current all-probes visibility.
		showAllProbes(!carringtonElements.isVisibleAllProbe());
	}
	public void showAllProbes(boolean visibility) {
		Task task = showAllProbeWorker(visibility);

		task.stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldState, State newState) {
				if(newState == State.SUCCEEDED) {
					carringtonElements.showHideProbes(visibility);
					endCursor();
				}
				else {
					if(newState == State.FAILED || newState == State.CANCELLED) {
						endCursor();
						
					}
				}
			}	
		});
		
		new Thread(task).start();
		waitCursor();
	}

	/**
	 * Same pattern as the planets worker: probe positions are recomputed only when showing.
	 */
	private Task<Object> showAllProbeWorker(boolean visibility) {
		return new Task<Object>() {

			@Override
			protected Object call() throws Exception {
				if(visibility)
					carringtonElements.updateProbes();
				return true;
			}
		};
	}
	
	public void showProbe(Probe probe) {
		
		Task task = showProbeWorker(probe);
		
		task.stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldState, State newState) {
				if(newState == State.SUCCEEDED) {
					carringtonElements.showHide(probe);
					endCursor();
				}
				else {
					if(newState == State.FAILED || newState == State.CANCELLED) {
						endCursor();
					}
				}
			}	
		});
		
		new Thread(task).start();
		waitCursor();
	}

	
	private Task<Object> showProbeWorker(Probe probe) {
		return new Task<Object>() {

			@Override
			protected Object call() throws Exception {
				carringtonElements.update(probe);
				return true;
			}
		};
	}
	
	public void showAllComets() {
		// Toggles from the current all-comets visibility.
		showAllComets(!carringtonElements.isVisibleAllComet());
	}
	public void showAllComets(boolean visibility) {
		Task task = showAllCometWorker(visibility);

		task.stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldState, State newState) {
				if(newState == State.SUCCEEDED) {
					carringtonElements.showHideComets(visibility);
					endCursor();
				}
				else {
					if(newState == State.FAILED || newState == State.CANCELLED) {
						endCursor();
						
					}
				}
			}	
		});
		
		new Thread(task).start();
		waitCursor();
	}

	/**
	 * Same pattern as the planets worker: comet positions are recomputed only when showing.
	 */
	private Task<Object> showAllCometWorker(boolean visibility) {
		return new Task<Object>() {

			@Override
			protected Object call() throws Exception {
				if(visibility)
					carringtonElements.updateComets();
				return true;
			}
		};
	}
	
	public void showComet(Comet comet) {
		
		Task task = showCometWorker(comet);
		
		task.stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldState, State newState) {
				if(newState == State.SUCCEEDED) {
					carringtonElements.showHide(comet);
					endCursor();
				}
				else {
					if(newState == State.FAILED || newState == State.CANCELLED) {
						endCursor();
					}
				}
			}	
		});
		
		new Thread(task).start();
		waitCursor();
	}

	
	private Task<Object> showCometWorker(Comet comet) {
		return new Task<Object>() {

			@Override
			protected Object call() throws Exception {
				carringtonElements.update(comet);
				return true;
			}
		};
	}
	
	public void showStartEnd(SpaceElement startElement, SpaceElement endElement) {
		// Toggles from the current start/end visibility.
		showHideStartEnd(startElement, endElement, !carringtonElements.isVisibleStartEnd());
	}
	
	public void showStartEnd(SpaceElement startElement, SpaceElement endElement, boolean show) {
		// Set the opposite state so that the toggle below ends up at the requested one.
		carringtonElements.setVisibilityStartEnd(!show);
		showStartEnd(startElement, endElement);
	}
	
	/**
	 * The same start and end elements are passed both to the worker and to showHideStartEnd once
	 * the task succeeds.
	 */
	private void showHideStartEnd(SpaceElement startElement, SpaceElement endElement, boolean visibility) {
		
		Task task = showStartEndWorker(startElement, endElement, visibility);
		
		task.stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldState, State newState) {
				if(newState == State.SUCCEEDED) {
					carringtonElements.showHideStartEnd(startElement, endElement, visibility);
					endCursor();
				}
				else {
					if(newState == State.FAILED || newState == State.CANCELLED) {
						endCursor();
					}
				}
			}	
		});
		
		new Thread(task).start();
		waitCursor();
	}
	
	private Task<Object> showStartEndWorker(SpaceElement startElement, SpaceElement endElement, boolean visibility) {
		return new Task<Object>() {

			@Override
			protected Object call() throws Exception {
				// Only the end element is checked for null; a null start element reaches update as
				// is.
				if(visibility) {
					carringtonElements.update(startElement);
					if(endElement!= null) 
						carringtonElements.update(endElement);						
				}
				return true;
			}
		};
	}
	
}
