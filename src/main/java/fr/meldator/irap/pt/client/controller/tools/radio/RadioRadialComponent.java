/*
 * Shows a radio spectrogram as a colored image behind a JavaFX line chart whose x axis is epoch
 * milliseconds and whose logarithmic y axis is frequency, and draws model, clicked and catalog
 * curves over it. Spectra are fetched on a worker thread by getRadioData and drawn by
 * computeSpectraImg, which runs again whenever the time axis, the color bounds or the WIND scale
 * factor change. Mouse filters on pane drive a crosshair, the context menu, two-click zooming and
 * point capture. computeFitPoints turns clicked frequencies into radial distances through the Mann
 * or Leblanc density model and regresses them over time to get a speed. The J-Map tool mode
 * decides which items loadMenu builds and whether the in-situ line or catalog fits are drawn, and
 * initWith must run before the shared date and speed can drive refreshes.
 */
package fr.meldator.irap.pt.client.controller.tools.radio;

import fr.meldator.irap.fit.Fit;
import fr.meldator.irap.fit.FitCatalog;
import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.controller.tools.color.IColorTable;
import fr.meldator.irap.pt.client.controller.tools.color.UcarColorTable;
import fr.meldator.irap.pt.client.controller.tools.color.UcarColorTableType;
import fr.meldator.irap.pt.client.controller.tools.jmap.ClickPointsFileHandler;
import fr.meldator.irap.pt.client.controller.tools.jmap.JMapCompute;
import fr.meldator.irap.pt.client.controller.tools.plot.LogarithmicAxis;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spectro.Spectro;
import fr.meldator.irap.spectro.SpectroWrapper;
import fr.meldator.irap.tool.radial.CMEType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadioRadialComponent extends GridPane implements ICustomComponent, IRadioMenu {

    private static final Logger log = LoggerFactory.getLogger(RadioRadialComponent.class);

    /**
     * Holds the tool mode, dates, speed and density model that every compute path reads;
     * setJMapTool, the listeners in initWith and the run* menu actions change it.
     */
    private RadioRadialModel radioModel = new RadioRadialModel();

    private BooleanProperty hasChanged = new SimpleBooleanProperty();
    /**
     * Assigned only in initWith, so it is null until then and the date listener exists only after
     * that call.
     */
    private ObjectProperty<Date> startDate;
    private StringProperty speedStrProp;

    /**
     * Current spectra; getData fetches only while the timed flux list is empty, so callers clear
     * it to force a new fetch, and a successful fetch replaces the whole object.
     */
    private SpectroWrapper fluxList = new SpectroWrapper();
    /**
     * Observation source, tied to sourceLabel both ways; it is passed to every service call and
     * compared with "WIND" to show the PSD scale field and to choose the color range.
     */
    StringProperty source = new SimpleStringProperty("STEREO-A");
    StringProperty type = new SimpleStringProperty("WAVES");

    private RadioFitParameterComponent fitParameterComponent;

    MenuItem savePointsItem;
    MenuItem removePointItem;
    MenuItem fitPointsItem;

    /**
     * Reused for every click: mouseClick overwrites its time and value, and addClickPoint copies
     * them into a new chart datum, so the instance itself is never kept.
     */
    FitPoint selectedP = new FitPoint();
    /**
     * When true, primary clicks inside the plot area are appended to seriesClick;
     * setClickPointsInProgress toggles it and also swaps the cursor.
     */
    boolean isClickPointsInProgress = false;

    double[] currFitResult = null;
    /**
     * rMann and neMann are index-aligned distance and density columns of the Mann table; both stay
     * null if the resource fails to load.
     */
    double[] rMann = null;
    double[] neMann = null;

    /**
     * These two are added first in the constructor, at indexes 0 and 1 of radioChart's data;
     * clearCatalogSeries removes everything from index 2 on, and clearFitResults moves seriesFit
     * to the end so it draws on top.
     */
    XYChart.Series<Number, Number> seriesClick = new XYChart.Series<>();
    XYChart.Series<Number, Number> seriesFit = new XYChart.Series<>();

    /**
     * Maps a log10 flux to a color; it is null until a fetch succeeds or the color dialog applies
     * bounds, and computeSpectraImg only reaches it when spectra are present.
     */
    private IColorTable colorTable = null;

    @FXML
    protected GridPane root;

    @FXML
    protected BorderPane pane;

    @FXML
    protected LineChart<Number, Number> radioChart;

    @FXML
    protected ImageView spectroImg;

    @FXML
    protected TextField legend;

    @FXML
    protected Label sourceLabel;

    @FXML
    protected Label typeLabel;

    @FXML
    protected TextField fitSpeedTf;

    @FXML
    protected TextField fitTStartTf;

    @FXML
    protected TextField fitErrorTf;

    @FXML
    protected NumberAxis xAxis;

    @FXML
    protected LogarithmicAxis yAxis;

    @FXML
    protected Pane spectroColorMap;

    @FXML
    protected ImageView spectroColorMapImg;

    @FXML
    protected LogarithmicAxis spectroColorMapAxis;

    /**
     * Full-range axis bounds in epoch milliseconds, taken from the model's T1 and T2 and rounded
     * outward; runResetZoom goes back to them.
     */
    private Double minX;

    private Double maxX;

    private MapMenu radioMenu;

    @FXML
    protected TextField scaleFactorPSD;

    @FXML
    protected Label scaleFactorPSDLabel;

    private Line hLine;
    private Line vLine;

    /**
     * Zoom state: runSetZoom arms zoomSelection, the next plot click stores selectedT1 and sets
     * isT1Selected, and the click after that sets selectedT2 and ends zoom mode.
     */
    private boolean zoomSelection = false;
    private boolean isT1Selected = false;
    private long selectedT1;
    private long selectedT2;

    private JMapCompute jMapCompute;

    /**
     * Set true and then false after each click fit, so its listeners get a change even though the
     * final value stays false.
     */
    private BooleanProperty hasRadioClickFitChanged = new SimpleBooleanProperty();

    /**
     * Most recently started fetch; an older task compares itself with this field and ignores its
     * own completion once a newer one has started.
     */
    private Task<Object> fluxTask;

    public RadioRadialComponent() {
        // Runs before any @FXML field is touched, because the lines below dereference xAxis, pane,
        // radioChart and the labels.
        CustomComponent.initCustomComponent(this);

        // create jMapCompute
        jMapCompute = new JMapCompute();
        // Defaults until a catalog is chosen from the menu; runChooseCatalog overrides both
        // values.
        jMapCompute.setLinkcatMode(false);
        jMapCompute.setCmeType(CMEType.FIXED_POINT);

        try {
                // Column 0 of each row becomes rMann and column 1 becomes neMann, so row i holds
                // one distance and density pair.
                final double[][] mannTestLines = this.getRMannData();
                rMann = Arrays
                        .stream(mannTestLines)
                        .mapToDouble(arr -> arr[0])
                        .toArray();
                neMann = Arrays
                        .stream(mannTestLines)
                        .mapToDouble(arr -> arr[1])
                        .toArray();
        } catch (IOException e) {
            // On failure rMann and neMann stay null, and the Mann interpolations and both click
            // fits read them.
            log.error("Error loading mann data file.");
        }

        // Tick values are epoch milliseconds, printed as dates with the shared time format.
        final NumberAxis.DefaultFormatter formatter = new NumberAxis.DefaultFormatter(xAxis) {
            @Override
            public String toString(Number number) {
                return Formatter.getTdf().format(number);
            }
        };

        xAxis.setTickLabelFormatter(formatter);
        // Dashed crosshair lines; mouseMove positions them in pane coordinates at each move.
        hLine = new Line(0, 0, 10, 0);
        hLine.setStrokeWidth(0.7);
        hLine.getStrokeDashArray().addAll(4d);
        vLine = new Line(0, 0, 10, 0);
        vLine.setStrokeWidth(0.7);
        vLine.getStrokeDashArray().addAll(4d);
        pane.getChildren().add(hLine);
        pane.getChildren().add(vLine);

        seriesClick.setName("ClickPoints");
        seriesFit.setName("FitLine");
        // The order matters: seriesClick at index 0 and seriesFit at index 1 is the layout that
        // clearCatalogSeries expects.
        radioChart.getData().add(seriesClick);
        radioChart.getData().add(seriesFit);

        // Two-way bindings, so runChooseMap only needs to set source and type for the labels to
        // follow.
        sourceLabel.textProperty().bindBidirectional(source);
        typeLabel.textProperty().bindBidirectional(type);

        // Built before the mouse filters are registered, because the press filter dereferences
        // radioMenu.
        loadMenu();

        // Event filters run before child nodes handle the event, so presses and moves over the
        // chart or the image still reach mouseClick and mouseMove.
        pane.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                RadioRadialComponent.this.mouseClick(event);
            }
        });

        pane.addEventFilter(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                RadioRadialComponent.this.mouseMove(event);
            }
        });

        // Each edit of the PSD scale factor redraws the spectrogram; inside computeSpectraImg a
        // factor that does not parse leaves the values unscaled.
        scaleFactorPSD.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                try {
                    RadioRadialComponent.this.computeSpectraImg();
                } catch (final NumberFormatException ex) {
                    // ignore
                }
            }
        });

        // Same rule as runChooseMap: the PSD scale field is shown only for WIND data.
        if ("WIND".equals(source.getValue())) {
            scaleFactorPSDLabel.setVisible(true);
            scaleFactorPSD.setVisible(true);
        } else {
            scaleFactorPSDLabel.setVisible(false);
            scaleFactorPSD.setVisible(false);
        }
    } 

    /**
     * Rebuilds the menu first, because its items depend on the tool. INSITU and CLICK clear
     * catalog curves and click results and redraw the model line from the current date and speed;
     * FIT clears click results and reloads catalog curves in the background.
     */
    public void setJMapTool(IToolController.JMapTool jmapTool) {
        radioModel.setJMapTool(jmapTool);
        loadMenu();
        if (fitParameterComponent != null) {
            fitParameterComponent.reset();
        }
        if (radioModel.getJMapTool() == IToolController.JMapTool.INSITU) {
            clearCatalogSeries();
            clearFitResults();
            computeInSitu(radioModel.getDate(), radioModel.getSpeed());
        } else if (radioModel.getJMapTool() == IToolController.JMapTool.CLICK) {
            clearCatalogSeries();
            clearFitResults();
            computeInSitu(radioModel.getDate(), radioModel.getSpeed());
        } else if (radioModel.getJMapTool() == IToolController.JMapTool.FIT) {
            clearFitResults();
            getCatalogData();
        }
    }

    /**
     * Uses the tool in force at call time, so it must be called after setJMapTool when the tool
     * changes.
     */
    public void setFitResultTab(Tab fitResultPTab) {
        if (this.radioModel.getJMapTool() == IToolController.JMapTool.CLICK) {
            // Le Tab n'est actif que pour l'outil Click
            fitResultPTab.setDisable(false);
        } else {
            fitResultPTab.setDisable(false);
            fitResultPTab.setDisable(true);
        }
    }

    /**
     * Must run once after construction: it stores the shared properties, sets the time range,
     * builds the menu, starts the first fetch and registers the listeners. Example: T1 = 1000.4
     * and T2 = 5000.2 give an axis from 1000 to 5001.
     */
    public void initWith(ObjectProperty<Date> sharedStartDate, StringProperty pSpeed) {
        // Keeps the startDate as an observable variable shared among the
        // application
        this.startDate = sharedStartDate;
        speedStrProp = pSpeed;

        // setDates derives the start and end dates and the T1 and T2 axis bounds from the shared
        // start date; the bounds are read right after.
        this.radioModel.setDates(this.startDate.get());

        this.radioModel.setCmeDate(this.radioModel.getDate());

        this.minX = Math.floor(this.radioModel.getT1());
        this.maxX = Math.ceil(this.radioModel.getT2());

        this.resizeXAxis(this.minX, this.maxX);
        this.loadMenu();

        getRadioData();

        // On each date change it recomputes the bounds, clears the spectra so that getData really
        // fetches instead of returning true, redraws the model line (INSITU) or the catalog and
        // model line (FIT), then fetches; the clear must come before getRadioData or the old
        // spectra would be kept.
        this.startDate.addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable Observable) {
                RadioRadialComponent.this.radioModel.setDates(RadioRadialComponent.this.startDate.get());
                RadioRadialComponent.this.minX = Math.floor(RadioRadialComponent.this.radioModel.getT1());
                RadioRadialComponent.this.maxX = Math.ceil(RadioRadialComponent.this.radioModel.getT2());
                RadioRadialComponent.this.resizeXAxis(RadioRadialComponent.this.minX, RadioRadialComponent.this.maxX);

                // Remove previous results
                RadioRadialComponent.this.fluxList.getTimedFluxes().clear();
                RadioRadialComponent.this.loadMenu();
                if (RadioRadialComponent.this.radioModel.getJMapTool() == IToolController.JMapTool.INSITU) {
                    RadioRadialComponent.this.computeInSitu(RadioRadialComponent.this.radioModel.getDate(), RadioRadialComponent.this.radioModel.getSpeed());
                }
                if (RadioRadialComponent.this.radioModel.getJMapTool() == IToolController.JMapTool.FIT) {
                    // Reload the catalog fits
                    RadioRadialComponent.this.getCatalogData();
                    RadioRadialComponent.this.computeInSitu(RadioRadialComponent.this.radioModel.getDate(), RadioRadialComponent.this.radioModel.getSpeed());
                }
                RadioRadialComponent.this.getRadioData();
            }
        });

        // The speed text goes through Double.valueOf, which throws NumberFormatException on
        // non-numeric text before any redraw; only INSITU and FIT redraw, so a CLICK fit line is
        // left as it is.
        pSpeed.addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable Observable) {
                log.debug("Speed change found in RadioRadialComponent");
                RadioRadialComponent.this.radioModel.setSpeed(Double.valueOf(pSpeed.get()));
                if ((RadioRadialComponent.this.radioModel.getJMapTool() == IToolController.JMapTool.INSITU)
                        || RadioRadialComponent.this.radioModel.getJMapTool() == IToolController.JMapTool.FIT) {
                    // recompute in Situ Line with the new speed
                    RadioRadialComponent.this.computeInSitu(RadioRadialComponent.this.radioModel.getDate(), RadioRadialComponent.this.radioModel.getSpeed());
                }
            }
        });

    }

    /**
     * Handles clicks in the plot area (menu, point capture, zoom) and then, separately, clicks on
     * the color scale pane.
     */
    private void mouseClick(MouseEvent event) {
        // The plot area starts at the x axis's left edge and at the y axis top plus its parent's
        // layout Y, which puts both in pane coordinates.
        final double mapPosX = xAxis.getLayoutX();
        final double mapPosY = yAxis.getLayoutY() + yAxis.getParent().getLayoutY();
        // if mouse click in image area
        if (event.getY() > mapPosY && event.getY() < mapPosY + yAxis.getHeight()
                && event.getX() > mapPosX && event.getX() < mapPosX + xAxis.getWidth()) {

            // Primary hides the context menu and secondary opens it at the screen position; any
            // button still records the position below.
            if (event.getButton() == MouseButton.PRIMARY) {
                // hide menu
                radioMenu.hide();
            } else if (event.getButton() == MouseButton.SECONDARY) {
                // display a pop-up menu
                radioMenu.show(this.pane, event.getScreenX(), event.getScreenY());
            }
            radioMenu.getMenu("Zoom").setVisible(true);

            // Converts the pixel x to epoch ms. Example: an axis from 0 to 12000 ms over 600 px
            // gives 0.05 px per ms, so a click 101 px right of mapPosX maps to 100 / 0.05 = 2000
            // ms.
            final double pixelPerUnit = xAxis.getWidth()
                    / (xAxis.getUpperBound() - xAxis.getLowerBound());
            final long time = (long) (xAxis.getLowerBound()
                    + (event.getX() - mapPosX - 1) / pixelPerUnit);
            final double yVal = this.getYValue(event);

            selectedP.setTime(time);
            selectedP.setElongation(yVal);
            // Only primary clicks add points, so opening the menu with the secondary button adds
            // nothing.
            if (isClickPointsInProgress && event.getButton() == MouseButton.PRIMARY) {
                this.addClickPoint(selectedP);
            }

            // zoom: the first click gives the start time, the second one the end time
            if (zoomSelection) {
                // The second click zooms only if it is later than the first; otherwise the axis is
                // left as it was, and zoom mode ends either way.
                if (!isT1Selected) {
                    selectedT1 = time;
                    isT1Selected = true;
                } else {
                    selectedT2 = time;
                    if (selectedT2 > selectedT1) {
                        this.resizeXAxis(selectedT1, selectedT2);
                        this.resetZoomFields();
                    }
                    isT1Selected = false;
                    zoomSelection = false;
                }
            }
        }

        // Gestion des click sur le tableau des couleurs du spectrogramme
        final double scaleImgPosX = spectroColorMap.getLayoutX();
        // Same position test as for the plot area, applied to the color scale; a click there opens
        // the color-bound dialog only while the chart is visible.
        final double scaleImgPosY = spectroColorMap.getLayoutY() + spectroColorMap.getParent().getLayoutY();
        // if mouse click in image area
        if (radioChart.isVisible() && event.getY() > scaleImgPosY && event.getY() < scaleImgPosY + spectroColorMap.getHeight()
                && event.getX() > scaleImgPosX && event.getX() < scaleImgPosX + spectroColorMap.getWidth()) {
            this.changeColorMinMax(event.getX(), event.getY());
        }

    }

    /**
     * Moves the crosshair to the pointer and shows its time and frequency in the legend; outside
     * the plot area nothing is updated, so the lines keep their last position.
     */
    private void mouseMove(MouseEvent event) {
        final double mapPosX = xAxis.getLayoutX();
        final double mapPosY = yAxis.getLayoutY() + yAxis.getParent().getLayoutY();

        // if mouse in image area
        if (event.getY() > mapPosY && event.getY() < mapPosY + yAxis.getHeight()
                && event.getX() > mapPosX && event.getX() < mapPosX + xAxis.getWidth()) {

            final double pixelPerUnit = xAxis.getWidth()
                    / (xAxis.getUpperBound() - xAxis.getLowerBound());
            final long time = (long) (xAxis.getLowerBound()
                    + (event.getX() - mapPosX - 1) / pixelPerUnit);
            final double yVal = this.getYValue(event);

            // Both lines always span the whole plot area; only the point where they cross follows
            // the pointer.
            hLine.setStartX(mapPosX);
            hLine.setEndX(mapPosX + xAxis.getWidth());
            vLine.setStartY(mapPosY);
            vLine.setEndY(mapPosY + yAxis.getHeight());

            hLine.setStartY(event.getY());
            hLine.setEndY(event.getY());
            vLine.setStartX(event.getX());
            vLine.setEndX(event.getX());

            legend.setText("Time : " + Formatter.getSdf().format(time) + " , Freq : "
                    + Formatter.getFormatter2D().format(yVal));
        }
    }

    /**
     * Inverts the logarithmic axis: it takes log10 of both bounds, finds pixels per decade and
     * raises 10 to yMax plus the decades below the top edge. Example: bounds 1e2 and 1e4 over 200
     * px give 100 px per decade, and a point 51 px below imgPosY yields 10^(4 + 0.5), about 31623.
     */
    private double getYValue(MouseEvent event)
    {
        double value = 0d;

        double imgPosY = yAxis.getLayoutY() + yAxis.getParent().getLayoutY();
        final double yMax = Math.log10(yAxis.getUpperBound());
        final double yMin = Math.log10(yAxis.getLowerBound());

        final double pixelPerUnit = yAxis.getHeight() / Math.abs(yMax - yMin);

        value = Math.pow(10, (yMax + ((event.getY() - imgPosY - 1) / pixelPerUnit)));

        return value;
    }

    /**
     * Opens a modal dialog with a rainbow and a grey color bar, each with min and max fields
     * filled from the color scale axis. Clicking a bar, or pressing Enter in one of its fields,
     * builds colorTable from log10 of the two values and redraws through setMinMaxSpectraColor; an
     * empty field falls back to the current axis bound, and non-numeric text makes
     * Double.parseDouble throw inside the handler.
     */
    private void changeColorMinMax(final double x, final double y) {

        final Dialog dialog = new Dialog();
        dialog.setTitle("Click on the color table to update the spectrogram colors.");
        final int width = 50;
        final int height = 80;
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CLOSE);
        final GridPane pane = new GridPane();
        pane.setHgap(10);
        pane.setVgap(10);
        pane.setPadding(new Insets(10, 10, 10, 10));

        final Label colorLabel1 = new Label("Min:");
        final Label colorLabel2 = new Label("Max:");
        final TextField lMin = new TextField("" + spectroColorMapAxis.getLowerBound());
        final TextField lMax = new TextField("" + spectroColorMapAxis.getUpperBound());

        final double min = spectroColorMapAxis.getLowerBound();
        final double max = spectroColorMapAxis.getUpperBound();

        final ImageView imageView = new ImageView();
        imageView.setFitWidth(width);
        imageView.setFitHeight(height);
        // The previews take log10 bounds, as every UcarColorTable built in this class does,
        // matching the log10 flux lookups in computeSpectraImg.
        final UcarColorTable ucarColorTable = new UcarColorTable(Math.log10(min), Math.log10(max), UcarColorTableType.MPL_rainbow);
        imageView.setImage(buildColorMapImage(ucarColorTable, height));
        imageView.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                final String minVal = lMin.getText().isEmpty() ? "" + spectroColorMapAxis.getLowerBound() : lMin.getText();
                final String maxVal = lMax.getText().isEmpty() ? "" + spectroColorMapAxis.getUpperBound() : lMax.getText();
                colorTable = new UcarColorTable(Math.log10(Double.parseDouble(minVal)), Math.log10(Double.parseDouble(maxVal)),
                        UcarColorTableType.MPL_rainbow);
                setMinMaxSpectraColor(Double.parseDouble(minVal), Double.parseDouble(maxVal));
            }
        });

        final EventHandler<ActionEvent> eventHandler = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                final String minVal = lMin.getText().isEmpty() ? "" + spectroColorMapAxis.getLowerBound() : lMin.getText();
                final String maxVal = lMax.getText().isEmpty() ? "" + spectroColorMapAxis.getUpperBound() : lMax.getText();
                colorTable = new UcarColorTable(Math.log10(Double.parseDouble(minVal)), Math.log10(Double.parseDouble(maxVal)),
                        UcarColorTableType.MPL_rainbow);
                setMinMaxSpectraColor(Double.parseDouble(minVal), Double.parseDouble(maxVal));
            }
        };

        // Enter in either rainbow field runs the same handler, which reads both fields together.
        lMin.setOnAction(eventHandler);
        lMax.setOnAction(eventHandler);

        final ImageView imageView2 = new ImageView();
        imageView2.setFitWidth(width);
        imageView2.setFitHeight(height);
        final UcarColorTable ucarColorTable2 = new UcarColorTable(Math.log10(min), Math.log10(max), UcarColorTableType.MPL_Greys);
        imageView2.setImage(buildColorMapImage(ucarColorTable2, height));

        final Label colorLabel4 = new Label("Min:");
        final Label colorLabel5 = new Label("Max:");
        final TextField lMinGrey = new TextField("" + spectroColorMapAxis.getLowerBound());
        final TextField lMaxGrey = new TextField("" + spectroColorMapAxis.getUpperBound());

        imageView2.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                final String minVal = lMinGrey.getText().isEmpty() ? "" + spectroColorMapAxis.getLowerBound() : lMinGrey.getText();
                final String maxVal = lMaxGrey.getText().isEmpty() ? "" + spectroColorMapAxis.getUpperBound() : lMaxGrey.getText();
                colorTable = new UcarColorTable(Math.log10(Double.parseDouble(minVal)), Math.log10(Double.parseDouble(maxVal)),
                        UcarColorTableType.MPL_Greys);
                setMinMaxSpectraColor(Double.parseDouble(minVal), Double.parseDouble(maxVal));
            }
        });

        final EventHandler<ActionEvent> eventHandlerGrey = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                final String minVal = lMinGrey.getText().isEmpty() ? "" + spectroColorMapAxis.getLowerBound() : lMinGrey.getText();
                final String maxVal = lMaxGrey.getText().isEmpty() ? "" + spectroColorMapAxis.getUpperBound() : lMaxGrey.getText();
                colorTable = new UcarColorTable(Math.log10(Double.parseDouble(minVal)), Math.log10(Double.parseDouble(maxVal)),
                        UcarColorTableType.MPL_Greys);
                setMinMaxSpectraColor(Double.parseDouble(minVal), Double.parseDouble(maxVal));
            }
        };

        lMinGrey.setOnAction(eventHandlerGrey);
        lMaxGrey.setOnAction(eventHandlerGrey);

        final HBox rainbowBox = new HBox(5.0, imageView);
        final HBox greyBox = new HBox(5.0, imageView2);
        // Layout: the rainbow bar spans rows 0 to 2 of column 0, with labels in row 1 and fields
        // in row 2; the grey bar repeats this in rows 3 to 5.
        pane.add(rainbowBox, 0, 0, 1, 3);
        pane.add(new Label(""), 1, 0);
        pane.add(new Label(""), 2, 0);

        pane.add(new Label("Min :"), 1, 1);
        pane.add(new Label("Max :"), 2, 1);

        pane.add(lMin, 1, 2);
        pane.add(lMax, 2, 2);

        pane.add(greyBox, 0, 3, 1, 3);
        pane.add(new Label(""), 1, 3);
        pane.add(new Label(""), 2, 3);

        pane.add(new Label("Min :"), 1, 4);
        pane.add(new Label("Max :"), 2, 4);

        pane.add(lMinGrey, 1, 5);
        pane.add(lMaxGrey, 2, 5);

        dialog.getDialogPane().setContent(pane);
        // Uses the click's x and y as the window position; showAndWait then blocks until the
        // dialog is closed.
        dialog.getDialogPane().getScene().getWindow().setX(x);
        dialog.getDialogPane().getScene().getWindow().setY(y);
        dialog.setX(x);
        dialog.setY(y);

        dialog.showAndWait();
    }

    /**
     * Draws a bar 1 pixel wide; row y gets min + (height - y - 1) / height * (max - min), so row 0
     * is near max and the last row equals min. Example: height 80, min 2 and max 6 give row 0 = 2
     * + 79/80 * 4 = 5.95 and row 79 = 2; the ImageView stretches the bar to its fit size.
     */
    private Image buildColorMapImage(final UcarColorTable ucarColorTable, final int height) {
        final int width = 1;

        final double min = ucarColorTable.getMin();
        final double max = ucarColorTable.getMax();

        final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        // color from Max (top) to Min (bottom)
        for (int y = 0; y < height; y++) {
            bi.setRGB(0, y, ucarColorTable.getColor(min + (height - y - 1) / (double) height * (max - min)).getRGB());
        }

        return SwingFXUtils.toFXImage(bi, null);
    }

    /**
     * Builds a new context menu on every call, replacing the old one and its item references;
     * choose-map and Zoom are always present, and the catalog, add-fit and in-situ items depend on
     * the tool.
     */
    private void loadMenu() {
        this.radioMenu = new MapMenu();
        final List itemList = new ArrayList<>();
        itemList.add(RadioRadialltemBuilder.getChooseMapItem(radioMenu.getMap(), this));

        if (radioModel.getJMapTool() == IToolController.JMapTool.FIT) {
            itemList.add(RadioRadialltemBuilder.getChooseCatalogItem(radioMenu.getMap(), this));
        }
        if (radioModel.getJMapTool() == IToolController.JMapTool.CLICK) {
            itemList.add(RadioRadialltemBuilder.getAddFitItem(radioMenu.getMap(), this));
        }
        if (radioModel.getJMapTool() == IToolController.JMapTool.INSITU) {
            itemList.add(RadioRadialltemBuilder.getAddInSituItem(radioMenu.getMap(), this));
        }
        itemList.add(RadioRadialltemBuilder.getZoomItem(radioMenu.getMap(), this));
        radioMenu.addAll(itemList);

        // For CLICK, the remove, save and fit items are taken by position 1, 3 and 4 of the "Add
        // fit points" submenu, so that submenu needs at least five items in that order; they start
        // disabled until startClickPoints enables them.
        if (radioModel.getJMapTool() == IToolController.JMapTool.CLICK) {
            itemList.add(RadioRadialltemBuilder.getAddFitItem(radioMenu.getMap(), this));
            final Menu fitMenu = radioMenu.getMenu("Add fit points");
            removePointItem = fitMenu.getItems().get(1);
            
            savePointsItem = fitMenu.getItems().get(3);
            fitPointsItem = fitMenu.getItems().get(4);

            removePointItem.setDisable(true);
            savePointsItem.setDisable(true);
            fitPointsItem.setDisable(true);
        }
        radioMenu.getMenu("Zoom").setVisible(true);
    }

    /**
     * Sets the Mann model before the catalog fetch, so the conversion in the success handler uses
     * it.
     */
    public void runMannChooseCatalog(boolean linkcatMode, CMEType cmeType) {
        radioModel.setDensityModel(RadioRadialModel.eDensityModel.MANN);
        runChooseCatalog(linkcatMode, cmeType);
    }

    /**
     * Same as runMannChooseCatalog with the Leblanc model.
     */
    public void runLeblancChooseCatalog(boolean linkcatMode, CMEType cmeType) {
        radioModel.setDensityModel(RadioRadialModel.eDensityModel.LEBLANC);
        runChooseCatalog(linkcatMode, cmeType);
    }

    /**
     * Stores the catalog mode and CME type on jMapCompute, where computeCatalogWorker reads them
     * on its thread, then starts the fetch.
     */
    public void runChooseCatalog(boolean linkcatMode, CMEType cmeType) {
        this.jMapCompute.setLinkcatMode(linkcatMode);
        this.jMapCompute.setCmeType(cmeType);
        log.debug("Catalog " + cmeType + " choosen from menu with " + radioModel.getDensityModel());
        this.getCatalogData();
    }

    /**
     * Switches source and type, drops any half-made zoom, and clears the spectra first so that
     * getData fetches data for the new source.
     */
    @Override
    public void runChooseMap(String visSource, String visType) {
        source.setValue(visSource);
        type.setValue(visType);

        this.resetZoomFields();
        if ("WIND".equals(source.getValue())) {
            scaleFactorPSDLabel.setVisible(true);
            scaleFactorPSD.setVisible(true);
        } else {
            scaleFactorPSDLabel.setVisible(false);
            scaleFactorPSD.setVisible(false);
        }

        this.fluxList.getTimedFluxes().clear();
        this.getRadioData();
    }

    @Override
    public void runSetZoom() {
        // Arms two-click zoom; mouseClick uses the next two plot clicks.
        this.zoomSelection = true;
    }

    @Override
    public void runResetZoom() {
        // Restores the range last set by initWith or by a date change, so initWith must have set
        // minX and maxX.
        this.resizeXAxis(this.minX, this.maxX);
        this.resetZoomFields();
    }

    /**
     * Maps x from [xdebut, xfin] onto [ydebut, yfin] along a straight line. Example: x = 250 in
     * [0, 1000] onto [0, 400] gives 100.
     */
    private static double linearInterpol(double xdebut, double xfin, double x, double ydebut,
            double yfin) {
        return ydebut + (x - xdebut) * (yfin - ydebut) / (xfin - xdebut);
    }

    /**
     * Chooses Mann and redraws the model line from the model's date and speed.
     */
    @Override
    public void runMannInSituLine() {
        radioModel.setDensityModel(RadioRadialModel.eDensityModel.MANN);
        this.computeInSitu(radioModel.getDate(), radioModel.getSpeed());
    }

    @Override
    public void runLeblancInSituLine() {
        radioModel.setDensityModel(RadioRadialModel.eDensityModel.LEBLANC);
        this.computeInSitu(radioModel.getDate(), radioModel.getSpeed());
    }

    /**
     * Starts the model line at distance 1.0; the click fit passes its own starting distance
     * instead.
     */
    private void computeInSitu(final Date date, final double speed) {
        this.computeInSitu(date, speed, 1.0);
    }

    /**
     * Draws seriesFit as the plasma frequency met by an object moving outward from offset at
     * constant speed from date. Sample times are date plus 30 s times dT, and the distance at each
     * time is offset + speed * elapsed seconds / sunEarthDist_oR; the density comes from the
     * Leblanc formula or the Mann table, and the frequency is 8.98E3 times its square root.
     */
    private void computeInSitu(final Date date, final double speed, final double offset) {
        // no date, nothing to draw
        if (date == null) {
            // A null date leaves seriesFit as it is rather than clearing it.
            return;
        }

        seriesFit.getData().clear();
        final int nSamples = 120;
        final int sampleRate_sec = 30;
        final double sunEarthDist_oR = 996340.0;

        final double startTimeMS = date.getTime();

        double dT = 0.0;

        final double[] timeMS = new double[nSamples];
        final double[] rMap = new double[nSamples];
        final double[] neMap = new double[nSamples];
        double[] nePlasma = new double[nSamples];

        for (int i = 0; i < rMap.length; i++) {
            // timeMS holds seconds here: the start is divided by 1000, and the chart point
            // multiplies back by 1000 below.
            timeMS[i] = (startTimeMS / 1000.0) + (dT * sampleRate_sec);

            // radial distance reached at this time with the given speed
            rMap[i] = offset + (speed * ((timeMS[i] - (startTimeMS / 1000.0))) / (sunEarthDist_oR));
            // dT follows dT = 0.1 + 1.1 * dT, giving 0, 0.1, 0.21, 0.331 and so on, so the samples
            // fall at 0, 3, 6.3 and 9.93 s and the spacing widens over the 120 samples.
            dT += (0.1 + (0.1 * dT));
        }

        // ============================================================
        // Free Electron Density
        // ============================================================
        if (RadioRadialModel.eDensityModel.LEBLANC.equals(radioModel.getDensityModel())) {

            // Example at r = 1: 3.3E5 + 4.1E6 + 8.0E7 = 8.443E7, whose square root is about 9189,
            // giving a frequency of about 8.25E7.
            for (int i = 0; i < rMap.length; i++) {
                neMap[i] = 3.30E5 * Math.pow(rMap[i], -2.0) + 4.10E6 * Math.pow(rMap[i], -4.0)
                        + 8.00E7 * Math.pow(rMap[i], -6.0);

                // plasma frequency
                nePlasma[i] = 8.98E3 * Math.sqrt(neMap[i]);
            }
        }
        // For Mann, table densities are turned into frequencies first and then interpolated at the
        // sampled distances; a density model other than these two leaves nePlasma all zeros.
        if (RadioRadialModel.eDensityModel.MANN.equals(radioModel.getDensityModel())) {
            nePlasma = RadioBurstAnalysis.interpolate(rMann,
                    Arrays.stream(neMann).map(v -> 8.98E3 * Math.sqrt(v)).toArray(), rMap);
        }

        for (int i = 0; i < rMap.length; i++) {
            // The cast applies to timeMS[i] before the multiplication, so each x is cut to a whole
            // second and then written in ms.
            this.seriesFit.getData().add(new XYChart.Data((long) timeMS[i] * 1000L, nePlasma[i]));
        }
    }

    /**
     * Draws the spectra into an image with one column per spectrum and 256 rows, then redraws the
     * 50-row color scale, and returns with both images cleared when there is no data. Each
     * spectrum fills the columns from its own time to the next spectrum's time, and each frequency
     * channel fills the rows between its log10 edges, colored by colorTable at log10 of the flux.
     */
    private void computeSpectraImg() {
        log.info("computeSpectroImg: Begin");
        this.spectroImg.setImage(null);
        this.spectroColorMapImg.setImage(null);

        if (this.fluxList.getTimedFluxes() == null || this.fluxList.getTimedFluxes().isEmpty()) {
            return;
        }

        // The width is the spectrum count whatever the axis range; times are scaled into this
        // width below.
        final int width = this.fluxList.getTimedFluxes().size();
        final int height = 256;

        // The row range runs from log10 of the first channel's lower edge to log10 of the last
        // channel's upper edge; the y axis gets the same two edges, the first as its upper bound.
        final double minEnergyY = Math
                .log10(this.fluxList.getEnergyList().get(0)[0].floatValue());
        final double maxEnergyY = Math.log10(this.fluxList.getEnergyList()
                .get(this.fluxList.getEnergyList().size() - 1)[1].floatValue());

        yAxis.setUpperBound(this.fluxList.getEnergyList().get(0)[0].floatValue());
        yAxis.setLowerBound(this.fluxList.getEnergyList().get(this.fluxList.getEnergyList().size() - 1)[1].floatValue());

        // Reads the axis bounds as they are now, so resizeXAxis sets them before calling this
        // method.
        final double minTimeX = xAxis.getLowerBound();
        final double maxTimeX = xAxis.getUpperBound();

        if (this.fluxList.getTimedFluxes() == null || this.fluxList.getTimedFluxes().isEmpty()) {
            return;
        }

        final BufferedImage bf = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Spectro spectro;
        Spectro spectroNext;
        int currXPos;
        int nextXPos;
        int yPosTop = 0;
        int yPosBot = 0;
        double start, end;
        Color color = null;
        int i;
        // Dessin des fluxes radio, rangés dans l'ordre en fréquence
        for (i = 0; i < this.fluxList.getTimedFluxes().size(); i++) {

            spectro = this.fluxList.getTimedFluxes().get(i);
            spectroNext = spectro;
            // The last spectrum pairs with itself, so its start and end columns are the same and
            // it paints nothing.
            if (i < this.fluxList.getTimedFluxes().size() - 1) {
                spectroNext = this.fluxList.getTimedFluxes().get(i + 1);
            }

            // A spectrum is skipped unless it and its successor both lie inside the visible time
            // range.
            if (spectro.getEventTime().getTimeInMillis() < minTimeX
                    || spectroNext.getEventTime().getTimeInMillis() > maxTimeX) {
                continue;
            }

            int fluxPos = bf.getHeight() - 1;

            // Example: a range of 0 to 1000 ms, width 400, and a spectrum at 250 ms start at
            // column 100.
            currXPos = (int) RadioRadialComponent.linearInterpol(minTimeX, maxTimeX, spectro
                    .getEventTime().getTimeInMillis(), 0, width);
            nextXPos = (int) RadioRadialComponent.linearInterpol(minTimeX, maxTimeX, spectroNext
                    .getEventTime().getTimeInMillis(), 0, width);

            for (int m = 0; m < spectro.getFlux().size(); m++) {
                // Log scale
                start = Math.log10(this.fluxList.getEnergyList().get(m)[0].floatValue());
                end = Math.log10(this.fluxList.getEnergyList().get(m)[1].floatValue());

                float currVal = spectro.getFlux().get(m);

                // Dans le cas de Wind, les données PSD en partie Radio sont affichées sur le graphique en divisant les valeurs
                if (m >= this.fluxList.getSplitIndexBetweenRad1Rad2()) {
                    try {
                        final double scaleFactor = Double.parseDouble(scaleFactorPSD.getText());
                        if (scaleFactor != 0.0) {
                            currVal = currVal / (float) scaleFactor;
                        }
                    } catch (final NumberFormatException e) {
                        // keep the unscaled value
                    }
                }

                // Row 0 matches minEnergyY. Example: edges 1e3 to 1e5 (log 3 to 5) over 256 rows
                // put a channel starting at 1e4 on row 128.
                yPosTop = (int) RadioRadialComponent.linearInterpol(minEnergyY, maxEnergyY, start,
                        0, height);
                yPosBot = (int) RadioRadialComponent.linearInterpol(minEnergyY, maxEnergyY, end, 0,
                        height);

                // color scale
                final double colorScaleValue = Math.log10(currVal);
                color = this.colorTable.getColor(colorScaleValue);
                // log10 of a zero flux is negative infinity, so zero flux is painted fully
                // transparent instead of with a table color.
                if (currVal == 0) {
                    color = new Color(1, 1, 1, 0);
                }
                for (int k = currXPos; k < nextXPos; k++) {
                    for (int l = yPosTop; l < yPosBot; l++) {
                        bf.setRGB(k, l, color.getRGB());
                    }
                }
                fluxPos--;
            }
        }
        // After the loop i equals the number of spectra, skipped ones included.
        log.info("computeSpectroImg: drew " + (i) + " chunks");
        this.spectroImg.setImage(SwingFXUtils.toFXImage(bf, null));

        // The same bar as buildColorMapImage, 50 rows high, from colorTable's log10 bounds, max at
        // the top and min at the bottom.
        final int width2 = 1;
        final int height2 = 50;
        final double min = this.colorTable.getMin();
        final double max = this.colorTable.getMax();

        final BufferedImage bi = new BufferedImage(width2, height2, BufferedImage.TYPE_INT_ARGB);

        // color from Max (top) to Min (bottom)
        for (int y = 0; y < height2; y++) {
            bi.setRGB(0, y, this.colorTable.getColor(min + (height2 - y - 1) / (double) height2 * (max - min)).getRGB());
        }

        this.spectroColorMapImg.setImage(SwingFXUtils.toFXImage(bi, null));

    }

    /**
     * Clears a half-made zoom selection; it runs after a zoom, a reset and a source change.
     */
    private void resetZoomFields() {
        this.selectedT1 = 0;
        this.isT1Selected = false;
        this.zoomSelection = false;
    }

    /**
     * Tick spacing is one twelfth of the span, and the spectrogram is redrawn for the new range.
     * Example: 0 to 3600000 ms gives a tick every 300000 ms.
     */
    private void resizeXAxis(final double lower, final double upper) {
        this.xAxis.setLowerBound(lower);
        this.xAxis.setUpperBound(upper);
        xAxis.setTickUnit((upper - lower) / 12.0);
        this.computeSpectraImg();
    }

    /**
     * Sets the color axis bounds and redraws; callers set colorTable themselves, so both must
     * describe the same range.
     */
    private void setMinMaxSpectraColor(final double min, final double max) {
        this.spectroColorMapAxis.setLowerBound(min);
        this.spectroColorMapAxis.setUpperBound(max);
        this.computeSpectraImg();
    }

    public RadioRadialModel getRadioModel() {
        return this.radioModel;
    }

    /**
     * Treats every series after the first two as a catalog series and removes them.
     */
    private void clearCatalogSeries() {
        if (this.radioChart.getData().size() > 2) {
            this.radioChart.getData().remove(2, this.radioChart.getData().size());
        }
    }

    /**
     * Appends one series per fit, with the time on x and the elongation field on y, which holds a
     * frequency after convertCatalogFitPoints; a null list still adds an empty series.
     */
    public void addCatalogSeries(List<FitPoint> fitPointList) {
        XYChart.Series<Number, Number> serieTemp = new XYChart.Series<>();

        if (fitPointList != null) {
            for (FitPoint p : fitPointList) {
                serieTemp.getData().add(new XYChart.Data(p.getTime(), p.getElongation()));
            }
        }
        this.radioChart.getData().add(serieTemp);
    }

    private void addClickPoint(FitPoint clickPoint) {
        this.seriesClick.getData()
                .add(new XYChart.Data(clickPoint.getTime(), clickPoint.getElongation()));
        log.debug("New point added : (" + clickPoint.getTime()
                + " " + Formatter.getSdf().format(clickPoint.getTime())
                + "," + clickPoint.getElongation() + ")");

    }

    /**
     * Clears the click points, the model line and both result fields; removing seriesFit and
     * adding it again moves it to the end of the chart data, over the catalog series.
     */
    public void clearFitResults() {
        this.fitSpeedTf.setText( "" );
        this.fitTStartTf.setText( "" );
        this.seriesClick.getData().clear();
        this.seriesFit.getData().clear();
        // fit line is always on top
        this.radioChart.getData().remove(this.seriesFit);
        this.radioChart.getData().add(this.seriesFit);
    }

    /**
     * Clears results and the last fit, enables the items taken by loadMenu and turns on point
     * capture; loadMenu must have run under the CLICK tool so those items exist.
     */
    public void startClickPoints() {
        this.clearFitResults();
        currFitResult = null;
        this.removePointItem.setDisable(false);
        this.savePointsItem.setDisable(false);
        this.fitPointsItem.setDisable(false);
        this.setClickPointsInProgress(true);
    }

    /**
     * @return the clicked points, or null if there is none
     */
    public List<FitPoint> getClickPoints() {
        // Rebuilds FitPoints from the chart data, putting the y value, a frequency, in the
        // elongation field; it returns null rather than an empty list, so callers test for null.
        List<FitPoint> fitPointList = null;
        if (!this.seriesClick.getData().isEmpty()) {
            fitPointList = new ArrayList<>();
            for (Iterator itPoint = this.seriesClick.getData().iterator(); itPoint.hasNext();) {
                final XYChart.Data<Number, Number> elem = (XYChart.Data<Number, Number>) itPoint
                        .next();
                final Number x = elem.getXValue();
                final Number y = elem.getYValue();
                fitPointList.add(new FitPoint(x.longValue(), y.doubleValue()));

            }
        }
        return fitPointList;
    }

    /**
     * Display a interactive window to choose the file to upload
     */
    public boolean updloadClickPoints() {
        // Returns true only when a file was chosen and read; a read failure prints the stack trace
        // and returns false, and loaded points replace the current ones with capture turned on.
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Clicked points to upload");
        fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        fileChooser.getExtensionFilters()
                .addAll(new FileChooser.ExtensionFilter("All files", "*.*"),
                        new FileChooser.ExtensionFilter("TXT", "*.txt"),
                        new FileChooser.ExtensionFilter("ASCII", "*.asc"));
        final File selectedFile = fileChooser.showOpenDialog(RootController.stage);
        if (selectedFile != null) {
            try {
                final List<FitPoint> fitClickPoints = ClickPointsFileHandler
                        .readClickPointsFile(selectedFile);

                this.startClickPoints();
                this.addClickSeries(fitClickPoints);
                return true;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @param points the points replacing the clicked points
     */
    public void addClickSeries(List<FitPoint> points) {
        // A null list keeps the current points; otherwise the series is replaced in list order.
        if (points != null) {
            this.seriesClick.getData().clear();
            for (FitPoint p : points) {
                this.seriesClick.getData().add(new XYChart.Data(p.getTime(), p.getElongation()));
            }
        }
    }

    /**
     * Save the FitPoints displayed in ClickPoints series
     */
    public void saveClickPoints() {
        // getClickPoints returns null when there are no points, so no dialog opens then; a name
        // with no dot gets .txt appended, so "burst" becomes "burst.txt".
        if ( this.getClickPoints() != null ) {
            final FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Choose file name");
            fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("All files", "*.*"),
                    new FileChooser.ExtensionFilter("TXT", "*.txt"),
                    new FileChooser.ExtensionFilter("ASCII", "*.asc"));
            File clickPointsfile = fileChooser.showSaveDialog(RootController.stage);

            if (clickPointsfile != null) {
                if (!clickPointsfile.getName().contains(".")) {
                    clickPointsfile = new File(clickPointsfile.getAbsolutePath() + ".txt");
                }
                ClickPointsFileHandler.writeClickPointsFile(this.getClickPoints(),
                        clickPointsfile);
            }
        }
    }

    public void setClickPointsInProgress(boolean state) {
        // Crosshair cursor while capturing and the default (null) otherwise; the cursor is set on
        // this component.
        this.isClickPointsInProgress = state;

        if (this.isClickPointsInProgress) {
            // set the new cursor
            super.setCursor(Cursor.CROSSHAIR);
        } else {
            // not inProgress (rollback to default )
            super.setCursor(null);
        }
    }

    /**
     * Removes the most recent point and does nothing on an empty series.
     */
    @Override
    public void runRemoveLastPoint() {
        final int lastpointPos = this.seriesClick.getData().size() - 1;
        if (lastpointPos >= 0) {
            this.seriesClick.getData().remove(lastpointPos);
        }
    }

    /**
     * Reads the Mann table from a resource next to this class; the constructor takes column 0 as
     * distance and column 1 as density.
     */
    double[][] getRMannData() throws IOException {
        return RadioBurstAnalysis.loadData(getClass().getResourceAsStream("Mann_et_al_2023_model.txt"));
    }

    /**
     * Lance le fit sur les points cliqués en fonction du modèle de Leblanc
     */
    @Override
    public void runLeblancFitPoints() {

        // Verif if there are at least 3 fit_points
        if ( this.seriesClick.getData().size() <= 2 ) {
            // Three points are the minimum; with two or fewer a warning is shown and no fit runs.
            DialogBox.warn(" You must create at least 3 points to fit. ");
            return;
        }

        // Copie de rMann
            double[] rMannLeblanc = new double[rMann.length];
            // Leblanc densities are evaluated on the Mann distance grid, so both models reach
            // computeFitPoints with the same distances.
            System.arraycopy(rMann, 0, rMannLeblanc, 0, rMann.length);
            double[] tabModelLeblanc = new double[rMannLeblanc.length];

            // Leblanc density at each rMann distance
            for (int i = 0; i < rMannLeblanc.length; i++) {
                    tabModelLeblanc[i] = 3.30E5 * Math.pow( rMannLeblanc[i], -2.0) + 4.10E6 * Math.pow( rMannLeblanc[i], -4.0) + 8.00E7 * Math.pow(rMannLeblanc[i], -6.0);
            }

            radioModel.setDensityModel(RadioRadialModel.eDensityModel.LEBLANC);

            computeFitPoints( rMann, tabModelLeblanc, "Leblanc 1998" );

    }

    @Override
    public void runMannFitPoints() {
        // Verif if there are at least 3 fit_points
        if ( this.seriesClick.getData().size() <= 2 ) {
            DialogBox.warn(" You must create at least 3 points to fit. ");
            return;
        }

            // Records Mann as the model and fits against the loaded table; computeFitPoints copies
            // it before any reordering.
            radioModel.setDensityModel(RadioRadialModel.eDensityModel.MANN);

            computeFitPoints( rMann, neMann, "Mann 2023" );

    }

    /**
     * Fits the clicked points with the given density model.
     * 
     * @param rMannLeblanc radial distances of the model
     * @param tabModelLeblanc densities of the model at these distances
     * @param modelName name of the density model
     */
    public void computeFitPoints( double[] rMannLeblanc, double[] tabModelLeblanc, String modelName ) {
        // Times become seconds after the first point, each frequency f becomes a density (f /
        // 8.98E3)^2, the model is read backwards to give a distance per density, and a 95% linear
        // regression of distance on time gives a slope that becomes a speed. The flips below work
        // on these copies, so the arrays passed in keep their order.
        double[] rMannModel = Arrays.copyOf( rMannLeblanc, rMannLeblanc.length );
        double[] densityModel = Arrays.copyOf( tabModelLeblanc, tabModelLeblanc.length );

        // On arrête la saisie des points et on masque les boutons supprimer point et fit
        this.setClickPointsInProgress(false);

        this.removePointItem.setDisable( true );
        this.fitPointsItem.setDisable( true );

        // Not null here, because both callers require at least three points.
        List<FitPoint> clickPointsList = getClickPoints();

        double[] tt_typeII_minus_t1 = new double[clickPointsList.size()];


        double[] frequency = new double[tt_typeII_minus_t1.length];

        // Récupérons les valeurs des points cliqués
        int index = 0;
        double startX = 0;
        double endX = 0;
        for ( FitPoint typeIIPoint : clickPointsList ) {

            // startX is the first point's time in seconds and endX the last one's, in series
            // order. Example: points at 1000000, 1030000 and 1090000 ms give offsets of 0, 30 and
            // 90 s.
            if ( index == 0 ) {
                startX = typeIIPoint.getTime() / 1000.0;
            } 
            if ( index == clickPointsList.size() - 1 ) {
                endX = typeIIPoint.getTime() / 1000.0;
            }

            tt_typeII_minus_t1[index] = (typeIIPoint.getTime() / 1000.0) - startX;
            frequency[index] = typeIIPoint.getElongation();
            index++;

        } // for typeIIPoint

        // Both arrays are reversed together so each density keeps its distance, with density used
        // as the x values of the interpolation. Example: a frequency of 8.98E6 gives a density of
        // (1000)^2 = 1E6.
        RadioBurstAnalysis.flipArray( densityModel );
        RadioBurstAnalysis.flipArray( rMannModel );

        // radial distance of each clicked point, from its plasma frequency
        final double[] rTypeII = RadioBurstAnalysis.interpolate( densityModel, rMannModel,
                Arrays.stream( frequency ).map( f -> Math.pow( f / 8.98E3, 2 ) ).toArray() );
        
        // Regresses distance against seconds since the first point, so the slope is distance per
        // second and the intercept is the distance at the first point.
        RegressionResult regResult = RadioBurstAnalysis.linearRegression( tt_typeII_minus_t1, rTypeII, 0.95 );

        final double SunEarthDist_oR = 996340;
        // Example: a slope of 0.001 per second gives 0.001 * 996340 = 996.34 in the speed field.
        final double vitesse = regResult.slope * SunEarthDist_oR; // vitesse en km/s
        final double tStart = startX; // time of the first clicked point

        // This text goes only to the debug log; the fields and the parameter pane below show the
        // results.
        String txt = "";
        txt += (String.format("Slope (b1): %.4f%n", regResult.slope));
  		txt += (String.format("Intercept (b0): %.4f%n", regResult.intercept));
		txt += (String.format("Standard Error: %.4f%n", regResult.se ));
		txt += (String.format("Standard Error of Slope: %.4f%n", regResult.seSlope));
		txt += (String.format("Standard Error of Intercept: %.4f%n", regResult.seIntercept));

		txt += String.format("95%% CI for Slope: [%.4f, %.4f]%n", regResult.ciSlopeLower,  regResult.ciSlopeUpper);
		txt += String.format("95%% CI for Intercept: [%.4f, %.4f]%n", regResult.ciInterceptLower, regResult.ciInterceptUpper);

        txt += String.format("95%% CI for Intercept: [%.4f, %.4f]%n", regResult.ciInterceptLower, regResult.ciInterceptUpper);
        txt += String.format("T_start: %.6f [units of tt_typeII_minus_t1]%n", tStart);

		txt += String.format("En  grandeurs physiques --------------------------------------%n");
  		txt += String.format("Velocity : %.2f km/s%n", vitesse );
		txt += String.format("Standard Error of velocity : %.4f%n", regResult.seSlope * SunEarthDist_oR );
		txt += String.format("95%% CI for velocity : [%.4f, %.4f]%n", regResult.ciSlopeLower * SunEarthDist_oR, regResult.ciSlopeUpper * SunEarthDist_oR);


        log.debug(txt);

        // tStart is in seconds, so it is turned back into ms before formatting.
        this.fitSpeedTf.setText( String.format("%.2f km/s", vitesse));
        this.fitTStartTf.setText( Formatter.getSdf().format( tStart * 1000.0 ));

        List<FitPoint> clickFitPointList = new ArrayList<>();
        int idx = 0;
        // Each click keeps its time but carries its fitted distance in place of its frequency.
        for ( FitPoint pt : clickPointsList ) {
            clickFitPointList.add( new FitPoint( pt.getTime(), rTypeII[idx++] ));
        }

        List<FitPoint> defaultFitPointList = new ArrayList<>();
        // Two-point fit line from the first to the last click time, using intercept + slope *
        // elapsed seconds.
        defaultFitPointList.add( new FitPoint( (long) ( 1000.0 * ( tStart ) ), regResult.intercept));
        defaultFitPointList.add( new FitPoint( (long) ( 1000.0 * ( endX ) ), regResult.slope * ( endX - tStart) + regResult.intercept));

        this.fitParameterComponent.setFitParam( this.source.get(),
                modelName,
                new Date( (long) ( 1000.0 * ( tStart ) ) ),
                defaultFitPointList, clickFitPointList, vitesse, regResult.seSlope * SunEarthDist_oR, new double[]{regResult.ciSlopeLower * SunEarthDist_oR, regResult.ciSlopeUpper * SunEarthDist_oR});

        // Redraws the model line from the first click's time at the fitted speed, starting from
        // the first point's distance instead of 1.0.
        this.computeInSitu( new Date( (long) ( 1000.0 * ( tStart ) ) ) , vitesse, rTypeII[0] );
        // The true-then-false pulse fires the change listeners twice per fit and leaves the
        // property false.
        this.hasRadioClickFitChanged.set( true );
        this.hasRadioClickFitChanged.set( false );
    }

    /**
     * @return the hasRadioClickFitChanged
     */
    public BooleanProperty getHasRadioClickFitChanged() {
        return this.hasRadioClickFitChanged;
    }

    /**
     * @param hasRadioClickFitChanged the hasRadioClickFitChanged to set
     */
    public void setHasRadioClickFitChanged(BooleanProperty hasRadioClickFitChanged) {
        // Replacing the property leaves behind listeners attached to the old one.
        this.hasRadioClickFitChanged = hasRadioClickFitChanged;
    }

    @Override
    public void runClickPoints() {
        this.startClickPoints();
        this.fitParameterComponent.reset();
    }

    @Override
    public void runClickPointsFile() {
        // Same steps as updloadClickPoints, but a read failure also opens an error dialog and
        // nothing is returned.
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Clicked points to upload");
        fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        fileChooser.getExtensionFilters()
                .addAll(new FileChooser.ExtensionFilter("All files", "*.*"),
                        new FileChooser.ExtensionFilter("TXT", "*.txt"),
                        new FileChooser.ExtensionFilter("ASCII", "*.asc"));
        final File selectedFile = fileChooser.showOpenDialog(RootController.stage);
        if (selectedFile != null) {
            try {
                final List<FitPoint> fitClickPoints = ClickPointsFileHandler
                        .readClickPointsFile(selectedFile);

                this.startClickPoints();
                this.addClickSeries(fitClickPoints);
            } catch (final Exception e) {
                e.printStackTrace();
                DialogBox.error("Clicked points file could not be read !");
            }
        }
    }

    @Override
    public void runSavePoints() {
        // Same behavior as saveClickPoints.
        if ( this.getClickPoints() != null ) {
            final FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Choose file name");
            fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("All files", "*.*"),
                    new FileChooser.ExtensionFilter("TXT", "*.txt"),
                    new FileChooser.ExtensionFilter("ASCII", "*.asc"));
            File clickPointsfile = fileChooser.showSaveDialog(RootController.stage);

            if (clickPointsfile != null) {
                if (!clickPointsfile.getName().contains(".")) {
                    clickPointsfile = new File(clickPointsfile.getAbsolutePath() + ".txt");
                }
                ClickPointsFileHandler.writeClickPointsFile(this.getClickPoints(),
                        clickPointsfile);
            }
        }
    }

    /**
     * Starts a background fetch and disables the pane with a wait cursor until it ends. The state
     * listener runs on the FX thread, ignores a task that is no longer fluxTask, takes the result
     * only if it is a SpectroWrapper (a call with data already held returns true), and then sets a
     * per-source color range, which redraws through setMinMaxSpectraColor.
     */
    private void getRadioData() {
        final Task<Object> lGetFlux = this.getData();
        this.fluxTask = lGetFlux;
        lGetFlux.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable,
                    Worker.State oldValue, Worker.State newValue) {
                if (lGetFlux != RadioRadialComponent.this.fluxTask) {
                    return;
                }
                if (newValue == Worker.State.SUCCEEDED) {
                    if (lGetFlux.getValue() instanceof SpectroWrapper) {
                        RadioRadialComponent.this.fluxList = (SpectroWrapper) lGetFlux.getValue();
                    }
                    // full data was loaded
                    // fin de traitement
                    if (RadioRadialComponent.this.fluxList.getEnergyList().isEmpty()) {
                        log.info("Got empty radio spectro = "
                                + RadioRadialComponent.this.fluxList.getTimedFluxes().size());
                    } else {
                        log.info("Got new radio spectro data: "
                                + RadioRadialComponent.this.fluxList.getEnergyList().size());
                        // WIND uses a color range of 1E-16 to 1E-14 and other sources 100 to 1E6;
                        // colorTable gets log10 of the bounds while the axis gets the raw values.
                        if ("WIND".equals(RadioRadialComponent.this.source.getValue())) {
                            RadioRadialComponent.this.colorTable = new UcarColorTable(
                                    Math.log10(1E-16), Math.log10(1E-14),
                                    UcarColorTableType.MPL_rainbow);
                            RadioRadialComponent.this.setMinMaxSpectraColor(1E-16, 1E-14);
                            RadioRadialComponent.this.spectroColorMapAxis
                                    .setLabel("Power spectral density ( V^2/Hz )");
                        } else {
                            RadioRadialComponent.this.colorTable = new UcarColorTable(
                                    Math.log10(100.), Math.log10(1.E6), UcarColorTableType.MPL_rainbow);
                            RadioRadialComponent.this.setMinMaxSpectraColor(100., 1.E6);
                            RadioRadialComponent.this.spectroColorMapAxis
                                    .setLabel("Power spectral density ( SFU )");
                        }
                    }
                    RadioRadialComponent.this.endCursor();
                } else if ((newValue == Worker.State.FAILED) || (newValue == Worker.State.CANCELLED)) {
                    // problem while data loading
                    RadioRadialComponent.this.endCursor(true);
                    log.info("get flux failed - " + lGetFlux.getException().getMessage());
                    lGetFlux.getException().printStackTrace();
                }
            }
        });
        // The listener is attached before the thread starts, so no state change is missed.
        new Thread(lGetFlux).start();
        this.waitCursor();
    }

    private Task<Object> getData() {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                // Fetches only when no spectra are held; otherwise it returns true and the
                // listener keeps the current fluxList.
                if (RadioRadialComponent.this.fluxList.getTimedFluxes().isEmpty()) {
                    log.debug("Call fetchSpectro web service for start " + RadioRadialComponent.this.source);
                    // Runs on the worker thread and returns the fetched list. It becomes fluxList
                    // on the FX thread once the task succeeds, and only for the latest fetch.
                    final SpectroWrapper fetched = ServiceFactory.getSpectroService().fetchRadioSpectro(RadioRadialComponent.this.radioModel.getStartDate(),
                            RadioRadialComponent.this.radioModel.getEndDate(), RadioRadialComponent.this.source.getValue());
                    log.debug("Call fetchSpectro web service returned");
                    return fetched;
                }
                return true;
            }
        };
    }

    /**
     * Converts the elongations of the catalog fits into plasma frequencies with the current density model.
     * 
     * @param fitList the catalog fits
     * @param eDensityModel the density model
     * @return the converted fits
     */
     public List<Fit> convertCatalogFitPoints(List<Fit> fitList, RadioRadialModel.eDensityModel eDensityModel) {
         // For each fit point it sets the observer's in-situ position and turns the elongation
         // into a distance 1 + r_2 * tan(elo) / (sin(beta) + cos(beta) * tan(elo)) / 996340, then
         // into a plasma frequency with radioModel's density model. Example: beta 90 and
         // elongation 45 degrees give 1 + r_2 / 996340.
         final double SunEarthDist_oR = 996340;
         List<Fit> catalogedFitList = new ArrayList<>();
         FitPoint fitPoint;
         for(Fit fit : fitList) {
         	// Runs once per fit, before the observer distance is read for its points.
         	jMapCompute.getJMapPosition().setPositionObsInSitu();
         	Fit catFit = new Fit();
         	List<FitPoint> catFitPointList = new ArrayList<>();
         	for( FitPoint obsFitPoint : fit.getFitPoints() ) {
         	    final double r_2 = jMapCompute.getJMapPosition().getObsInSitu().getPosition().length();
         	    final double betaStart_rad = Math.toRadians( fit.getBeta() );
         	    final double elo_rad_1 = Math.toRadians( obsFitPoint.getElongation() );
         	    final double r_2oRs = 1 + r_2 * Math.tan( elo_rad_1 ) / (Math.sin( betaStart_rad ) + Math.cos( betaStart_rad ) * Math.tan( elo_rad_1 ) ) / SunEarthDist_oR;
         	    double freqPlasma = 0;

         	    if ( RadioRadialModel.eDensityModel.LEBLANC.equals(radioModel.getDensityModel())) {
         		final double ne2 = 3.3E5 * Math.pow( r_2oRs, -2 ) + 4.1E6 * Math.pow( r_2oRs, -4 ) + 8E7 * Math.pow( r_2oRs, -6 ) ;
         		freqPlasma = 8.98E3 * Math.sqrt(ne2);
         	    }
         	    if ( RadioRadialModel.eDensityModel.MANN.equals(radioModel.getDensityModel())) {
         		freqPlasma = 8.98E3 * Math.sqrt( RadioBurstAnalysis.interpolate( rMann, neMann, r_2oRs ) );
         	    }
         	    fitPoint = new FitPoint();
         	    fitPoint.setTime( obsFitPoint.getTime() );
         	    fitPoint.setElongation( freqPlasma );
         	    catFitPointList.add( fitPoint );
         	}
         	catFit.setFitPoints(catFitPointList);
         	catalogedFitList.add(catFit);
         }
            // The returned fits carry only their points, with frequency in the elongation field;
            // other Fit fields keep their defaults.
            return  catalogedFitList;
        }

    /**
     * Fetches and computes the catalog on a worker thread under the application-wide wait cursor;
     * on success the fits are converted with the current density model and replace all catalog
     * series, and failure or cancellation shows an error dialog.
     */
    public void getCatalogData() {
        final Task<Object> computeCatalogWorker = this.computeCatalogWorker();
        computeCatalogWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable,
                    Worker.State oldValue, Worker.State newValue) {
                if (newValue == Worker.State.SUCCEEDED) {
                    // full data was loaded
                    // fin de traitement
                    if (RadioRadialComponent.this.jMapCompute.getFitCatalog() != null) {
                        final List<Fit> fitList = RadioRadialComponent.this.convertCatalogFitPoints(RadioRadialComponent.this.jMapCompute.getFitCatalog(), RadioRadialComponent.this.radioModel.getDensityModel());
                        RadioRadialComponent.this.clearCatalogSeries();
                        for (final Fit fit : fitList) {
                            log.debug("Add fit serie of {} points", fit.getFitPoints());
                            RadioRadialComponent.this.addCatalogSeries(fit.getFitPoints());
                        }
                    }
                    RootController.endCursor();
                } else if ((newValue == Worker.State.FAILED) || (newValue == Worker.State.CANCELLED)) {
                    // problem while data loading
                    log.info( "Compute Catalog failed - " + computeCatalogWorker.getException().getMessage());
                    DialogBox.error("Compute Catalog has failed  !");
                    RootController.endCursor();
                }
            }
        });
        new Thread(computeCatalogWorker).start();
        RootController.waitCursor();
    }


    /**
     * Sets the observer from source before the fetch; computeFits stores its result in
     * jMapCompute, and the success handler reads it through getFitCatalog.
     */
    private Task<Object> computeCatalogWorker() {
        return new Task<Object>() {
            @Override
            protected Object call() {
                log.info("Fetch fits CME catalog for " + RadioRadialComponent.this.radioModel.getStartDate() + " "
                        + RadioRadialComponent.this.radioModel.getEndDate() + " " + RadioRadialComponent.this.jMapCompute.isLinkcatMode() + " "
                        + RadioRadialComponent.this.jMapCompute.getCmeType() + " " + RadioRadialComponent.this.source.getValue());
                RadioRadialComponent.this.jMapCompute.getJMapPosition().setObserverInSitu(RadioRadialComponent.this.source.getValue());
                final FitCatalog fitsCatalog = ServiceFactory.getFitService().fetchFitsCME(RadioRadialComponent.this.radioModel.getStartDate(),
                        RadioRadialComponent.this.radioModel.getEndDate(), RadioRadialComponent.this.jMapCompute.isLinkcatMode(), RadioRadialComponent.this.jMapCompute.getCmeType(), RadioRadialComponent.this.source.getValue());
                RadioRadialComponent.this.jMapCompute.computeFits(fitsCatalog.getFits());

                System.out.println("--- computeCatalogWorker()  Fetch fits CME catalog for " + RadioRadialComponent.this.radioModel.getStartDate() + " " + RadioRadialComponent.this.radioModel.getEndDate() + " "
                        + RadioRadialComponent.this.jMapCompute.isLinkcatMode() + " " + RadioRadialComponent.this.jMapCompute.getCmeType() + " " + RadioRadialComponent.this.source.getValue() + " - Compute J-Map Catalog successful ended.");

                return true;
            }
        };
    }

    public void setFitParameterComponent(RadioFitParameterComponent fitParameterPane) {
        this.fitParameterComponent = fitParameterPane;
    }

    /**
     * Blocks plot interaction while a fetch runs; endCursor undoes it.
     */
    private void waitCursor() {
        this.pane.setDisable(true);
        this.root.setCursor(Cursor.WAIT);
    }

    private void endCursor() {
        this.endCursor(false);
    }

    /**
     * When disabled is true the pane stays blocked after the cursor is restored.
     */
    private void endCursor(boolean disabled) {
        this.pane.setDisable(disabled);
        this.root.setCursor(null);
    }



    public BooleanProperty getHasChanged() {
        return hasChanged;
    }

    public void setHasChanged(BooleanProperty hasChanged) {
        this.hasChanged = hasChanged;
    }

    /**
     * Draws the J-Map click fit as plasma frequencies (Mann model) and shows its speed and start time.
     */
    public void updateFromJMapClickFit(JMapCompute _jMapCompute) {
        // Uses the same elongation-to-distance geometry as convertCatalogFitPoints but always the
        // Mann table; seriesFit is cleared and moved to the top even when there are no points, so
        // an empty fit still erases the previous line.
        List<FitPoint> clickPointResultList = _jMapCompute.getFitPoints();

        _jMapCompute.getJMapPosition().getObsInSitu().getRadius().doubleValue();


        final double beta = _jMapCompute.getBetaStart();


        this.seriesFit.getData().clear();

        this.radioChart.getData().remove(this.seriesFit);
        this.radioChart.getData().add(this.seriesFit);

        if((clickPointResultList == null) || (clickPointResultList.isEmpty())){
            log.warn("updateFromJMapClickFit: No FitPoint J-Map available");
            return;
        }

        final double SunEarthDist_oR = 996340;

        _jMapCompute.getJMapPosition().setPositionObsInSitu();
        double r_t_dbl_Mann, neDen_edMhz_dbl_Mann, rSolar;

        for (FitPoint pt : clickPointResultList) {

            r_t_dbl_Mann = _jMapCompute.getJMapPosition().getObsInSitu().getPosition().length();
            // Example: beta 90 and elongation 45 degrees make rSolar equal the observer distance,
            // and the Mann table is read at 1 + rSolar / 996340.
            rSolar =   r_t_dbl_Mann * Math.tan( Math.toRadians(pt.getElongation()) ) / ( Math.sin( Math.toRadians(beta) ) + Math.cos( Math.toRadians(beta) ) * Math.tan( Math.toRadians(pt.getElongation()) ) );

            neDen_edMhz_dbl_Mann = 8.98E3 * Math.sqrt( RadioBurstAnalysis.interpolate( rMann, neMann, 1.0 + rSolar / SunEarthDist_oR ) );
            this.seriesFit.getData().add( new XYChart.Data(pt.getTime(), neDen_edMhz_dbl_Mann) );
        }

        // Speed and start time come from the J-Map computation, not from a regression here.
        this.fitSpeedTf.setText( String.format("%.2f km/s", _jMapCompute.getSpeedSolarWind()));
        this.fitTStartTf.setText( Formatter.getSdf().format( _jMapCompute.getJMapPosition().getStartTime() ));
    }
}
