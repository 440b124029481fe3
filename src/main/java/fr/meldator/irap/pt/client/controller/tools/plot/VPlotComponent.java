/*
 * Shows solar speeds against time in a JavaFX line chart, with two overlaid charts that mark the
 * start date and in-situ catalogue date ranges, a dashed crosshair and a right-click menu.
 * setStartDate and setStartSource attach listeners that recompute the time window in VPlotModel
 * and start a background Task to fetch speeds. When a Task changes state, its listener redraws the
 * charts, updates the shared VPlotModel and pulses hasChanged. The mouse handler snaps the
 * crosshair to the nearest fetched sample, selects a time and speed on a left click, and runs a
 * two-click zoom. The context menu is rebuilt each time a fetch of catalogue date ranges finishes,
 * and its entries call back into the run* methods.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import static fr.meldator.irap.pt.client.controller.tools.plot.VPlotItemBuilder.getCatalogTypes;
import static fr.meldator.irap.pt.client.controller.tools.plot.VPlotItemBuilder.getChooseDataSourceItem;
import static fr.meldator.irap.pt.client.controller.tools.plot.VPlotItemBuilder.getZoomItem;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.constant.TOOLTIP;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.tools.plot.VPlotModel.Catalog;
import fr.meldator.irap.pt.client.controller.tools.plot.VPlotModel.CatalogType;
import fr.meldator.irap.pt.client.controller.tools.plot.VPlotModel.DataSource;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.pt.client.services.constant.CONFIG;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.vplot.DateRange;
import fr.meldator.irap.vplot.DateRangeWrapper;
import fr.meldator.irap.vplot.SolarSpeed;
import fr.meldator.irap.vplot.SolarSpeedWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.concurrent.Worker.State;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.shape.Line;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VPlotComponent extends GridPane implements ICustomComponent, IVPlotMenu {

	private final static Logger log = LoggerFactory.getLogger(VPlotComponent.class);
	/**
	 * Holds the selected time, speed, data source and date window; background tasks call update()
	 * on it while the FX thread reads it.
	 */
	private VPlotModel vPlotModel = new VPlotModel();
	/**
	 * Pulsed true then false after each change, so listeners on this property are notified every
	 * time, even when the same sample is selected twice.
	 */
	private BooleanProperty hasChanged = new SimpleBooleanProperty();
	/**
	 * Supplied by the caller through setStartDate; a successful speed fetch reads it to place the
	 * start-date marker, so it must be set before a fetch completes.
	 */
	private ObjectProperty<Date> startDate;
	private SpaceElement startElement;
	/**
	 * Result of the last fetch that succeeded; the mouse handler queries it only while the model
	 * is valid.
	 */
	private SolarSpeedWrapper speedsWrapper;
	private DateRangeWrapper dateRangesWrapper;
	/**
	 * One wrapper per catalogue and catalogue type, in the nested order of Catalog.values() and
	 * getCatalogTypes; the menu builder reads them back with a running index in that same order.
	 */
	private List<DateRangeWrapper> menuDateRangesWrappers;
	/**
	 * Newest speed fetch; state changes of older tasks are ignored, so a slow earlier response
	 * cannot overwrite a newer one.
	 */
	private Task<?> latestSolarSpeedsTask;
	
	@FXML
	protected GridPane root;
	
	@FXML
	protected BorderPane pane;
	@FXML
	protected LineChart<Number, Number> speedChart;
	@FXML
	protected LineChart<Number, Number> startDateChart;
	@FXML
	protected LineChart<Number, Number> dateRangeChart;
	@FXML
	protected TextField legend;
	
	/**
	 * Dashed crosshair lines are children of pane, drawn over the charts and positioned on each
	 * mouse move.
	 */
	private Line hLine;
	private Line vLine;
	private NumberAxis xAxis;
	private NumberAxis yAxis;
	/**
	 * Full time range from the model's T1/T2, restored by runResetZoom and after each successful
	 * fetch.
	 */
	private Double minX;
	private Double maxX;
	private Double minY;
	private Double maxY;
	private MapMenu vPlotMenu;
	private Calendar calendar = new GregorianCalendar();
	/**
	 * Two-click zoom state: armed by runSetZoom, first click stores selectedT1, second stores
	 * selectedT2.
	 */
	private boolean zoomSelection = false;
	private boolean isT1Selected = false;
	private long selectedT1;
	private long selectedT2;
	private EventHandler<MouseEvent> mouseHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// One handler serves both clicks and moves; other event types are ignored.
			if (event.getEventType() == MouseEvent.MOUSE_CLICKED || event.getEventType() == MouseEvent.MOUSE_MOVED) {
				// Origin of the plot area within pane; the y axis sits inside a parent node, so
				// the parent's offset is added.
				double layoutX = xAxis.getLayoutX();
				double layoutY = yAxis.getLayoutY() + yAxis.getParent().getLayoutY();

				// Events outside the plot area are ignored, so neither the crosshair nor the
				// selection changes there.
				if (event.getY() > layoutY && event.getY() < layoutY + yAxis.getHeight()
						&& event.getX() > layoutX && event.getX() < layoutX + xAxis.getWidth()) {
					// Pixel-to-value scales. Example: an x axis 500 px wide spanning 1,000,000 ms
					// gives 0.0005 px per ms, so a click 101 px right of layoutX maps to 100 /
					// 0.0005 = 200,000 ms past the lower bound.
					double ratioX = xAxis.getWidth() / (xAxis.getUpperBound() - xAxis.getLowerBound());
					double ratioY = yAxis.getHeight() / (yAxis.getUpperBound() - yAxis.getLowerBound());
					long timeMousePosition = (long) ((event.getX() - layoutX - 1) / ratioX + xAxis.getLowerBound()); 
					// Pixels grow downward, so the speed is counted down from the upper bound.
					double speedMousePosition = yAxis.getUpperBound() - (event.getY() - layoutY - 1) / ratioY;

					if(event.getEventType() == MouseEvent.MOUSE_MOVED) {
						hLine.setStartX(layoutX);
						hLine.setEndX(layoutX + xAxis.getWidth());
						vLine.setStartY(layoutY);
						vLine.setEndY(layoutY + yAxis.getHeight());

						// With valid data the crosshair snaps to the nearest sample instead of
						// following the cursor.
						if (vPlotModel.isValid()) {
							calendar.setTimeInMillis(timeMousePosition);
							SolarSpeed solarSpeed = speedsWrapper.getNearestFromTime(calendar) ;

							long nearestTime = solarSpeed.getEventTime().getTimeInMillis();
							double nearestSpeed = solarSpeed.getSpeed();

							// Inverse of the mapping above, turning the sample's value back into
							// pane pixels.
							double ySegment = (yAxis.getUpperBound() - nearestSpeed) * ratioY + layoutY + 1;
							hLine.setStartY(ySegment);
							hLine.setEndY(ySegment);

							double xSegment = (nearestTime - xAxis.getLowerBound()) * ratioX + layoutX + 1;
							vLine.setStartX(xSegment);
							vLine.setEndX(xSegment);
							
							legend.setText("Time : " + Formatter.getSdf().format(nearestTime) + " , " +
									"Speed : " + Formatter.getFormatter().format(nearestSpeed));
						} else {
							// Without valid data the crosshair follows the raw cursor and the
							// legend shows the unsnapped values.
							hLine.setStartY(event.getY());
							hLine.setEndY(event.getY());
							vLine.setStartX(event.getX());
							vLine.setEndX(event.getX());
							legend.setText("Time : " + Formatter.getSdf().format(timeMousePosition) + " , " +
									"Speed : " + Formatter.getFormatter().format(speedMousePosition));
						}
					} else if(event.getEventType() == MouseEvent.MOUSE_CLICKED) {
						// Left click hides the menu and right click shows it at the screen
						// position.
						if (event.getButton() == MouseButton.PRIMARY) {
							vPlotMenu.hide();
						} else if (event.getButton() == MouseButton.SECONDARY) {
							System.out.println("Show menu id " + vPlotMenu);
							vPlotMenu.show(pane, event.getScreenX(), event.getScreenY());
						}
						
						// Zoom is offered only while fetched data is valid.
						if(!vPlotModel.isValid()) {
							vPlotMenu.getMenu("Zoom").setVisible(false);
						}else {
							vPlotMenu.getMenu("Zoom").setVisible(true);
							
							calendar.setTimeInMillis(timeMousePosition);
							SolarSpeed solarSpeed = speedsWrapper.getNearestFromTime(calendar);
							long nearestTime = solarSpeed.getEventTime().getTimeInMillis();
							double nearestSpeed = solarSpeed.getSpeed();
							
							if (event.getButton() == MouseButton.PRIMARY) {
								// The first armed click stores T1 and the second stores T2; the
								// axis is zoomed only when T2 > T1. Either way, selection mode
								// ends, so clicking T1=5000 then T2=3000 zooms nothing and needs
								// runSetZoom again.
								if(zoomSelection) {
									if(!isT1Selected) {
										selectedT1 = nearestTime;
										isT1Selected = true;
									}else {
										selectedT2 = nearestTime;

										if(selectedT2 > selectedT1) {
											resizeAxis(xAxis, selectedT1, selectedT2);
											
											resetZoomFields();
										}
										
										isT1Selected = false;
										zoomSelection = false;
									}
									
								}else {
									// A normal left click selects the nearest sample as the
									// model's time and speed, then notifies listeners.
									vPlotModel.setTime(nearestTime);
									vPlotModel.setSpeed(nearestSpeed);
									getHasChanged().set(true);
									getHasChanged().set(false);		
								}
							}
						}
					}
				}
			}
		}
	};

	public VPlotComponent() {
		// The @FXML fields are used right after this call, so it must fill them before anything
		// else runs.
		CustomComponent.initCustomComponent(this);
		xAxis = (NumberAxis) speedChart.getXAxis();
		// X values are epoch milliseconds, so tick labels are formatted as times; the same
		// formatter is shared with the two overlay charts.
		NumberAxis.DefaultFormatter defaultFormatter = new NumberAxis.DefaultFormatter(xAxis) {
			public String toString(Number object) {
				return Formatter.getTdf().format(object);
			}
		};
		xAxis.setTickLabelFormatter(defaultFormatter);
		yAxis = (NumberAxis) speedChart.getYAxis();

		// The initial y range comes from the layout's axis bounds, padded and rounded by
		// resizeYAxis.
		minY = yAxis.getLowerBound();
		maxY = yAxis.getUpperBound();
		resizeYAxis(minY, maxY);

		// The overlay charts' x axes are bound to the speed chart's x axis, so zooming or resizing
		// xAxis moves all three together.
		bindAxisChart(dateRangeChart, defaultFormatter);
		bindAxisChart(startDateChart, defaultFormatter);

		// Starting coordinates are placeholders; the mouse handler sets the real positions.
		hLine = new Line(0, 0, 10, 0);
		hLine.setStrokeWidth(.7);
		hLine.getStrokeDashArray().addAll(4.);
		vLine = new Line(0, 0, 10, 0);
		vLine.setStrokeWidth(.7);
		vLine.getStrokeDashArray().addAll(4.);

		pane.getChildren().add(hLine);
		pane.getChildren().add(vLine);

		// Stylesheets are resolved beside this class; a missing resource would make toString fail
		// here and abort construction.
		speedChart.getStylesheets().add(getClass().getResource("VPlotComponent.css").toString());
		startDateChart.getStylesheets().add(getClass().getResource("VPlotComponentStartDateLineChart.css").toString());
		dateRangeChart.getStylesheets().add(getClass().getResource("VPlotCatalog.css").toString());

		speedChart.setLegendVisible(false);

		// Builds the menu asynchronously, so vPlotMenu stays null until the first range fetch
		// completes.
		loadMenu();
		if(!TOOLTIP.isDisable()) {
			Tooltip.install(pane, new Tooltip("Right click on V-plot to:\n- change data source of vplot\n- zoom in/out"));
		}
		pane.setOnMouseClicked(mouseHandler);
		pane.setOnMouseMoved(mouseHandler);
	}

	/**
	 * Each change to the start date recomputes the window, resets the x axis to it and refetches
	 * with the default source. The initial call sets the axis but starts no fetch; setStartSource
	 * does that.
	 */
	public void setStartDate(ObjectProperty<Date> startDate) {
		this.startDate = startDate;
		this.startDate.addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				vPlotModel.setDates(VPlotComponent.this.startDate.get());
				// Floor and ceil widen fractional bounds to whole values so the window is never
				// narrowed.
				minX = Math.floor(vPlotModel.getT1());
				maxX = Math.ceil(vPlotModel.getT2());
				resizeAxis(xAxis, minX, maxX);
				drawSolarSpeeds(null);
			}
		});

		vPlotModel.setDates(this.startDate.get());
		minX = Math.floor(vPlotModel.getT1());
		maxX = Math.ceil(vPlotModel.getT2());
		resizeAxis(xAxis, minX, maxX);
	}

	/**
	 * Refetches when the start element changes. Source choice in the menu is enabled only for a
	 * Planet, and the null checks cover the menu not having been built yet.
	 */
	public void setStartSource(ObjectProperty<SpaceElement> startElemnt) {
		startElemnt.addListener(new ChangeListener<SpaceElement>() {
			@Override
			public void changed(ObservableValue<? extends SpaceElement> observable, SpaceElement oldValue, SpaceElement newValue) {
				// Elements are compared by name, so a replacement with the same name triggers no
				// refetch.
				if (!oldValue.getName().equals(newValue.getName())) {
					// -- On réactive le type de données proposées
					startElement = newValue;
					if (vPlotMenu != null) {
						vPlotMenu.getMenu("Choose data source").setDisable(!(startElement instanceof Planet));
					}
					drawSolarSpeeds(null);
				}
			}
		});

		startElement = startElemnt.get();
		if (vPlotMenu != null) {
			vPlotMenu.getMenu("Choose data source").setDisable(!(startElement instanceof Planet));
		}
		drawSolarSpeeds(null);
	}

	/**
	 * Splits samples into separate series wherever two consecutive times are more than five
	 * sampling intervals apart (sampling times 1000 gives ms), so the line chart does not join
	 * across data gaps. Example: sampling 60 gives a 300,000 ms limit, and times 0, 60,000,
	 * 500,000 yield series [0, 60000] and [500000]. An empty input yields an empty list.
	 */
	private List<XYChart.Series<Number, Number>> createSeries(List<SolarSpeed> values, int sampling) {
		final int MAXIMUM_ALLOWED_GAP_FACTOR = 5;
		List<XYChart.Series<Number, Number>> seriesList = new ArrayList<XYChart.Series<Number, Number>>(); 
		long maximumAllowedGap = sampling; 
		maximumAllowedGap *= MAXIMUM_ALLOWED_GAP_FACTOR * 1000;
		long previousMillis = -1;

		XYChart.Series<Number, Number> series = new XYChart.Series<Number, Number>();
		for (SolarSpeed speed : values) {
			if (previousMillis != -1 && speed.getEventTime().getTimeInMillis() - previousMillis > maximumAllowedGap) {
				if (!series.getData().isEmpty()) {
					seriesList.add(series);
				}
				
				series = new XYChart.Series<Number, Number>();
			}

			series.getData().add(new XYChart.Data<Number, Number>(speed.getEventTime().getTimeInMillis(), speed.getSpeed()));
			previousMillis = speed.getEventTime().getTimeInMillis();
		}

		if (!series.getData().isEmpty()) {
			seriesList.add(series);
		}

		return seriesList;
	}

	/**
	 * Only the first series gets the title; with no data it does nothing.
	 */
	protected void setLegend(String title) {
		if(speedChart.getData().size() > 0){
			speedChart.getData().get(0).setName(title);
		}
	}

	/**
	 * Binding ties the target axis to xAxis's bounds and tick unit; the bound properties cannot be
	 * set directly afterwards.
	 */
	private void bindAxisChart(XYChart<Number, Number> chart, NumberAxis.DefaultFormatter defaultFormatter) {
		NumberAxis axis = (NumberAxis) chart.getXAxis();
		axis.setTickLabelFormatter(defaultFormatter);
		axis.lowerBoundProperty().bind(xAxis.lowerBoundProperty());
		axis.upperBoundProperty().bind(xAxis.upperBoundProperty());
		axis.tickUnitProperty().bind(xAxis.tickUnitProperty());
	}

	private void loadMenu() {
		// Rebuilding the menu means refetching the catalogue ranges, because the entries depend on
		// the current source.
		getInsituRanges();
	}
	/*
	 * Implémentation du menu 
	 */
	@Override
	public void runChooseData(DataSource type) {
		// An explicit source is fetched as-is, without the simulated fallback used when type is
		// null.
		drawSolarSpeeds(type);
	}

	@Override
	public void runInSituCatalog(String catalog, String type) {
		// Catalogue and type must be stored before drawInsitu, whose task reads them from the
		// model.
		vPlotModel.setCatalog(catalog);
		vPlotModel.setCatType(type);
		drawInsitu();
	}

	@Override
	public void runInSituCatalogDataRange(Item i, List<Catalog> catalogs) {
	}

	@Override
	public void runSetZoom() {
		// Arms the two-click selection handled in the mouse handler.
		zoomSelection = true;
	}

	@Override
	public void runResetZoom() {
		resizeAxis(xAxis, minX, maxX);
		resetZoomFields();
	}
	
	private void resetZoomFields() {
		selectedT1 = 0;
		isT1Selected = false;
		zoomSelection = false;
	}

	/**
	 * The tick unit divides the span into VPlotModel.NB_TICS steps.
	 */
	private void resizeAxis(NumberAxis axis, double minX2, double maxX2) {
		axis.setLowerBound(minX2);
		axis.setUpperBound(maxX2);
		axis.setTickUnit((maxX2 - minX2) / VPlotModel.NB_TICS);
	}

	/**
	 * Pads by 1% at each end, then rounds outward to multiples of DELTA_V. Example with a step of
	 * 50: speeds 320 to 610 give floor(316.8/50)*50 = 300 and ceil(616.1/50)*50 = 650.
	 */
	private void resizeYAxis(double minY2, double maxY2) {
		minY = Math.floor(minY2 * .99 / VPlotModel.DELTA_V) * VPlotModel.DELTA_V;
		maxY = Math.ceil(maxY2 * 1.01 / VPlotModel.DELTA_V) * VPlotModel.DELTA_V;
		
		yAxis.setLowerBound(minY);
		yAxis.setUpperBound(maxY);
		yAxis.setTickUnit(VPlotModel.DELTA_V);
	}
	
	private void drawSolarSpeeds(DataSource type) {
		// The task runs on a new thread while the pane is disabled with a wait cursor; its state
		// listener runs on the FX thread.
		final Task getSolarSpeeds = getSolarSpeeds(type);
		latestSolarSpeedsTask = getSolarSpeeds;
		getSolarSpeeds.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, State oldSate, State newState) {
				// Ignores every state change of a task that has been superseded by a newer call.
				if (getSolarSpeeds != latestSolarSpeedsTask) {
					return;
				}
				if (newState == Worker.State.SUCCEEDED) {
					speedsWrapper = (SolarSpeedWrapper) getSolarSpeeds.getValue();
					speedChart.getData().clear();
					startDateChart.getData().clear();
					if (speedsWrapper != null && speedsWrapper.getSolarSpeeds() != null && speedsWrapper.getSolarSpeeds().size() > 0) {
						// Each successful fetch restores the full time range, discarding any zoom.
						resizeAxis(xAxis, minX, maxX);
						
						// Picks the extreme elements by SolarSpeed's natural ordering and uses
						// their speeds for the y range.
						double minSpeed = Collections.min(speedsWrapper.getSolarSpeeds()).getSpeed();
						double maxSpeed = Collections.max(speedsWrapper.getSolarSpeeds()).getSpeed();
						resizeYAxis(minSpeed, maxSpeed);

						// The start-date marker is a vertical segment at the start time spanning
						// the date-range chart's y axis.
						NumberAxis axis = (NumberAxis) dateRangeChart.getYAxis();
						XYChart.Series<Number, Number> yAxisSeries = new XYChart.Series<Number, Number>();
						yAxisSeries.getData().add(new XYChart.Data<Number, Number>(startDate.get().getTime(), axis.getLowerBound()));
						yAxisSeries.getData().add(new XYChart.Data<Number, Number>(startDate.get().getTime(), axis.getUpperBound()));
						startDateChart.getData().add(yAxisSeries);
						
						speedChart.getData().addAll(createSeries(speedsWrapper.getSolarSpeeds(), speedsWrapper.getSampling()));
						
						// The model's speed is taken from the sample nearest the model's date, and
						// the model becomes valid.
						Calendar date = new GregorianCalendar();
						date.setTime(vPlotModel.getDate());
						vPlotModel.setSpeed(speedsWrapper.getNearestFromTime(date).getSpeed().floatValue());
						vPlotModel.setValid(true);
					} else {
						vPlotModel.setValid(false);
					}
					// Updates the view and title, re-enables the pane, rebuilds the menu because
					// catalogue availability depends on the new source, then notifies listeners.
					vPlotModel.updateView();
					speedChart.setTitle(vPlotModel.getSourceLabel());
					endCursor();
					loadMenu();
					getHasChanged().set(true);
					getHasChanged().set(false);		
				} else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					dateRangeChart.getData().clear();
					speedChart.getData().clear();
					startDateChart.getData().clear();
					vPlotModel.setValid(false);
					vPlotModel.updateView();
					speedChart.setTitle(vPlotModel.getSourceLabel());
					endCursor(true);
					VPlotComponent.log.info("get Solar Speeds failed - " + getSolarSpeeds.getException().getMessage());
				}
			}
		});

		new Thread(getSolarSpeeds).start();
		waitCursor();
	}

	/**
	 * With a null type, real data is tried first; for a Planet with no real samples it falls back
	 * to simulated data. The model is updated from the worker thread, and a null source yields a
	 * null result.
	 */
	private Task<Object> getSolarSpeeds(final DataSource type) {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				SolarSpeedWrapper speedsWrapper = null;
				if(type != null){
					vPlotModel.update(startElement, type);
					if (vPlotModel.getSource() != null) {
						speedsWrapper = ServiceFactory.getVPlotService().fetchSolarSpeeds(vPlotModel.getStartDate(), vPlotModel.getEndDate(), vPlotModel.getSource());
					}
				}else{
					vPlotModel.update(startElement, DataSource.REAL);
					if (vPlotModel.getSource() != null) {
						speedsWrapper = ServiceFactory.getVPlotService().fetchSolarSpeeds(vPlotModel.getStartDate(), vPlotModel.getEndDate(), vPlotModel.getSource());
					}
					if (startElement instanceof Planet) {
						if (speedsWrapper == null || speedsWrapper.getSolarSpeeds() == null || speedsWrapper.getSolarSpeeds().size() == 0) {
							vPlotModel.update(startElement, DataSource.SIMULATED);
							if (vPlotModel.getSource() != null) {
								speedsWrapper = ServiceFactory.getVPlotService().fetchSolarSpeeds(vPlotModel.getStartDate(), vPlotModel.getEndDate(), vPlotModel.getSource());
							}
						}
					}
				}

				return speedsWrapper;
			}
		};
	}

	/**
	 * Replaces the range chart's contents with one vertical line at the range's start and one at
	 * its end.
	 */
	private void drawDateRangeBars(DateRange range) {
		dateRangeChart.getData().clear();

		NumberAxis axis = (NumberAxis) dateRangeChart.getYAxis();
		XYChart.Series<Number, Number> startSeries = new XYChart.Series<Number, Number>();
		startSeries.getData().add(new XYChart.Data<Number, Number>(range.getStartTime().getTime(), axis.getLowerBound()));
		startSeries.getData().add(new XYChart.Data<Number, Number>(range.getStartTime().getTime(), axis.getUpperBound()));
		dateRangeChart.getData().add(startSeries);

		XYChart.Series<Number, Number> endSeries = new XYChart.Series<Number, Number>();
		endSeries.getData().add(new XYChart.Data<Number, Number>(range.getEndTime().getTime(), axis.getLowerBound()));
		endSeries.getData().add(new XYChart.Data<Number, Number>(range.getEndTime().getTime(), axis.getUpperBound()));
		dateRangeChart.getData().add(endSeries);
	}

	/**
	 * Récupère la liste des plages de temps 
	 * correspondant à l'ensemble des catalogues in situ
	 */
	public void getInsituRanges() {
		// After the fetch ends, builds a new MapMenu holding the data-source item, an optional
		// in-situ tree of catalogue, type and range entries, and the zoom item. Each entry's
		// action is stored in the menu map under its Item.
		final Task getInsituRanges = getInsituRangesTask();
		getInsituRanges.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, State oldSate, State newState) {
				// The menu in use is kept until the fetch ends, so clicks meanwhile still find its
				// entries.
				if (newState != Worker.State.SUCCEEDED && newState != Worker.State.FAILED && newState != Worker.State.CANCELLED) {
					return;
				}
				vPlotMenu = new MapMenu();
				List<Item> items = new ArrayList<Item>();
				// -- Choix de la source (réelles / simulées etc).
				items.add(getChooseDataSourceItem(vPlotMenu.getMap(), VPlotComponent.this));
				// -- Une super arborescence 
				// -- construite à partir des catalogues proposés et des plages les concernant
				Item insitu = new Item("In situ catalogue");
				if (newState == Worker.State.SUCCEEDED) {
					if (menuDateRangesWrappers != null && menuDateRangesWrappers.size() > 0) {
						// The running index follows the same catalogue and type order used to fill
						// menuDateRangesWrappers, so each type reads its own wrapper.
						int i = 0;
						for (Catalog catalog : Catalog.values()) {
							Item cat = new Item(catalog.getName());
							for (CatalogType catType : getCatalogTypes(catalog)) {
								Item catalogType = new Item(catType.getName());
								final DateRangeWrapper dateRangeWrapper = menuDateRangesWrappers.get(i++);
								for (final DateRange dateRange : dateRangeWrapper.getDateRanges()) {
									// The entry label is the Date's default string form of the
									// range start.
									Item ins = new Item("" + dateRange.getStartTime());
									vPlotMenu.getMap().put(ins, new ISelectedItem() {
										@Override
										public void run() {
											// Selects the midpoint of the range. Example: start
											// 1000 ms and end 3000 ms give 2000 ms, and the range
											// is then marked with drawDateRangeBars.
											long time = (dateRange.getStartTime().getTime() + dateRange.getEndTime().getTime()) / 2;
											vPlotModel.setTime(time);
											getHasChanged().set(true);
											getHasChanged().set(false);		
											drawDateRangeBars(dateRange);
										}
									});
									catalogType.add(ins);
								}

								// Types and catalogues without entries are left out, so empty
								// branches never appear in the menu.
								if (catalogType.hasChild()) {
									cat.add(catalogType);
								}
							}

							if (cat.hasChild()) {
								insitu.add(cat);
							}
						}
					}

					if (insitu.hasChild()) {
						items.add(insitu);
					}
					endCursor();
				} else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					// A failed fetch shows a warning, with the error message when one exists, and
					// still builds the menu without the in-situ tree.
					if(getInsituRanges.getException() != null) {
						VPlotComponent.log.info("no data found - " + getInsituRanges.getException().getMessage());
						DialogBox.warn("No data found.\nMake sure that PropTool server is running ! : " + CONFIG.SERVER_URL + 
								"\nError message: " + getInsituRanges.getException().getMessage());
					}else {
						DialogBox.warn("No data found.\nMake sure that PropTool server is running ! : " + CONFIG.SERVER_URL + "\n");
					}

					endCursor();
				}

				// -- Zoom
				items.add(getZoomItem(vPlotMenu.getMap(), VPlotComponent.this));
				
				vPlotMenu.addAll(items);
				vPlotMenu.getMenu("Zoom").setVisible(false);
			}
		});

		new Thread(getInsituRanges).start();
		waitCursor();
	}
	
	/**
	 * Clears the shared list, then fetches ranges for every catalogue and type over a fixed span
	 * starting at epoch 0, but only for a real source; otherwise the list stays empty. The result
	 * value is not used.
	 */
	private Task<Object> getInsituRangesTask() {
		return new Task<Object>() {
			@Override
			protected Object call() {
				menuDateRangesWrappers = new ArrayList<DateRangeWrapper>();
				if (vPlotModel.getSource() != null && vPlotModel.getType() == DataSource.REAL) {
					for (Catalog catalog : Catalog.values()) {
						for (CatalogType catType : getCatalogTypes(catalog)) {
							DateRangeWrapper dateRangeWrapper = ServiceFactory.getVPlotService()
									.fetchDateRanges(new Date(0), new Date(2012232704000l), catalog.name(), vPlotModel.getSource(), catType.name());
							menuDateRangesWrappers.add(dateRangeWrapper);
						}
					}
				}

				return true;
			}
		};
	}
	
	/**
	 * Draws a start line and an end line for each range of the chosen catalogue within the current
	 * window, replacing earlier marks; an empty result leaves the chart empty.
	 */
	public void drawInsitu() {
		final Task getInsitu = getInsitu();
		getInsitu.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, State oldSate, State newState) {
				if (newState == Worker.State.SUCCEEDED) {
					dateRangeChart.getData().clear();
					if (dateRangesWrapper != null && dateRangesWrapper.getDateRanges() != null && dateRangesWrapper.getDateRanges().size() > 0) {
						NumberAxis axis = (NumberAxis) dateRangeChart.getYAxis();
						for (DateRange range : dateRangesWrapper.getDateRanges()) {
							XYChart.Series<Number, Number> startSeries = new XYChart.Series<Number, Number>();
							startSeries.getData().add(new XYChart.Data<Number, Number>(range.getStartTime().getTime(), axis.getLowerBound()));
							startSeries.getData().add(new XYChart.Data<Number, Number>(range.getStartTime().getTime(), axis.getUpperBound()));
							dateRangeChart.getData().add(startSeries);

							XYChart.Series<Number, Number> endSeries = new XYChart.Series<Number, Number>();
							endSeries.getData().add(new XYChart.Data<Number, Number>(range.getEndTime().getTime(), axis.getLowerBound()));
							endSeries.getData().add(new XYChart.Data<Number, Number>(range.getEndTime().getTime(), axis.getUpperBound()));
							dateRangeChart.getData().add(endSeries);
						}
					}
					endCursor();
				} else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					if(getInsitu.getException() != null) {
						VPlotComponent.log.info("no data found - " + getInsitu.getException().getMessage());
						DialogBox.warn("No data found.\nMake sure that PropTool server is running ! : " + CONFIG.SERVER_URL + 
								"\nError message: " + getInsitu.getException().getMessage());
					}else {
						DialogBox.warn("No data found.\nMake sure that PropTool server is running ! : " + CONFIG.SERVER_URL + "\n");
					}

					endCursor();
				}
			}
		});

		new Thread(getInsitu).start();
		waitCursor();
	}

	/**
	 * For a non-real or missing source the wrapper is cleared, so the success handler draws
	 * nothing.
	 */
	private Task<Object> getInsitu() {
		return new Task<Object>() {
			@Override
			protected Object call() {
				if (vPlotModel.getSource() != null && vPlotModel.getType() == DataSource.REAL) {
					dateRangesWrapper = ServiceFactory.getVPlotService().fetchDateRanges(vPlotModel.getStartDate(), vPlotModel.getEndDate(), vPlotModel.getCatalog(), vPlotModel.getSource(), vPlotModel.getCatType());
				} else {
					dateRangesWrapper = null;
				}

				return true;
			}
		};
	}

	public VPlotModel getVPlotModel() {
		return vPlotModel;
	}

	/**
	 * Disables the pane so clicks and crosshair moves are blocked while a fetch runs.
	 */
	private void waitCursor() {
		pane.setDisable(true);
		root.setCursor(Cursor.WAIT);
	}

	private void endCursor() {
		endCursor(false);
	}

	/**
	 * When invalidVplot is true, the crosshair is hidden and the pane stays disabled; otherwise
	 * both are restored.
	 */
	private void endCursor(boolean invalidVplot) {
		hLine.setVisible(!invalidVplot);
		vLine.setVisible(!invalidVplot);
		pane.setDisable(invalidVplot);
		root.setCursor(null);
	}

	public BooleanProperty getHasChanged() {
		return hasChanged;
	}

	/**
	 * Replacing the property leaves listeners on the old one unnotified by later pulses.
	 */
	public void setHasChanged(BooleanProperty hasChanged) {
		this.hasChanged = hasChanged;
	}
}
