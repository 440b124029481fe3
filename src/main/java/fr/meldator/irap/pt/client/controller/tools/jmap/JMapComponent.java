/*
 * Drives a J-map view: a time-versus-elongation image in a scroll pane, with six transparent line
 * charts stacked over it whose axes are all bound to blobsChart's axes. Callers set a position
 * with initComponent, install the context menu with initMenu, then load images through
 * updateImage. setJMapTool swaps the menu and clears the fit, catalogue and blob series when the
 * tool changes. One mouse handler on fitChart turns scene pixels into a time and an elongation,
 * which feed point clicking, catalogue fit selection and the two-point zoom. Planet, probe, comet
 * and start/end curves are fetched on background tasks, cached as FitPoint arrays in the user data
 * of legend nodes, and redrawn from that cache; finished fits and selections are announced by
 * pulsing hasChanged.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.map.JMap;
import fr.meldator.irap.map.JMapHeader;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.common.constant.TOOLTIP;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.controller.tools.common.MapLegend;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMapComponent extends GridPane implements ICustomComponent  {
    private static final Logger log = LoggerFactory.getLogger(JMapComponent.class);
	
    /**
     * Holds the header texts; the constructor binds its properties bidirectionally to the five
     * header labels, so writing to the model rewrites the labels.
     */
    public JMapModel jMapModel = new JMapModel();

    private Tooltip tooltip = new Tooltip();

    // UI
    @FXML protected GridPane jMapComponent;
    @FXML protected Label startLabel, fitTypeLabel, paLabel, sourceLabel, typeLabel;
    @FXML protected ScrollPane scrollItems, scrollImg;
    @FXML protected ImageView jmapImg;
    @FXML protected LineChart<Number, Number> blobsChart, probeChart, planetChart, cometChart, catalogChart, fitChart;

    /**
     * Legend built in initMenu. Each child's opacity serves as the visibility flag for one
     * element, and its user data caches the FitPoint array fetched for that element, null until
     * fetched.
     */
    protected MapLegend jMapLegend;

    JMap jMap;
    JMapPosition jMapPosition;

    NumberAxis xAxis, yAxis;
    /**
     * minX/maxX and minY/maxY keep the unzoomed range: resetZoom restores the axes to them and
     * findSeriesInCatalogue sizes its tolerance from them. X values are epoch milliseconds, and
     * minX/maxX stay null until initComponent or updateImage runs.
     */
    Double minX, maxX, minY, maxY;
    
    /**
     * Each flag records the last state chosen through the matching show method, so the no-argument
     * variants toggle relative to it.
     */
    boolean isVisibleAllPlanets = true, isVisibleAllProbes = true, isVisibleAllComets = true;
    boolean isVisibleStartEnd = true;
    /**
     * Both series are created here, added to fitChart in the constructor and afterwards only
     * emptied and refilled in place.
     */
    XYChart.Series<Number, Number> seriesClick = new XYChart.Series<>();
    XYChart.Series<Number, Number> seriesFit = new XYChart.Series<>();

    /**
     * Number of intervals an axis range is split into when tick units are computed.
     */
    public static final long NB_TICS = 10;
    IJMapMenu iJMap;
    MapMenu jMapMenu;
    MenuItem p1Item, p2Item, resetItem, savePointsItem, removePointItem, fitPointsItem;
    /**
     * False while the next secondary click should record P1; zoomP1 sets it so secondary clicks
     * record P2, and resetFields sets it back.
     */
    boolean isP1Selected = false;
    /**
     * selectedP is overwritten by every primary click inside the plot; selectedP1 and selectedP2
     * are the zoom corners set by secondary clicks.
     */
    FitPoint selectedP = new FitPoint();
    FitPoint selectedP1 = new FitPoint();
    FitPoint selectedP2 = new FitPoint();
    boolean isSelectFitInProgress = false;
    /**
     * Index into catalogChart's data of the last fit picked, or -1 when the last click matched no
     * catalogue series.
     */
    int selectedFit = -1;
    boolean isClickPointsInProgress = false;
    
    /**
     * Listeners react to a change to true; the code sets it to true and straight back to false so
     * every event is a fresh change, even two in a row.
     */
    BooleanProperty hasChanged = new SimpleBooleanProperty();

    public JMapComponent(){
        // Runs before any other statement because the lines below dereference the @FXML fields.
        CustomComponent.initCustomComponent(this);

        // bind jmap image header to jMapModel
        jMapModel.startLabel().bindBidirectional(startLabel.textProperty());
        jMapModel.fitTypeLabel().bindBidirectional(fitTypeLabel.textProperty());
        jMapModel.posAngleLabel().bindBidirectional(paLabel.textProperty());
        jMapModel.sourceLabel().bindBidirectional(sourceLabel.textProperty());
        jMapModel.typeLabel().bindBidirectional(typeLabel.textProperty());

        // create x axis
        xAxis = (NumberAxis) blobsChart.getXAxis();
        // Tick labels on every chart go through this formatter, which turns the millisecond values
        // on the x axis into date text with Formatter.getTdf().
        NumberAxis.DefaultFormatter formatter = new NumberAxis.DefaultFormatter(xAxis) {
            @Override
            public String toString(Number value) {
                return Formatter.getTdf().format(value);
            }
        };
        xAxis.setTickLabelFormatter(formatter);

        // create y axis
        yAxis = (NumberAxis) blobsChart.getYAxis();
        // The first y range comes from the bounds the FXML gives blobsChart, passed through
        // resizeYAxis so the tick unit follows the same rule as later resizes.
        minY = yAxis.getLowerBound();
        maxY = yAxis.getUpperBound();
        resizeYAxis(minY, maxY);

        // Update axe on other charts
        bindAxisChart(planetChart, formatter);
        bindAxisChart(probeChart, formatter);
        bindAxisChart(cometChart, formatter);
        bindAxisChart(catalogChart, formatter);
        bindAxisChart(fitChart, formatter);
        
        // add css file to line charts
        blobsChart.getStylesheets().add(this.getClass().getResource("BlobsChart.css").toString());
        planetChart.getStylesheets().add(this.getClass().getResource("PlanetChart.css").toString());
        probeChart.getStylesheets().add(this.getClass().getResource("ProbeChart.css").toString());
        cometChart.getStylesheets().add(this.getClass().getResource("CometChart.css").toString());
        catalogChart.getStylesheets().add(this.getClass().getResource("CatalogChart.css").toString());
        fitChart.getStylesheets().add(this.getClass().getResource("FitChart.css").toString());

        // Only fitChart receives mouse events; mouseHandler reads blobsChart's axes, which match
        // fitChart's because its axes are bound to them.
        fitChart.setOnMouseMoved(mouseHandler);
        fitChart.setOnMouseClicked(mouseHandler);

        // seriesClick is added first and seriesFit second; the names let each series be told apart
        // on the chart.
        seriesClick.setName("ClickPoints");
        seriesFit.setName("InSitu");
        fitChart.getData().add(seriesClick);
        fitChart.getData().add(seriesFit);

        scrollImg.setContent(jmapImg);
    }

    /**
     * Stores the position and takes the default x range from its T1 and T2 times.
     */
    public void initComponent(JMapPosition jMapPosition) {
        this.jMapPosition = jMapPosition;
        // add tooltip
        if(!TOOLTIP.isDisable()) {
            tooltip.setText("Right click on J-map to:\n" +
                    "- change observer of map\n" +
                    "- plot elongation of planets/probes\n" +
                    "- zoom in/out");
            Tooltip.install(jMapComponent, tooltip);
        }

        // Math.floor only turns the millisecond long into a Double here. With T1 and T2 ten days
        // apart the tick unit becomes 864,000,000 / 10 = 86,400,000 ms, one day.
        minX = Math.floor(jMapPosition.getT1().getTime());
        maxX = Math.floor(jMapPosition.getT2().getTime());
        resizeXAxis(minX, maxX);
    }

    /**
     * iJMap must be stored before loadMenu runs, because every menu item is built against it.
     */
    public void initMenu(IJMapMenu iJMap, IToolController.JMapTool tool, IToolController.Tool subTool){
        this.iJMap = iJMap;

        // add menu
        loadMenu(tool,subTool);
        // jmap legend
        jMapLegend = new MapLegend(JMapHelper.createSpaceElementsLabels());
        scrollItems.setContent(jMapLegend);
    }

    /**
     * Rewrites the tooltip with lines for the chosen tool, rebuilds the menu when one already
     * exists, and drops the series tied to the previous tool.
     */
    public void setJMapTool(IToolController.JMapTool tool, IToolController.Tool subTool){
        // tooltip menu
        if(!TOOLTIP.isDisable()) {
            String text = "Right click on J-map to:\n" +
                    "- change observer of map\n" +
                    "- plot elongation of planets/probes\n" +
                    "- zoom in/out";
            if (tool == IToolController.JMapTool.CLICK) {
                text += "\n- click points on J-map\n" +
                        "- fit your clicked points";
            } else if (tool == IToolController.JMapTool.FIT) {
                text += "\n- select a fit points";
            }
            tooltip.setText(text);
        }

        if(jMapMenu != null) {
            // Unzoom first: only the current menu's reset item tells whether a zoom is applied.
            resetZoom();
            // replace menu
            loadMenu(tool, subTool);
        }

        // Clicked points, the selected fit, catalogue and blob curves belong to the previous tool;
        // planet, probe and comet curves are kept.
        clearFitSeries();
        clearCatalogSeries();
        clearBlobsSeries();
    }

    public void setJMapPosition(JMapPosition jMapPosition) {
        this.jMapPosition = jMapPosition;
    }

    /**
     * The MapMenu is created once and reused; its items are cleared and rebuilt on every call, so
     * the cached MenuItem fields are re-read afterwards.
     */
    protected void loadMenu(IToolController.JMapTool tool, IToolController.Tool subTool) {
        if(jMapMenu == null) {
            jMapMenu = new MapMenu();
        }
        List<Item> items = new ArrayList<>();

        // Choose observer menu
        items.add(JMapItemBuilder.getChooseMapItem(jMapMenu.getMap(), iJMap));

        // FitMenu
        if(tool == IToolController.JMapTool.FIT) {
            // Catalogue choice is offered only for the radial sub-tool; subTool must be non-null
            // whenever tool is FIT.
            if(subTool.equals(IToolController.Tool.RADIAL)) {
                items.add(JMapItemBuilder.getChooseCatalogItem(jMapMenu.getMap(), iJMap));
            }
            items.add(JMapItemBuilder.getSelectFitItem(jMapMenu.getMap(), iJMap));
        } else if(tool == IToolController.JMapTool.CLICK) {
            items.add(JMapItemBuilder.getAddFitItem(jMapMenu.getMap(), iJMap));
        }

        // Show planet / probes / comet menu
        items.add(JMapItemBuilder.getShowPlanetsItem(jMapMenu.getMap(), iJMap));
        items.add(JMapItemBuilder.getShowProbesItem(jMapMenu.getMap(), iJMap));
        // add comets
        items.add(JMapItemBuilder.getShowCometsItem(jMapMenu.getMap(), iJMap));
        items.add(JMapItemBuilder.getShowStartEndItem(jMapMenu.getMap(), iJMap));

        // Zoom menu
        items.add(JMapItemBuilder.getZoomItem(jMapMenu.getMap(), iJMap));
        items.add(JMapItemBuilder.getShowResetObjectsItem(jMapMenu.getMap(), iJMap));

        // Set up menu
        jMapMenu.getItems().clear();
        jMapMenu.addAll(items);

        // Disable p2 and reset zoom button
        Menu zoom = jMapMenu.getMenu("Zoom");
        p1Item = zoom.getItems().get(0);
        p2Item = zoom.getItems().get(1);
        resetItem = zoom.getItems().get(2);
        // P2 stays disabled until zoomP1, and reset until a zoom is applied; resetZoom tests
        // reset's disabled state to know whether a zoom is active.
        p2Item.setDisable(true);
        resetItem.setDisable(true);

        // Menu fit points
        if(tool == IToolController.JMapTool.CLICK) {
            // Positions 1, 3 and 4 of this submenu are read as remove, save and fit. These fields
            // are refreshed only for the CLICK tool, and the three items start disabled until
            // startClickPoints.
            Menu addFit = jMapMenu.getMenu("Add fit points");
            removePointItem = addFit.getItems().get(1);
            savePointsItem = addFit.getItems().get(3);
            fitPointsItem = addFit.getItems().get(4);
            removePointItem.setDisable(true);
            savePointsItem.setDisable(true);
            fitPointsItem.setDisable(true);
        }
    }

    /**
     * Binds the chart's x and y bounds and tick units to blobsChart's axes, so resizeXAxis and
     * resizeYAxis, which set only those axes, move every overlay chart together. Bound properties
     * cannot be set directly, so the other charts' axes are resized only through blobsChart's.
     */
    private void bindAxisChart(XYChart<Number, Number> chart, NumberAxis.DefaultFormatter formatter) {
        NumberAxis xAxis = (NumberAxis) chart.getXAxis();
        xAxis.setTickLabelFormatter(formatter);
        xAxis.lowerBoundProperty().bind(this.xAxis.lowerBoundProperty());
        xAxis.upperBoundProperty().bind(this.xAxis.upperBoundProperty());
        xAxis.tickUnitProperty().bind(this.xAxis.tickUnitProperty());

        NumberAxis yAxis = (NumberAxis) chart.getYAxis();
        yAxis.lowerBoundProperty().bind(this.yAxis.lowerBoundProperty());
        yAxis.upperBoundProperty().bind(this.yAxis.upperBoundProperty());
        yAxis.tickUnitProperty().bind(this.yAxis.tickUnitProperty());
    }

    /**
     * Stores the map first, then builds the image; only when that succeeds are the header labels
     * and the unzoomed ranges replaced. On failure it returns false after setUpImage's warning,
     * leaving the axes as they were while jMap already refers to the new map.
     */
    public boolean updateImage(JMap img) {
        this.jMap = img;
        if(setUpImage()) {
            // update image header
            jMapModel.update(img.getHeader());
            // resize axe
            minX = Math.floor(img.getHeader().getStartDate().getTime());
            maxX = Math.floor(img.getHeader().getEndDate().getTime());
            resizeXAxis(minX, maxX);
            // update elongation
            minY = img.getHeader().getMinElongation();
            maxY = img.getHeader().getMaxElongation();
            resizeYAxis(minY, maxY);

            return true;
        }
       return false;
    }

    /**
     * Indicates if a jmap is in ui.
     * @return boolean
     */
    public boolean hasImage(){
        return jmapImg.getImage() != null;
    }

    /**
     * Remove all the image associated with this jmapComponent.
     */
    public void clearImage(){
        // Clearing jMap too makes getJmapHeader return null afterwards.
        if(hasImage()) {
            jMap = null;
            jmapImg.setImage(null);
        }
    }

    /**
     * Stretches the image to the scroll pane's size at the moment of the call; for the image to
     * follow a later pane resize this must be called again.
     */
    public void fitImage(){
        jmapImg.setFitHeight(scrollImg.getHeight());
        jmapImg.setFitWidth(scrollImg.getWidth());
    }

    public Node getView() {
        return this;
    }

    public JMapHeader getJmapHeader(){
        return jMap != null ? jMap.getHeader() : null;
    }

    /**
     * Any exception while building the image becomes a warning dialog and a false result, which
     * callers use to skip resizing the axes.
     */
    private boolean setUpImage(){
        try {
            jmapImg.setImage(JMapHelper.createImage(jMap));
            fitImage();
            return true;
        } catch(Exception e) {
            DialogBox.warn("Image not available !");
            return false;
        }
    }

    /**
     * Like setUpImage but renders only the region between the two zoom corners; zoomP2 changes the
     * axes only when this returns true.
     */
    private boolean setUpImageFrom(FitPoint p1, FitPoint p2){
        try {
            jmapImg.setImage(JMapHelper.createImage(jMap, p1, p2));
            fitImage();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            DialogBox.warn("Image not available !");
            return false;
        }
    }

    /**
     * Each call appends a new series, so catalogue series pile up until clearCatalogSeries; their
     * positions are the indexes findSeriesInCatalogue returns and setFitInSitu reads. A null list
     * is ignored.
     */
    public void addCatalogSeries(List<FitPoint> series){
        if (series != null) {
            XYChart.Series catSeries = new XYChart.Series();
            for (FitPoint point: series) {
                catSeries.getData().add(new XYChart.Data(point.getTime(), point.getElongation()));
            }
            catalogChart.getData().add(catSeries);
        }
    }

    /**
     * Appends one more blob series per call, drawn on blobsChart; a null list is ignored.
     */
    public void addBlobSeries(List<FitPoint> series){
        if (series != null) {
            XYChart.Series blSeries = new XYChart.Series();
            for (FitPoint point: series) {
                blSeries.getData().add(new XYChart.Data(point.getTime(), point.getElongation()));
            }
            blobsChart.getData().add(blSeries);
        }
    }

    /**
     * Replaces the clicked points inside the existing series instead of adding a new one; null
     * leaves the current points, while an empty list clears them.
     */
    public void addClickSeries(List<FitPoint> series) {
        if (series != null) {
            seriesClick.getData().clear();
            for (FitPoint point: series) {
                seriesClick.getData().add(new XYChart.Data(point.getTime(), point.getElongation()));
            }
        }
    }

    /**
     * Add fit serie on the J-map chart
     * @param series the fit series
     */
    public void addFitSeries(List<FitPoint> series) {
        // Same in-place replacement as addClickSeries: null leaves seriesFit unchanged, an empty
        // list empties it.
        if (series != null) {
            seriesFit.getData().clear();
            for (FitPoint point: series) {
                seriesFit.getData().add(new XYChart.Data(point.getTime(), point.getElongation()));
            }
        }
    }

    /**
     * Add space element serie on the J-map chart
     * @param element the space element
     * @param start the serie of elongation
     */
    public void addElementSeries(SpaceElement element, FitPoint[] start){
        addElementSeries(element, (Date)null, start);
    }

    /**
     * Add space element serie on the J-map chart
     * @param element the space element
     * @param end if exist, the end point to create vertical bar
     * @param start the serie of elongation
     */
    public void addElementSeries(SpaceElement element, Date end, FitPoint[] start){
        // The series name is the element name followed by its class's simple name, for example a
        // Planet named Mars gives MarsPlanet, and the method below picks the chart from that
        // suffix.
        addElementSeries(element.getName()+element.getClass().getSimpleName(), element.getColor(), end, start);
    }

    public void addElementSeries(String name, String color, FitPoint[] start){
        addElementSeries(name, color, null, start);
    }

    /**
     * Points are plotted as (time, elongation). When end is non-null, two more points are appended
     * after the last one, at the last time with elongation 0 and then back at the last elongation,
     * drawing a vertical bar at the end of the curve. Only whether end is null matters; its date
     * is not used.
     */
    public void addElementSeries(String name, String color, Date end, FitPoint[] start){
        XYChart.Series site = new XYChart.Series();
        site.setName(name);
        for(FitPoint d : start){
            site.getData().add(new XYChart.Data<>(d.getTime(), d.getElongation()));
            // stop line at a vertical line if have an end point
            if(end != null && d.equals(start[start.length-1])) {
                site.getData().add(new XYChart.Data<>(start[start.length-1].getTime(), 0.0));
                site.getData().add(new XYChart.Data<>(start[start.length-1].getTime(), start[start.length-1].getElongation()));                
            }
        }
        log.debug("*** Add serie of"+start.length+" values for " + name);

        // The chart is chosen by substring, with Probe tested first, then Planet, then Comet; a
        // name containing none of them builds a series that is added to no chart.
        if (name.contains(Probe.class.getSimpleName())) {
            // The series count before adding is used as the index in the default-color style class
            // of the new series, and the line nodes found with that class are restyled with the
            // given color.
            int nbProbes = probeChart.getData().size();
            probeChart.getData().add(site);

            Set<Node> nodes = probeChart.lookupAll(".default-color"+nbProbes+".chart-series-line");
            for(Node n : nodes){
                n.setStyle("-fx-stroke: "+color+";");
            }
        } else if (name.contains(Planet.class.getSimpleName())) {
            int nbPlanets = planetChart.getData().size();
            planetChart.getData().add(site);

            Set<Node> nodes = planetChart.lookupAll(".default-color"+nbPlanets+".chart-series-line");
            for(Node n : nodes){
                n.setStyle("-fx-stroke: "+color+";");
            }
        } else if (name.contains(Comet.class.getSimpleName())) {
            int nbComets = cometChart.getData().size();
            cometChart.getData().add(site);

            Set<Node> nodes = cometChart.lookupAll(".default-color"+nbComets+".chart-series-line");
            for(Node n : nodes){
                n.setStyle("-fx-stroke: "+color+";");
            }
        }
    }

    /**
     * Get clicked point on fit chart
     * @return the clicked points
     */
    public List<FitPoint> getClickPoints() {
        // Rebuilds FitPoints from the chart data, truncating x to a long time and reading y as a
        // double. Returns null rather than an empty list when nothing is clicked; saveClickPoints
        // relies on that.
        if(seriesClick.getData().size() > 0) {
            List<FitPoint> erg = new ArrayList<>();
            for(XYChart.Data d : seriesClick.getData()){
                FitPoint point = new FitPoint(((Number)d.getXValue()).longValue(), ((Number)d.getYValue()).doubleValue());
                erg.add(point);
            }
            return erg;
        }
        return null;
    }

    /**
     * Removes series from the front one at a time and also empties each removed series' data.
     */
    public void clearProbeSeries(){
        while (probeChart.getData().size()>0){
            XYChart.Series s = probeChart.getData().remove(0);
            s.getData().clear();
        }
    }

    public void clearPlanetSeries(){
        while (planetChart.getData().size()>0){
            XYChart.Series s = planetChart.getData().remove(0);
            s.getData().clear();
        }
    }
    
    public void clearCometSeries(){
        while (cometChart.getData().size()>0){
            XYChart.Series s = cometChart.getData().remove(0);
            s.getData().clear();
        }
    }

    public void clearBlobsSeries(){
        while (blobsChart.getData().size()>0){
            XYChart.Series s = blobsChart.getData().remove(0);
            s.getData().clear();
        }
    }

    public void clearCatalogSeries(){
        while (catalogChart.getData().size()>0){
            XYChart.Series s = catalogChart.getData().remove(0);
            s.getData().clear();
        }
    }

    /**
     * Empties both shared series while keeping them in fitChart; seriesFit is removed and appended
     * again, so it ends up last in fitChart's data.
     */
    public void clearFitSeries(){
        seriesClick.getData().clear();
        seriesFit.getData().clear();

        fitChart.requestLayout();
        fitChart.getData().remove(seriesFit);
        fitChart.getData().add(seriesFit);
    }

    /**
     * Sets blobsChart's x range and splits it into NB_TICS intervals; for 0 to 3,600,000 ms a tick
     * falls every 360,000 ms.
     */
    private void resizeXAxis(Double min, Double max){
        xAxis.setLowerBound(min);
        xAxis.setUpperBound(max);
        xAxis.setTickUnit((max-min)/NB_TICS);
    }

    private void resizeYAxis(Double min, Double max){
        yAxis.setLowerBound(min);
        yAxis.setUpperBound(max);
        yAxis.setTickUnit(computeYAxisTickUnit(min, max));
    }

    // Security check to not have a zero or negative tick unit
    private double computeYAxisTickUnit(double min, double max) {
        // Rounds the range outwards to whole numbers, divides by NB_TICS and floors. For -2.5 to
        // 37.2: (38 - (-3)) / 10 = 4.1, floored to 4. For 0 to 5 the result is floor(0.5) = 0, so
        // 1.0 is returned.
        double tickUnit = Math.floor((Math.ceil(max) - Math.floor(min))/NB_TICS);
        if(tickUnit > 0) {
            return tickUnit;
        }
        // default value
        return 1.0;
    }

    /**
     * Converts a mouse position over fitChart into data coordinates and dispatches clicks: a
     * primary click picks a catalogue fit or adds a clicked point depending on the active mode, a
     * secondary click records a zoom corner and opens the menu. Mouse moves pass the same bounds
     * checks but trigger nothing.
     */
    private EventHandler<MouseEvent> mouseHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            if (event.getEventType() == MouseEvent.MOUSE_CLICKED
                    || event.getEventType() == MouseEvent.MOUSE_MOVED) {
                // The axes' scene offsets come from summing layout positions up the parent chain,
                // and the event must lie inside the rectangle spanned by the x axis width and the
                // y axis height.
                double sceneShiftX = getSceneShift(xAxis), sceneShiftY = getSceneShiftY(yAxis);

                if ( event.getSceneY() > sceneShiftY &&
                        event.getSceneY() < sceneShiftY + yAxis.getHeight() &&
                        event.getSceneX() > sceneShiftX &&
                        event.getSceneX() < sceneShiftX + xAxis.getWidth()) {

                    // Linear mapping from pixels to data. An x axis 500 px wide over 0..1000 gives
                    // 0.5 px per unit, so a click 100 px right of the axis start gives t = 200.
                    // The y axis grows upwards, so elongation is measured down from the upper
                    // bound: 400 px over 0..80 gives 5 px per unit, and a click 100 px below the
                    // top gives 80 - 20 = 60.
                    double scaleX = xAxis.getWidth() / (xAxis.getUpperBound() - xAxis.getLowerBound());
                    double scaleY = yAxis.getHeight() / (yAxis.getUpperBound() - yAxis.getLowerBound());
                    Double t = (event.getSceneX() - sceneShiftX) / scaleX + xAxis.getLowerBound();
                    Double elongation = yAxis.getUpperBound() - (event.getSceneY() - sceneShiftY) / scaleY;

                    if(event.getEventType() == MouseEvent.MOUSE_CLICKED) {
                        if(event.getButton() == MouseButton.PRIMARY){
                            // selectedP is reused for every click; addClickPoint copies its values
                            // into a new chart point, so later clicks do not move earlier points.
                            selectedP.setTime(t.longValue());
                            selectedP.setElongation(elongation);
                            // Selection mode ends after a single click whether or not a series
                            // matched; hasChanged is pulsed only on a match.
                            if (isSelectFitInProgress) {
                                setSelectFitInProgress(false);
                                selectedFit = findSeriesInCatalogue(selectedP);
                                if(selectedFit != -1) {
                                    setFitInSitu(selectedFit);
                                    getHasChanged().set(true);
                                    getHasChanged().set(false);
                                }
                            } else if(isClickPointsInProgress) {
                                addClickPoint(selectedP);
                            }
                        } else if(event.getButton() == MouseButton.SECONDARY) {
                            // The corner set depends on whether P1 was confirmed through zoomP1.
                            // The elongation is truncated to a whole number, so 42.8 becomes 42.0,
                            // and the menu opens at the click so the user can confirm the corner.
                            if (!isP1Selected) {
                                selectedP1.setTime(t.longValue());
                                selectedP1.setElongation((double) elongation.longValue());
                                p1Item.setText("P1 : ("+ Formatter.getSdf().format(selectedP1.getTime())+", "+selectedP1.getElongation()+")");
                            } else {
                                selectedP2.setTime(t.longValue());
                                selectedP2.setElongation((double) elongation.longValue());
                                p2Item.setText("P2 : ("+ Formatter.getSdf().format(selectedP2.getTime())+", "+selectedP2.getElongation()+")");
                            }
                            jMapMenu.show(scrollImg, event.getScreenX(), event.getScreenY());
                        }
                    }
                }
            }
        }
    };

    /**
     * Adds up layoutX of the node and every ancestor to the root, giving the scene x offset used
     * to test and map mouse positions; translations, scales and scroll offsets are not included.
     */
    private static double getSceneShift(Node n) {
        double shift = 0;
        do {
            shift += n.getLayoutX();
            n = n.getParent();
        } while (n != null);
        return shift;
    }

    /**
     * Same walk as getSceneShift, summing layoutY instead.
     */
    private static double getSceneShiftY(Node n) {
        double shift = 0;
        do {
            shift += n.getLayoutY();
            n = n.getParent();
        } while (n != null);
        return shift;
    }

    /**
     * Returns the index of the first catalogue series having any point within 1/50 of the unzoomed
     * range of the given point on both axes, or -1. A 50-day time range gives a one-day tolerance,
     * and an elongation range of 0 to 50 gives 1; the first match wins, not the nearest.
     */
    private int findSeriesInCatalogue(FitPoint point) {
        // minX/maxX and minY/maxY are the unzoomed ranges, so the tolerance stays the same while
        // zoomed.
        long minDiffX = new Double((maxX - minX)/50).longValue();
        double minDiffY = (maxY - minY)/50;

        ObservableList<XYChart.Series<Number, Number>> series = catalogChart.getData();
        for(int i = 0; i < catalogChart.getData().size(); i++) {
            ObservableList<XYChart.Data<Number, Number>> data = series.get(i).getData();
            for(int j = 0; j < data.size(); j++) {
                double diffX = Math.abs(data.get(j).getXValue().longValue()-point.getTime());
                double diffY = Math.abs(data.get(j).getYValue().doubleValue()-point.getElongation());
                if(diffX < minDiffX && diffY < minDiffY) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Replaces seriesFit's points with those of the catalogue series at fitIndex, which must be a
     * valid index into catalogChart's data.
     */
    private void setFitInSitu(int fitIndex) {
        XYChart.Series s = catalogChart.getData().get(fitIndex);
        seriesFit.getData().clear();
        seriesFit.getData().addAll(s.getData());
    }

    private void addClickPoint(FitPoint point) {
        seriesClick.getData().add(new XYChart.Data(point.getTime(), point.getElongation()));
    }
    
    /**
     * Confirms P1: enables the P2 item and makes the next secondary click record P2.
     */
    public void zoomP1(){
        p2Item.setDisable(false);
        isP1Selected = true;
    }

    /**
     * Applies the zoom only when P2 is later than P1 and the sub-image renders. The x axis spans
     * P1 to P2 in time and the y axis the two elongations in increasing order, so P1 at 30 and P2
     * at 10 give 10 to 30. On success reset is enabled and the corners cleared; otherwise P1 stays
     * selected.
     */
    public void zoomP2(){
        // check space to apply zoom
        if (selectedP2.getTime() > selectedP1.getTime() &&
                setUpImageFrom(selectedP1, selectedP2)) {
            resizeXAxis((double)selectedP1.getTime(), (double)selectedP2.getTime());
            if (selectedP2.getElongation() > selectedP1.getElongation()) {
                resizeYAxis(selectedP1.getElongation(), selectedP2.getElongation());
            } else {
                resizeYAxis(selectedP2.getElongation(), selectedP1.getElongation());
            }
            resetItem.setDisable(false);
            resetFields();
        }
    }

    /**
     * Does nothing unless the reset item is enabled, the only marker that a zoom is active. P2 is
     * disabled first even when rebuilding the full image fails, in which case the axes keep the
     * zoomed range and reset stays enabled.
     */
    public void resetZoom(){
        if(!resetItem.isDisable()) {
            p2Item.setDisable(true);
            if(setUpImage()) {
                resizeXAxis(minX, maxX);
                resizeYAxis(minY, maxY);
                resetItem.setDisable(true);
                resetFields();
            }
        }
    }

    /**
     * Returns the corner state to its start so the next secondary click sets P1 again.
     */
    private void resetFields() {
        p1Item.setText("P1 : ");
        p2Item.setText("P2 : ");
        isP1Selected = false;
        p2Item.setDisable(true);
    }

    /**
     * Turns catalogue-fit selection on or off, shown by an open-hand cursor; the next primary
     * click inside the plot turns it off again.
     */
    public void setSelectFitInProgress(boolean selectFitInProgress) {
        isSelectFitInProgress = selectFitInProgress;
        if(isSelectFitInProgress) {
            super.setCursor(Cursor.OPEN_HAND);
        } else {
            super.setCursor(null);
        }
    }

    /**
     * Enters click mode from an empty fit chart: clicked points, the selected fit and blob curves
     * are cleared and the remove, save and fit items enabled. Those items must have been read by
     * loadMenu with the CLICK tool.
     */
    public void startClickPoints() {
        clearFitSeries();
        clearBlobsSeries();
        removePointItem.setDisable(false);
        savePointsItem.setDisable(false);
        fitPointsItem.setDisable(false);
        setClickPointsInProgress(true);
    }

    /**
     * Drops the most recently added point; an empty series is left as it is.
     */
    public void removeLastPoint() {
        int lastPointIndex = seriesClick.getData().size()-1;
        if(lastPointIndex >= 0) {
            seriesClick.getData().remove(lastPointIndex);
        }
    }

    /**
     * The file is parsed before anything is cleared, so a read failure keeps the current points
     * and shows an error. On success click mode starts and the file's points replace the clicked
     * series; only then is true returned, and cancelling the dialog returns false.
     */
    public boolean updloadClickPoints() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Clicked points to upload");
        fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All files", "*.*"),
                new FileChooser.ExtensionFilter("TXT", "*.txt"),
                new FileChooser.ExtensionFilter("ASCII", "*.asc"));
        File file = fileChooser.showOpenDialog(RootController.stage);

        if (file != null) {
            try {
                List<FitPoint> points = ClickPointsFileHandler.readClickPointsFile(file);
                startClickPoints();
                addClickSeries(points);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                DialogBox.error("Clicked points file could not be read !");
            }
        }
        return false;
    }

    /**
     * Does nothing when no point has been clicked. A chosen name without a dot gets .txt appended,
     * so points becomes points.txt, while points.v2 is kept as is.
     */
    public void saveClickPoints() {
        if(getClickPoints() != null) {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Choose file name");
            fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("All files", "*.*"),
                    new FileChooser.ExtensionFilter("TXT", "*.txt"),
                    new FileChooser.ExtensionFilter("ASCII", "*.asc"));
            File file = fileChooser.showSaveDialog(RootController.stage);
            if (file != null) {
                if(!file.getName().contains(".")) {
                    file = new File(file.getAbsolutePath()+".txt");
                }
                ClickPointsFileHandler.writeClickPointsFile(getClickPoints(), file);
            }
        }
    }

    /**
     * Leaves click mode and disables remove and fit while keeping save enabled, then pulses
     * hasChanged so listeners can read the points through getClickPoints.
     */
    public void fitPoints() {
        setClickPointsInProgress(false);
        removePointItem.setDisable(true);
        fitPointsItem.setDisable(true);
        getHasChanged().set(true);
        getHasChanged().set(false);
    }

    /**
     * Click mode is shown by a crosshair cursor; ending it clears the cursor, including one set by
     * selection mode.
     */
    public void setClickPointsInProgress(boolean isClickPointsInProgress) {
        this.isClickPointsInProgress = isClickPointsInProgress;
        if(isClickPointsInProgress) {
            super.setCursor(Cursor.CROSSHAIR);
        } else {
            super.setCursor(null);
        }
    }

    public int getSelectedFit() {
        return selectedFit;
    }

    public BooleanProperty getHasChanged() {
        return hasChanged;
    }

    /**
     * Writes into the model, whose bidirectional binding then updates startLabel.
     */
    public void setStartSource(SpaceElement s){
        jMapModel.startLabel().set("START : " + s.getLongName());
    }

    /** Display methods of elements  **/

    public void resetView(){
        // Forgets every cached elongation array and fades every legend entry, then finds the
        // legend nodes of the start source and, when set, the end source, and refetches only those
        // two in the background.
        for(Node l : jMapLegend.getChildren()){
            l.setUserData(null);
            jMapLegend.setNodeOpacity(l, false);
        }

        // A null node is allowed here; computeStartEndWorker skips it.
        Node start = DrawHelper.findByName(jMapLegend.getChildren(), jMapPosition.getStartSource().getName());
        Node end = null;
        // Check if an end source is defined
        if(jMapPosition.getEndSource() != null) {
            end = DrawHelper.findByName(jMapLegend.getChildren(), jMapPosition.getEndSource().getName());
        }
        computeStartEnd(start, end);
    }

    /**
     * Runs the fetch on a new thread and keeps the wait cursor until the task ends; success resets
     * the view to the start and end curves, failure only logs a warning. Calling waitCursor after
     * start still comes before endCursor, since state changes are delivered later on the JavaFX
     * application thread.
     */
    private void computeStartEnd(Node start, Node end) {
        Task<Object> task = computeStartEndWorker(start, end);
        task.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
                if (newValue == Worker.State.SUCCEEDED) {
                    resetStartEnd();
                    endCursor();
                } else if (newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
                    log.warn("Position is not found while reset Start/End");
                    endCursor();
                }
            }
        });
        new Thread(task).start();
        waitCursor();
    }

    /**
     * Stores each fetched array as its legend node's user data; an exception from getElongations
     * fails the task.
     */
    private Task<Object> computeStartEndWorker(Node start, Node end) {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                if(start != null) {
                    start.setUserData(jMapPosition.getElongations(jMapPosition.getStartSource()));
                }
                if(end != null) {
                    end.setUserData(jMapPosition.getElongations(jMapPosition.getEndSource()));
                }
                return true;
            }
        };
    }
    
    /**
     * Flips the stored visibility of planets and applies the result.
     */
    public void showAllPlanets(){
        showAllPlanets(!isVisibleAllPlanets);
    }

    /**
     * Showing starts one background fetch per planet not yet visible, 100 ms apart, each adding
     * its curve when done. Hiding fades every legend node whose id contains Planet and redraws the
     * planet chart from the legend, which leaves no planet curve.
     */
    public void showAllPlanets(boolean visible){
        if(visible) {
            for (Planet planet : SpaceElementCollection.getPlanets()) {
                try {
                    showElement(planet);
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            for(Node l : jMapLegend.getChildren()) {
                if(l.getId().contains(Planet.class.getSimpleName())) {
                    jMapLegend.setNodeOpacity(l, visible);
                }
            }
            drawPlanetFromLegend();
        }

        isVisibleAllPlanets = visible;
    }

    public void showAllProbes(){
        showAllProbes(!isVisibleAllProbes);
    }

    public void showAllProbes(boolean visible){
        if(visible) {
            // Only probes that report themselves defined are fetched; the rest of the pattern is
            // that of showAllPlanets.
            for (Probe probe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
                if (probe.isDefined()) {
                    try {
                        showElement(probe);
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            for(Node l : jMapLegend.getChildren()) {
                if(l.getId().contains(Probe.class.getSimpleName())) {
                    jMapLegend.setNodeOpacity(l, visible);
                }
            }
            drawProbeFromLegend();
        }

        isVisibleAllProbes = visible;
    }
    
    public void showAllComets(){
        showAllComets(!isVisibleAllComets);
    }

    /**
     * Same show and hide pattern as showAllPlanets, applied to comets and the comet chart.
     */
    public void showAllComets(boolean visible){
        if(visible) {
            for (Comet comet : SpaceElementCollection.getComets()) {
                try {
                    showElement(comet);
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            for(Node l : jMapLegend.getChildren()) {
                if(l.getId().contains(Comet.class.getSimpleName())) {
                    jMapLegend.setNodeOpacity(l, visible);
                }
            }
            drawCometFromLegend();
        }

        isVisibleAllComets = visible;
    }

    /**
     * Toggles one element according to its legend node's visibility; an element missing from the
     * legend is ignored.
     */
    public void showHideElement(SpaceElement space){
        Node element = DrawHelper.findByName(jMapLegend.getChildren(), space.getName());
        if (element != null) {
            if (jMapLegend.isVisibleNode(element)) {
                hideElement(element);
            } else {
                showElement(space, element);
            }
        }
    }

    /**
     * Skips elements absent from the legend or already shown, so repeated show-all calls do not
     * add duplicate curves.
     */
    private void showElement(SpaceElement element) {
        Node legendElement = DrawHelper.findByName(jMapLegend.getChildren(), element.getName());
        log.debug("Node found "+legendElement+" for "+element.getName());
        if(legendElement != null && !jMapLegend.isVisibleNode(legendElement)) {
            showElement(element, legendElement);
        }
    }

    /**
     * Hides every category and then shows the start and end curves, leaving them as the only
     * curves drawn.
     */
    public void resetStartEnd(){
        showAllProbes(false);
        showAllPlanets(false);
        showAllComets(false);
        showStartEnd(true);
    }

    public void showStartEnd() {
        showStartEnd(!isVisibleStartEnd);
    }
    
    /**
     * Legend nodes are matched by id containing the source name. A curve is added only when
     * showing a node not yet visible, avoiding duplicates, and it uses the cached array, so
     * resetView or an earlier fetch must have filled it. The start curve ends in a vertical bar;
     * the end curve gets one only when an impact time is set.
     */
    public void showStartEnd(boolean visible) {
        for(Node l : jMapLegend.getChildren()) {
            if(l.getId().contains(jMapPosition.getStartSource().getName())) {
                if(visible && !jMapLegend.isVisibleNode(l)) {
                    FitPoint[] elements =(FitPoint[]) l.getUserData();
                    if(JMapHelper.isValidFit(elements)) {
                        addElementSeries(jMapPosition.getStartSource(), jMapPosition.getStartTime(), elements);
                    }
                }
                jMapLegend.setNodeOpacity(l, visible);
            } else if(jMapPosition.getEndSource() != null && l.getId().contains(jMapPosition.getEndSource().getName())) {
                if(visible && !jMapLegend.isVisibleNode(l)) {
                    FitPoint[] elements =(FitPoint[]) l.getUserData();
                    if(JMapHelper.isValidFit(elements)) {
                        if (jMapPosition.getImpactTime() == null) {
                            addElementSeries(jMapPosition.getEndSource(), elements);
                        } else {
                            addElementSeries(jMapPosition.getEndSource(), jMapPosition.getImpactTime(), elements);
                        }
                    }
                }
                jMapLegend.setNodeOpacity(l, visible);
            }
        }
        
        // Start and end curves sit in the chart of their element type, so removing them means
        // redrawing all three charts from the legend.
        if(!visible) {
            drawPlanetFromLegend();
            drawProbeFromLegend();
            drawCometFromLegend();            
        }
        
        isVisibleStartEnd = visible;
    }
    
    /**
     * Fetches the element's elongations on a new thread when its legend node has none cached, then
     * on the JavaFX thread marks the node visible and adds the curve, with start and end sources
     * getting their vertical bars as in showStartEnd. A node whose fetch produced nothing stays
     * faded, and the wait cursor and disabled image pane last until the task ends.
     */
    public void showElement(SpaceElement element, Node legendElement) {
        Task<Object> task = showElementWorker(element, legendElement);
        task.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
                if (newValue == Worker.State.SUCCEEDED) {
                    log.warn("*** show element "+element.getName()+" alpha? "+((FitPoint[])legendElement.getUserData() != null));
                    // Check value
                    FitPoint[] elongsAlpha =(FitPoint[]) legendElement.getUserData();
                    if (elongsAlpha != null) {
                        // change ui
                        jMapLegend.setNodeOpacity(legendElement, true);

                        if(JMapHelper.isValidFit(elongsAlpha)) {
                            // add serie to j-map evolution
                            if(element.getName().contains(jMapPosition.getStartSource().getName())){
                                addElementSeries(element, jMapPosition.getStartTime(), elongsAlpha);
                            } else if(jMapPosition.getEndSource() != null && element.getName().contains(jMapPosition.getEndSource().getName())){
                                if (jMapPosition.getImpactTime() == null) {
                                    addElementSeries(jMapPosition.getEndSource(), elongsAlpha);
                                } else {
                                    addElementSeries(jMapPosition.getEndSource(), jMapPosition.getImpactTime(), elongsAlpha);
                                }
                            } else {
                                addElementSeries(element, elongsAlpha);
                            }
                        }
                    }
                    endCursor();
                } else if (newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
                    // Reached only when the task itself fails; errors from getElongations are
                    // caught inside the worker and leave the user data null instead.
                    log.warn(task.getException().getMessage());
                    task.getException().printStackTrace();
                    DialogBox.error("Web service error while getting "+element.getName()+" position! Try to show it again.");
                    endCursor();
                }
            }
        });
        new Thread(task).start();
        waitCursor();
    }

    /**
     * Because of the cache check, each element is fetched once until resetView clears the user
     * data.
     */
    private Task<Object> showElementWorker(SpaceElement element, Node legendElement) {
        return new Task<Object>() {
            @Override
            protected Object call() {
                if(legendElement.getUserData() == null) {
                    try {
                        log.debug("call setUserData with "+element.getName());
                        legendElement.setUserData(jMapPosition.getElongations(element));
                    } catch (Exception e) {
                        log.warn("Error on getElongations for "+element.getName()+". "+e.getMessage());
                        e.printStackTrace();
                    }
                }
                return true;
            }
        };
    }

    /**
     * The chart is redrawn only when the node held a valid array, since otherwise no curve was
     * drawn for it; the category comes from the node id.
     */
    private void hideElement (Node legendElement) {
        jMapLegend.setNodeOpacity(legendElement, false);

        FitPoint[] elongsAlpha =(FitPoint[]) legendElement.getUserData();
        if(JMapHelper.isValidFit(elongsAlpha)) {
            if(legendElement.getId().contains(Planet.class.getSimpleName())){
                drawPlanetFromLegend();
            } else if (legendElement.getId().contains(Probe.class.getSimpleName())) {
                drawProbeFromLegend();
            } else if (legendElement.getId().contains(Comet.class.getSimpleName())) {
                drawCometFromLegend();
            }
        }
    }

    /**
     * Rebuilds the planet chart from scratch: every planet legend node still visible is drawn
     * again from its cached array.
     */
    private void drawPlanetFromLegend() {
        clearPlanetSeries();
        for(Node l : jMapLegend.getChildren()) {
            if(l.getId().contains(Planet.class.getSimpleName()) && jMapLegend.isVisibleNode(l)) {
                drawNodeFromLegend(l);
            }
        }
    }

    private void drawProbeFromLegend() {
        clearProbeSeries();
        for(Node l : jMapLegend.getChildren()) {
            if(l.getId().contains(Probe.class.getSimpleName()) && jMapLegend.isVisibleNode(l)) {
                drawNodeFromLegend(l);
            }
        }
    }

    private void drawCometFromLegend() {
        clearCometSeries();
        for(Node l : jMapLegend.getChildren()) {
            if(l.getId().contains(Comet.class.getSimpleName()) && jMapLegend.isVisibleNode(l)) {
                drawNodeFromLegend(l);
            }
        }
    }

    /**
     * Uses the legend id as the series name, so addElementSeries routes it by the class name the
     * id contains. Start and end sources take their own colors and vertical bars, the end source's
     * only when an impact time exists; other elements take the color of the element
     * JMapHelper.findById returns.
     */
    private void drawNodeFromLegend(Node legendElement) {
        FitPoint[] elongsAlpha =(FitPoint[]) legendElement.getUserData();
        if(JMapHelper.isValidFit(elongsAlpha)) {
            if(legendElement.getId().contains(jMapPosition.getStartSource().getName())){
                addElementSeries(legendElement.getId(), jMapPosition.getStartSource().getColor(), jMapPosition.getStartTime(),
                            elongsAlpha);
            } else if(jMapPosition.getEndSource() != null && legendElement.getId().contains(jMapPosition.getEndSource().getName())){
                addElementSeries(legendElement.getId(), jMapPosition.getEndSource().getColor(), jMapPosition.getImpactTime(),
                            elongsAlpha);
            }  else {
                String color = JMapHelper.findById(legendElement.getId()).getColor();
                addElementSeries(legendElement.getId(), color, elongsAlpha);
            }
        }
    }

    /**
     * Blocks interaction with the image pane while a background fetch runs; endCursor undoes both
     * changes.
     */
    private void waitCursor() {
        setCursor(Cursor.WAIT);
        scrollImg.setDisable(true);
    }

    private void endCursor() {
        setCursor(null);
        scrollImg.setDisable(false);
    }
}
