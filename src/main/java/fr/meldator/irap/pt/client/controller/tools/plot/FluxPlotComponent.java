package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.flare.Flare.FlareType;
import fr.meldator.irap.flare.FlareFlux;
import fr.meldator.irap.flare.FlareFluxWrapper;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.FlareCollection;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.constant.TOOLTIP;
import fr.meldator.irap.pt.client.controller.tools.common.MapLegend;
import fr.meldator.irap.pt.client.controller.tools.plot.FluxPlotModel.FluxMeasure;
import fr.meldator.irap.pt.client.controller.tools.plot.FluxPlotModel.FluxType;
import fr.meldator.irap.pt.client.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker.State;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.NumberAxis.DefaultFormatter;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FluxPlotComponent extends GridPane implements ICustomComponent, IFluxPlotMenu {

	private static final Logger log = LoggerFactory.getLogger(FluxPlotComponent.class);

	private FluxPlotModel fluxPlotModel = new FluxPlotModel();
	private BooleanProperty hasChanged = new SimpleBooleanProperty();
	private ObjectProperty<Date> startDate;

	private FluxType curFluxType = FluxType.SOFT_XRAYS;											// Type de flux paramétré
	private List<Color> colorSeries = Arrays.asList(Color.BLUE, Color.RED, Color.VIOLET, Color.YELLOW);
	private List<FlareFluxWrapper> fluxList = new ArrayList<FlareFluxWrapper>();				// Liste des flux chargés
	private List<Flare> flares;																	// Liste des flares chargés
	private Map<Integer, List<Series<Number, Number>>> gapSeries = new HashMap<>();				// Later pieces of each measure split at data gaps, by index

	@FXML protected GridPane root;
	@FXML protected BorderPane pane;
	@FXML protected LineChart<Number, Number> fluxChart;
	@FXML protected LineChart<Number, Number> flareChart;
	@FXML protected ScrollPane scrollItems;
	@FXML protected TextField legend;
	@FXML protected NumberAxis xAxis;
	@FXML protected LogarithmicAxis yAxis;
	@FXML protected Text flareClassText;
	
	protected MapLegend fluxLegend;

	private boolean allFlaresVisibility;
	private Double minX;										// Zone d'affichage en x
	private Double maxX;
	private MapMenu fluxPlotMenu;								// Enregistrement du MapMenu
	private boolean zoomSelection = false;						// Positionne l'affichage sur la sélection d'une zone
	private boolean isT1Selected = false;						// Permet de gèrer la zone cliquée
	private long selectedT1;									// Premier clic souris
	private long selectedT2;									// Deuxième clic souris 

	public FluxPlotComponent() {
		// Load FXML and style
		CustomComponent.initCustomComponent(this);

		// Configuration des axes et du formatage
		final DefaultFormatter formatterTime = new DefaultFormatter(xAxis) {
			public String toString(Number number) {
				return Formatter.getTdf().format(number);
			}
		};
		xAxis.setTickLabelFormatter(formatterTime);
		yAxis.setLabel("Intensity (Watts/m\u00B2)");

		fluxChart.getStylesheets().add(this.getClass().getResource("FluxPlotComponent.css").toString());
		flareChart.getStylesheets().add(this.getClass().getResource("FlareChart.css").toString());		
		fluxChart.setLegendVisible(false);
		bindAxisChart(flareChart, formatterTime);
		
		// The pre-created flare series keep flareChart non-empty, so runShowAllFlares toggles
		// visibility rather than loading until clearDataCharts empties the chart.
		for (int i=0; i<2; i++) {
			fluxChart.getData().add(new XYChart.Series<Number, Number>());
		}
		for (int i=0; i<3; i++) {
			flareChart.getData().add(new XYChart.Series<Number, Number>());
		}
		loadMenu();

		// Ajout des listeners de récupération des clicks souris et déplacement
		pane.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				mouseClick(event);
			}
		});
		pane.addEventFilter(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				mouseMove(event);
			}
		});
		if (!TOOLTIP.isDisable()) {
			final Tooltip tip = new Tooltip("Right click on Flux plot to:"
					+ "\n- show/hide flare flux"
					+ "\n- zoom in/out");
			Tooltip.install(pane, tip);
		}
	}

	/** 
	 * Permet d'assigner un formatage spécifique à l'axe des abscisses
	 * et de lier ses bornes à celles de l'axe principal
	 * 
	 * @param chart instance du LineChart
	 * @param formatterTime 
	 */
	private void bindAxisChart(XYChart<Number, Number> chart, DefaultFormatter formatterTime) {
		NumberAxis xAxisChart = (NumberAxis) chart.getXAxis();
		xAxisChart.setTickLabelFormatter(formatterTime);
		// The flare chart's x bounds and ticks follow the main axis, so zooming the flux plot
		// zooms the flare plot too.
		xAxisChart.lowerBoundProperty().bind(xAxis.lowerBoundProperty());
		xAxisChart.upperBoundProperty().bind(xAxis.upperBoundProperty());
		xAxisChart.tickUnitProperty().bind(xAxis.tickUnitProperty());
	}

	/**
	 * Mise en place du listener pour les dates de début / fin
	 * Permet le rafraichissement des données dès qu'une date est modifiée
	 * 
	 * @param startDate
	 */
	public void setStartDate(ObjectProperty<Date> startDate) {
		this.startDate = startDate;
		// The listener reads startDate.get() itself, which revalidates the property, so the next
		// date change fires this listener again.
		this.startDate.addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				System.out.println("***** Changed startDate listened");
				fluxPlotModel.setDates(FluxPlotComponent.this.startDate.get());
				// Bounds are rounded outward to whole ms so the full model interval stays visible.
				// The same bounds are restored by Reset Zoom.
				minX = Math.floor(fluxPlotModel.getT1());
				maxX = Math.ceil(fluxPlotModel.getT2());
				resizeXAxis(minX, maxX);
				// getFlux only fetches when fluxList is empty, so a new empty list is set here or the
				// data of the previous date range would be redrawn.
				fluxList = new ArrayList<FlareFluxWrapper>();
				drawAllFlux(curFluxType);
			}
		});
		// The listener fires only on later changes, so the current date is loaded once here.
		fluxPlotModel.setDates(this.startDate.get());
		minX = Math.floor(fluxPlotModel.getT1());
		maxX = Math.ceil(fluxPlotModel.getT2());
		resizeXAxis(minX, maxX);
		drawAllFlux(curFluxType);
	}

	/**
	 * Evénement sur le click de la souris dans le Flux Plot
	 * Gère 4 cas : click droit / gauche sur le Flux Plot
	 * Gère la sélection d'une zone à afficher
	 * Affiche le menu contenant les actions d'affichage spécifiques
	 * 
	 * @param event click souris
	 */
	private void mouseClick(MouseEvent event) {
		// récupère les dimensions du graphique et les intervalles temporels et de grandeurs
		double xBL = this.xAxis.getLayoutX();
		double yTL = this.yAxis.getLayoutY() + yAxis.getParent().getLayoutY();
		// vérifie que le clic est dans le Flux Plot 
		if (event.getY() > yTL && event.getY() < yTL + yAxis.getHeight() && event.getX() > xBL && event.getX() < xBL + xAxis.getWidth()) {
			//gère l'ouverture / fermeture du menu contextuel (clic droit / gauche)
			if (event.getButton() == MouseButton.PRIMARY) {
				fluxPlotMenu.hide();
			} else if (event.getButton() == MouseButton.SECONDARY) {
				fluxPlotMenu.show(pane, event.getScreenX(), event.getScreenY());
			}
			// maintient la visibilité du menu zoom à true 
			fluxPlotMenu.getMenu("Zoom").setVisible(true);
			// récupère les coordonnées de la souris sur le chart
			double delta = xAxis.getWidth() / (xAxis.getUpperBound() - xAxis.getLowerBound());
			// Converts the pointer x to a time in ms, where delta is pixels per ms. Example: an
			// axis 600 px wide over 3,600,000 ms gives delta = 1/6000, and a click at xBL + 301
			// maps to lowerBound + 1,800,000.
			long t = (long) (xAxis.getLowerBound() + (event.getX() - xBL - 1) / delta);
			//gère la sélection de la zone
			if (zoomSelection) {
				// Zoom selection takes two clicks inside the plot area: the first stores T1, the
				// second stores T2 and ends the mode.
				if (!isT1Selected) {
					selectedT1 = t;
					isT1Selected = true;
				} else {
					selectedT2 = t;
					// A second click at or before the first one discards the selection without
					// zooming. Zoom mode still ends, so the Zoom action must be chosen again.
					if (selectedT2 > selectedT1) {
						resizeXAxis(selectedT1, selectedT2);
						resetZoomFields();
					}
					isT1Selected = false;
					zoomSelection = false;
				}
			} 
		}
	}

	/**
	 * Evénement sur le déplacement de la souris dans le flux plot
	 * détermine la valeur temporelle et la grandeur en fonction de la position de la souris
	 * 
	 * @param event mouvement souris
	 */
	private void mouseMove(MouseEvent event) {
		// récupère les dimensions du graphique et les intervalles temporels et de grandeurs
		double xBL = this.xAxis.getLayoutX();
		double yTL = this.yAxis.getLayoutY() + this.yAxis.getParent().getLayoutY();
		// gère le déplacement de la souris sur le Flux Plot 
		if (event.getY() > yTL && event.getY() < yTL + yAxis.getHeight() && event.getX() > xBL && event.getX() < xBL + xAxis.getWidth()) {
			// récupère les coordonnées de la souris sur le chart
			double deltaX = xAxis.getWidth() / (xAxis.getUpperBound() - xAxis.getLowerBound());
			double maxLogY = Math.log10(yAxis.getUpperBound());
			double minLogY = Math.log10(yAxis.getLowerBound());
			double deltaY = yAxis.getHeight() / (maxLogY - minLogY);
			long t = (long) (xAxis.getLowerBound() + (event.getX() - xBL - 1) / deltaX);
			// Inverse of the log scale: deltaY is pixels per decade, so the height 1e-9..1e-3 over
			// 300 px gives 50 px per decade, and a pointer 101 px below the top edge reads 10^(-3
			// - 2) = 1e-5.
			double value = Math.pow(10, maxLogY - (event.getY() - yTL - 1) / deltaY);
			//affichage de la zone de texte
			if (!curFluxType.equals(FluxPlotModel.FluxType.GAMMA)) {
				legend.setText("Time : " + Formatter.getSdf().format(t) + " , Intensity 2 : " + Formatter.getFormatterExp().format(value));							
			} else {
				legend.setText("Time : " + Formatter.getSdf().format(t) + " , Count : " + Formatter.getFormatterExp().format(value));											
			}
		}
	}

	/**
	 * Permet d'afficher un label en légende de la courbe
	 * 
	 * @param text
	 */
	protected void setLegend(String text) {
		if (fluxChart.getData().size() > 0) {
			fluxChart.getData().get(0).setName(text);
		}
	}

	/**
	 * Chargement du menu contextuel du flux plot
	 * - recharge les options d'affichage en fonction du type de flux courant 
	 */
	private void loadMenu() {
		fluxPlotMenu = new MapMenu();
		List<Item> menuItemList = new ArrayList<Item>();
		menuItemList.add(FluxPlotItemBuilder.getShowFluxItem(fluxPlotMenu.getMap(), this));
		if (curFluxType.equals(FluxPlotModel.FluxType.SOFT_XRAYS)) {
			menuItemList.add(FluxPlotItemBuilder.getShowFlaresItem(fluxPlotMenu.getMap(), this));
		}
		menuItemList.add(FluxPlotItemBuilder.getZoomItem(fluxPlotMenu.getMap(), this));
		fluxPlotMenu.addAll(menuItemList);
		fluxPlotMenu.getMenu("Zoom");

		//recharge la légende associée au type de flux
		fluxLegend = new MapLegend();
		setMapLegend(curFluxType);
		scrollItems.setContent(fluxLegend);
	}

	/**
	 * Recalcule et assigne les paramètres de la légende du flux à afficher
	 */
	private void setMapLegend(FluxType fluxType) {
		int index = 0;
		List<Node> nodeLabels = new ArrayList<Node>();
		List<FluxMeasure> fluxMeasureList = FluxPlotItemBuilder.getMeasures(fluxType);
		for (FluxMeasure fluxMeasure : fluxMeasureList) {
			// colorSeries holds four colors, so a flux type may list at most four measures.
			nodeLabels.add(FluxPlotModel.createNodeLabel(fluxMeasure, colorSeries.get(index++)));
		}
		fluxLegend.setNodes(nodeLabels);
	}

	/**
	 * Interface pour l'action Zoom
	 */
	public void runSetZoom() {
		zoomSelection = true;
	}

	/**
	 * Interface pour l'action Reset Zoom
	 */
	public void runResetZoom() {
		resizeXAxis(minX, maxX);
		resetZoomFields();
	}

	/**
	 * Interface pour l'action Show All Flares
	 * Gère l'affichage de tous les flares possibles
	 */
	public void runShowAllFlares() {
		if (flareChart.getData().size() > 0) {
			// A single flag drives all flare categories at once, overriding any per-category
			// choice.
			allFlaresVisibility = !allFlaresVisibility;
			for (int i=0; i<FluxPlotModel.fc.length; i++) {
				flareChart.getData().get(i).getNode().setVisible(allFlaresVisibility);
			}
		} else {
			drawAllFlares();
		}
	}

	/**
	 * Interface pour l'action Show Flares
	 * Gère l'affichage du flare passé en paramètre
	 * 
	 * @param fCat catégorie de flare à afficher
	 */
	public void runShowFlares(FlareType fCat) {
		drawFlares(fCat);
	}

	/**
	 * Interface pour l'action Show Flux
	 * Choix du type de flux en fonction de la MeasureList
	 *  - affiche tous les flux si ceux-ci n'ont pas encore été affichés
	 *  - dans le cas contraire, gère la visibilité du flux sélectionné
	 *  
	 * @param newFluxType nouveau type de flux
	 * @param fluxMeasure détail du flux 
	 * @param index position de l'élément dans la liste 
	 */
	public void runShowFlux(FluxType newFluxType, FluxMeasure fluxMeasure, final int index) {
		if (newFluxType != curFluxType) {
			setMapLegend(newFluxType);
			fluxList.clear();
			if (newFluxType.equals(FluxPlotModel.FluxType.GAMMA)) {
				yAxis.setLabel("Counts (counts/cm^2/s)");
				// Gamma counts use the range 1e-7..1e-1, six decades like the intensity range
				// 1e-9..1e-3. The second argument is passed as false.
				Double min = 1e-7d, max = 1e-1d;
				yAxis.setRange(new Number[]{min, max}, false);
				flareClassText.setVisible(false);
			} else {
				yAxis.setLabel("Intensity (Watts/m\u00B2)");
				Double min = 1e-9d, max = 1e-3d;
				yAxis.setRange(new Number[]{min, max}, false);
				flareClassText.setVisible(true);
			}
			drawFlux(newFluxType, index, true);
			// createSeries reads curFluxType when the task succeeds, and that listener runs on a
			// later FX pulse, so this assignment is already in place when the new series are
			// built.
			curFluxType = newFluxType;
			// The menu is rebuilt because it depends on the type: the flares item is offered only
			// for SOFT_XRAYS, the one type with flares.
			loadMenu();
		} else {
			drawFlux(newFluxType, index, false);
		}
	}

	/**
	 * Interface pour l'action Show All
	 *  - même type de flux : efface tous les flux s'ils sont affichés, sinon les affiche
	 *  - nouveau type de flux : efface les courbes et affiche tous les flux du nouveau type
	 *  
	 * @param fluxType type de flux
	 */
	public void runShowAllFlux(FluxType fluxType) {
		if (fluxType == curFluxType) {
			// Whether the first series holds points decides if the whole type counts as shown.
			if (isPlot(0)) {
				for (int index=0; index<fluxChart.getData().size(); index++) {
					erasePlot(index);
				}
			} else {
				drawAllFlux(fluxType);
			}
		} else {
			setMapLegend(fluxType);
			for (int index=0; index<fluxChart.getData().size(); index++) {
				erasePlot(index);
			}
			fluxList.clear();
			if (fluxType.equals(FluxPlotModel.FluxType.GAMMA)) {
				yAxis.setLabel("Counts (counts/cm^2/s)");
				Double min = 1e-7d, max = 1e-1d;
				yAxis.setRange(new Number[]{min, max}, false);
				flareClassText.setVisible(false);
			} else {
				yAxis.setLabel("Intensity (Watts/m\u00B2)");
				Double min = 1e-9d, max = 1e-3d;
				yAxis.setRange(new Number[]{min, max}, false);
				flareClassText.setVisible(true);
			}
			drawAllFlux(fluxType);
			curFluxType = fluxType;
			loadMenu();
		}
	}

	/**
	 * Ré-initialise les variables associées au Zoom
	 */
	private void resetZoomFields() {
		selectedT1 = 0;
		isT1Selected = false;
		zoomSelection = false;
	}

	/**
	 * Gère l'affichage du flux sélectionné en cliquant sur le bouton associé dans le FluxPtotMenu
	 * 
	 * @param fluxType type de flux souhaité
	 * @param index position de l'élément dans la liste 
	 * @param newFType true si le type de flux vient de changer
	 */
	private void drawFlux(FluxType fluxType, final int index, final boolean newFType) {
		final List<FlareFluxWrapper> list = fluxList;
		final Task<Object> getFlux = getFlux(fluxType);
		// Quand le calcul est terminé, on affecte les résultats au plot
		getFlux.stateProperty().addListener(new ChangeListener<State>() {

			@Override
			public void changed(ObservableValue<? extends State> observable, State oldValue,
					State newState) {
				// A task of an earlier date range is ignored.
				if (list != fluxList) {
					return;
				}
				// Task state changes are delivered on the FX application thread, so charts and
				// legend can be updated here directly.
				if (newState == State.SUCCEEDED) {
					clearDataCharts();
					// Each series is re-added, then toggled against its legend state. The entry at
					// index flips between shown and hidden, and every other hidden entry is erased
					// again. When the type is new, all legend nodes are first marked hidden, so
					// only index ends up shown.
					for (int i=0; i<fluxList.size(); i++) {
						addPlot(fluxList.get(i), i);
						if (newFType) {
							fluxLegend.setNodeOpacity(fluxLegend.getChildren().get(i), false);
						}
						if (fluxLegend.isVisibleNode(fluxLegend.getChildren().get(i))) {
							if (i == index) {
								erasePlot(i);
							}
						} else {
							if (i == index) {
								fluxLegend.setNodeOpacity(fluxLegend.getChildren().get(i), true);
							} else {
								erasePlot(i);
							}
						}
					}
					endCursor();
				} else if ((newState == State.FAILED) || (newState == State.CANCELLED)) {
					endCursor(true);
					log.info("get All flux failed - " + getFlux.getException().getMessage());
				}
			}
		});
		new Thread(getFlux).start();
		// The pane stays disabled with a wait cursor until the task listener calls endCursor.
		waitCursor();
	}

	/**
	 * Gère l'affichage de tous les flux en cliquant sur le bouton associé dans le FluxPtotMenu
	 * 
	 * @param fType type de flux souhaité
	 */
	private void drawAllFlux(final FluxType fType) {
		final List<FlareFluxWrapper> list = fluxList;
		final Task<Object> getFlux = getFlux(fType);
		// Quand le calcul est terminé, on affecte les résultats au plot
		getFlux.stateProperty().addListener(new ChangeListener<State>() {

			@Override
			public void changed(ObservableValue<? extends State> observable, State oldValue,
					State newState) {
				if (list != fluxList) {
					return;
				}
				if (newState == State.SUCCEEDED) {
					setMapLegend(fType);
					clearDataCharts();
					for (int i=0; i<fluxList.size(); i++) {
						addPlot(fluxList.get(i), i);
						// The legend may hold fewer nodes than fluxList, and opacity is set only
						// where a node exists.
						if (i < fluxLegend.getChildren().size()) {
							fluxLegend.setNodeOpacity(fluxLegend.getChildren().get(i), true);
						}
					}
					endCursor();
				} else if ((newState == State.FAILED) || (newState == State.CANCELLED)) {
					endCursor(true);
					log.info("get flux failed - " + getFlux.getException().getMessage());
					getFlux.getException().printStackTrace();
				}
			}
		});
		new Thread(getFlux).start();
		waitCursor();
	}

	/**
	 * Procédure asynchrone - calcul de tous les flux possibles
	 * 
	 * @param fType type de flux souhaité
	 * @return contenu de la procédure à exécuter
	 */
	private Task<Object> getFlux(final FluxType fType) {
		//interaction avec le serveur pour la récupération de toutes les données de flux associées
		final List<FlareFluxWrapper> list = fluxList;
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				System.out.println("***** Call getFlux");
				// fluxList serves as a cache: a non-empty list skips every server call, whatever
				// fType is passed.
				if (list.isEmpty()) {
					List<FluxMeasure> fluxMeasureList = FluxPlotItemBuilder.getMeasures(fType);
					for (FluxMeasure fluxMeasure : fluxMeasureList) {
						FlareFluxWrapper fFlux = ServiceFactory.getFlareService().getFlux(
								fType.name(), 
								fluxMeasure.getDirName(), 
								fluxPlotModel.getStartDate(), 
								fluxPlotModel.getEndDate()
								);
						list.add(fFlux);
					}
				}
				return true;
			}
		};
	}

	/**
	 * Gère l'affichage de tous les flares en cliquant sur le bouton associé dans le FluxPtotMenu
	 * 
	 * @param fCat catégorie de flare à afficher
	 */
	private void drawFlares(final FlareType fCat) {
		final Task<Object> getFlares = getFlares();
		// Quand le calcul est terminé, on affecte les résultats au plot
		getFlares.stateProperty().addListener(new ChangeListener<State>() {

			@Override
			public void changed(ObservableValue<? extends State> observable, State oldValue,
					State newState) {
				if (newState == State.SUCCEEDED) {
					// When the flare chart is empty, every category is added and its visibility
					// flipped once. The loop below then flips only the requested category back.
					if (flareChart.getData().size() == 0) {
						for (int i=0; i<FluxPlotModel.fc.length; i++) {
							addFlares(flares, i);
							Node n = flareChart.getData().get(i).getNode();
							n.setVisible(!n.isVisible());
						}
					}
					for (int i=0; i<FluxPlotModel.fc.length; i++) {
						if (fCat.equals(FluxPlotModel.fc[i])) {
							Node n = flareChart.getData().get(i).getNode();
							n.setVisible(!n.isVisible());
						}
					}
					endCursor();
				} else if ((newState == State.FAILED) || (newState == State.CANCELLED)) {
					endCursor(true);
					log.info("get flares failed - " + getFlares.getException().getMessage());
				}
			}
		});
		new Thread(getFlares).start();
		waitCursor();
	}

	/**
	 * Gère l'affichage de tous les flares souhaités en cliquant sur le bouton "Show All Flares" dans le FluxPtotMenu
	 */
	private void drawAllFlares() {
		final Task<Object> getFlares = getFlares();
		// Quand le calcul est terminé, on affecte les résultats au plot
		getFlares.stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldValue,
					State newState) {
				if (newState == State.SUCCEEDED) {
					for (int i=0; i<FluxPlotModel.fc.length; i++) {
						addFlares(flares, i);
					}
					allFlaresVisibility = true;
					endCursor();
				} else if ((newState == State.FAILED) || (newState == State.CANCELLED)) {
					endCursor(true);
					log.info("get all flares failed - " + getFlares.getException().getMessage());
				}
			}
		});
		new Thread(getFlares).start();
		waitCursor();
	}
	
	/**
	 * Procédure asynchrone - calcul de tous les flares possibles
	 * 
	 * @return procédure à exécuter
	 */
	private Task<Object> getFlares() {
		// Procédure asynchrone : récupère les données de flare à afficher
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				// Flares are fetched only while the flare chart is empty. Once series exist, the
				// previously loaded list is kept.
				if (flareChart.getData().size() == 0) {
					// Flares are fetched only for SOFT_XRAYS. Any other type leaves flares null,
					// and addFlares then adds nothing.
					if (curFluxType.equals(FluxType.SOFT_XRAYS)) {
						flares = FlareCollection.getFlaresAround(startDate.getValue());
					} else {
						flares = null;
					}
				}
				return true;
			}
		};
	}
	
	/**
	 * Initialise les courbes associées à chaque flux
	 * 
	 * @param ffw détails des flux associés
	 * @param index position de l'élément dans la liste
	 */
	private void addPlot(FlareFluxWrapper ffw, int index) {
		// A null wrapper or an empty flux list adds an empty series at this index.
		if (ffw == null || ffw.getFlares() == null || ffw.getFlares().size() <= 0) {
			fluxChart.getData().add(index, new XYChart.Series<Number, Number>());
			return;
		}
		List<Series<Number, Number>> series = createSeries(ffw.getFlares());
		if (series.size() == 1) {
			fluxChart.getData().add(index, series.get(0));
		} else if (series.isEmpty()) {
			fluxChart.getData().add(index, new XYChart.Series<Number, Number>());
		} else {
			// The first piece keeps the measure's index; the later ones follow all measures, so
			// that the other measures keep theirs.
			fluxChart.getData().add(index, series.get(0));
			gapSeries.put(index, series.subList(1, series.size()));
			fluxChart.getData().addAll(gapSeries.get(index));
		}
		resizeXAxis(minX, maxX);
	}
	
	/**
	 * Initialisation des courbes associées à chaque flare en log scale
	 * 
	 * @param flares liste des flares
	 * @param index position dans la liste : différencie les catégories de flares
	 */
	private void addFlares(List<Flare> flares, int index) {
		if (flares != null) {
			LogarithmicAxis yLogAxis = (LogarithmicAxis) flareChart.getYAxis();
			double min = yLogAxis.getLowerBound();
			double base = min * 0.1d;
			
			// Crée la série associée au flare
			Series<Number, Number> series = new Series<Number, Number>();
			for (Flare f : flares) {
				if (f.getCategory().equals(FluxPlotModel.fc[index])) {
					// Each flare is drawn as a vertical spike made of three points at the same
					// time: base, intensity, base. base is a tenth of the axis lower bound, so
					// with a lower bound of 1e-9 the spike starts at 1e-10, below the visible
					// area.
					series.getData().add(new XYChart.Data<Number, Number>(f.getEventTime().getTime(), base));
					series.getData().add(new XYChart.Data<Number, Number>(f.getEventTime().getTime(), f.getRealIntensity()));
					series.getData().add(new XYChart.Data<Number, Number>(f.getEventTime().getTime(), base));
				}
			}
			// Ajoute la série au flare plot
			flareChart.getData().add(index, series);
		}
	}

	/**
	 * Nettoie la courbe associée au flux paramétré 
	 * 
	 * @param index position de la courbe dans la liste
	 */
	private void erasePlot(int index) {
		// The series is replaced with an empty one rather than removed, so the other series keep
		// their positions and isPlot(index) reads false. The measure's later pieces, after all
		// measures, are removed.
		if (index < fluxChart.getData().size()) {
			fluxChart.getData().set(index, new XYChart.Series<Number, Number>());
			fluxChart.getData().removeAll(gapSeries.getOrDefault(index, List.of()));
		}
		if (index < fluxLegend.getChildren().size()) {
			fluxLegend.setNodeOpacity(fluxLegend.getChildren().get(index), false);
		}
	}

	/**
	 * Détecte si une séquence de points peut être affectée à la courbe
	 * @param index position de la courbe dans la liste
	 * @return
	 */
	private boolean isPlot(int index) {
		if (index < fluxChart.getData().size()) {
			return (fluxChart.getData().get(index).getData().size() > 0);
		}
		return false;
	}
	
	/**
	 * Supprime tous les points affichés sur le graphique 
	 */
	private void clearDataCharts() {
		fluxChart.getData().clear();
		gapSeries.clear();
		flareChart.getData().clear();
		// The flare series are gone, so the next Show All Flares starts from the hidden state.
		allFlaresVisibility = false;
	}

	/**
	 * Ajuste l'axe X du graphique en fonction des valeurs min et max paramétrées 
	 * 
	 * @param minAxis valeur minimale de l'axe X
	 * @param maxAxis valeur maximale de l'axe X
	 */
	private void resizeXAxis(double minAxis, double maxAxis) {
		xAxis.setLowerBound(minAxis);
		xAxis.setUpperBound(maxAxis);
		// Twelve tick intervals across the range: a 12 h window gives one tick per hour.
		xAxis.setTickUnit((maxAxis - minAxis) / FluxPlotModel.NB_TICS);
	}
	
	/**
	 * Création de la série pour les donnée fluxPlot renvoyées par le serveur
	 * 
	 * @param flares liste de flux
	 * @return liste de série de données de flux
	 */
	private List<Series<Number, Number>> createSeries(List<FlareFlux> flares) {
		List<Series<Number, Number>> seriesList = new ArrayList<Series<Number, Number>>();
		XYChart.Series<Number, Number> edse = new XYChart.Series<Number, Number>();
		// Only one flux stylesheet is kept, chosen by the current type.
		fluxChart.getStylesheets().clear();
		if (FluxPlotModel.FluxType.GAMMA.equals(curFluxType)) {
			// un écart de plus de 20 minutes entre deux points démarre une nouvelle série
			long marginInMillis = 1000 * 60 * 20;
			long precedentDate = -1;
			fluxChart.getStylesheets().add("FluxPlotComponent_GAMMA.css");
			for (FlareFlux ff : flares) {
				// A log axis cannot show zero or negative flux, so these points are dropped. They
				// also leave precedentDate unchanged, so the gap check measures from the last kept
				// point.
				if (ff.getFlux() <= 0) {
					continue;
				}
				// A gap of more than 1,200,000 ms between kept points closes the current series
				// and starts a new one. One measure can therefore yield several series.
				if (precedentDate != -1 && ff.getEventTime().getTimeInMillis() - precedentDate > marginInMillis) {
					if (!edse.getData().isEmpty()) {
						seriesList.add(edse);
					}
					edse = new XYChart.Series<Number, Number>();
				}
				edse.getData().add(new XYChart.Data<Number, Number>(ff.getEventTime().getTimeInMillis(), ff.getFlux()));
				precedentDate = ff.getEventTime().getTimeInMillis();
			}
			if (!edse.getData().isEmpty()) {
				seriesList.add(edse);
			}
		} else {
			fluxChart.getStylesheets().add(this.getClass().getResource("FluxPlotComponent.css").toString());
			for (FlareFlux ff : flares) {
				edse.getData().add(new XYChart.Data<Number, Number>(ff.getEventTime().getTimeInMillis(), ff.getFlux()));
			}
			if (!edse.getData().isEmpty()) {
				seriesList.add(edse);
			}
		}
		return seriesList;
	}

	public FluxPlotModel getFluxPlotModel() {
		return fluxPlotModel;
	}

	private void waitCursor() {
		pane.setDisable(true);
		root.setCursor(Cursor.WAIT);
	}
	
	private void endCursor() {
		endCursor(false);
	}
	
	/**
	 * disabled sets the pane's disabled state: false re-enables it, true leaves it disabled.
	 */
	private void endCursor(boolean disabled) {
		pane.setDisable(disabled);
		root.setCursor(null);
	}

	public BooleanProperty getHasChanged() {
		return hasChanged;
	}

	public void setHasChanged(BooleanProperty hasChanged) {
		this.hasChanged = hasChanged;
	}
	
}
