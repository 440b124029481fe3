/*
 * Shows a fit result in one of two modes: as images fetched from the fit service, or as charts
 * drawn locally from fit points and an error matrix. Both public setFitParam overloads lead to the
 * private one. It first runs clearFitParam, then fills the four text fields and branches on
 * whether a start time was given. The thePlot and colorScale canvases are built lazily by
 * drawFitError and dropped by clearFitParam. Their grid adds and removes are queued with
 * Platform.runLater, so they reach the grid in call order.
 */
package fr.meldator.irap.pt.client.controller.tools.fitParameter;

import fr.meldator.irap.fit.Fit;
import fr.meldator.irap.fit.FitImages;
import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.tools.jmap.JMapCorotationComponent;
import fr.meldator.irap.pt.client.controller.tools.jmap.JMapRadialComponent;
import fr.meldator.irap.pt.client.services.ServiceFactory;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FitParameterComponent extends VBox implements ICustomComponent {
    private static final Logger log = LoggerFactory.getLogger(FitParameterComponent.class);

    @FXML
    protected VBox vBoxViewFitParam;
    @FXML
    protected TextField vleField;
    @FXML
    protected TextField betaField;
    @FXML
    protected TextField deltaVField;
    @FXML
    protected TextField deltaBetaField;
    @FXML
    protected GridPane gridBestFit;
    @FXML
    private LineChart<Number, Number> lineChartBestFit;
    /**
     * Added first to the best-fit chart, so it is data index 0; clearFitParam relies on that
     * index.
     */
    private XYChart.Series<Number, Number> fitPointsPlot = new XYChart.Series<>();
    /**
     * Added second, so it is data index 1 of the best-fit chart.
     */
    private XYChart.Series<Number, Number> clickPointsPlot = new XYChart.Series<>();
    @FXML
    protected GridPane gridError;
    @FXML
    protected LineChart<Number, Number> errorLineChart;
    /**
     * Null when no error contour is drawn; isEmpty and clearFitParam test it.
     */
    ContourPlot thePlot;

    private String catalog;
    private String observer;
    private List<FitPoint> fitPoints;
    private List<FitPoint> clickPoints;
    /**
     * Replaced by drawFitError with a row-flipped copy, so after drawing it no longer holds the
     * caller's array.
     */
    private double[][] fitError;
    Canvas colorScale;
    @FXML
    LineChart<Number, Number> colorScaleChart;
    @FXML
    protected ImageView imageViewFitPlot;
    @FXML
    protected ImageView imageViewErrorPlot;

    private Date startTime;
    /**
     * Divides the time span into ticks: a span of 8000 gives a tick unit of 2000, so about four
     * intervals.
     */
    static private int TICK_RATIO = 4;

    public FitParameterComponent() {
        CustomComponent.initCustomComponent(this);
        // Formats x-axis tick labels as times through the shared Formatter rather than as raw
        // numbers.
        NumberAxis.DefaultFormatter formatter = new NumberAxis.DefaultFormatter((NumberAxis)lineChartBestFit.getXAxis()) {
            @Override
            public String toString(Number n) {
                return Formatter.getTdf().format(n);
            }
        };
        lineChartBestFit.getData().add(fitPointsPlot);
        lineChartBestFit.getData().add(clickPointsPlot);
        lineChartBestFit.getStylesheets().add(getClass().getResource("FitParameterComponent.css").toString());
        ((NumberAxis)lineChartBestFit.getXAxis()).setTickLabelFormatter(formatter);
        GridPane.setHalignment(imageViewFitPlot, HPos.CENTER);
        GridPane.setHalignment(imageViewErrorPlot, HPos.CENTER);
    }


    public void setJMapRadialComponent(JMapRadialComponent jmapRadialComponent) {
        // The catalog set here makes useCalculatedValues fetch CME images; this component also
        // registers itself with the radial view.
        catalog = "CME";
        jmapRadialComponent.setFitParameterComponent(this);
    }

    public void setJMapCorotationComponent(JMapCorotationComponent jMapCorotationComponent) {
        // The CIR catalog selects fetchImagesCIR; this component also registers itself with the
        // corotation view.
        catalog = "CIR";
        jMapCorotationComponent.setFitParameterComponent(this);
    }

    public Node getView() {
        return this;
    }

    /**
     * Returns false when a fit image is shown or a contour plot exists; an error image on its own
     * does not count.
     */
    public boolean isEmpty() {
        if (imageViewFitPlot != null && imageViewFitPlot.getImage() != null) {
            return false;
        }
        if (thePlot != null) {
            return false;
        }

        return true;
    }

    public void setFitParam(String observer, Fit fit) {
        // Passes the fit's sun time as the start time, so a non-null time selects the image
        // branch, and the point lists and matrix stay null.
        setFitParam(observer, fit.getSunTime().getTime(), fit.getBeta(), fit.getSpeed(), fit.getBetaError(), fit.getSpeedError(), null, null, null);
    }

    public void setFitParam(Double beta, Double vle, List<FitPoint> fitPoints, List<FitPoint> clickPoints, double[][] fitError) {
        // With a null start time the chart branch runs, so fitPoints and clickPoints must be
        // non-null and fitPoints non-empty, or drawBestFitGraph throws.
        setFitParam(null, null, beta, vle, null, null, fitPoints, clickPoints, fitError);
    }

    private void setFitParam(String observer, Date startTime, Double beta, Double vle, Double deltaBeta, Double deltaV, List<FitPoint> fitPoints, List<FitPoint> clickPoints, double[][] fitError) {
        // Clears first, so the old series data, canvases and images are gone before the new values
        // are applied.
        clearFitParam();
        this.observer = observer;
        this.startTime = startTime;
        this.fitPoints = fitPoints;
        this.clickPoints = clickPoints;
        this.fitError = fitError;
        betaField.setText(Formatter.toDecimal1D(beta));
        vleField.setText(Formatter.toDecimal1D(vle));
        deltaBetaField.setText(Formatter.toDecimal1D(deltaBeta));
        deltaVField.setText(Formatter.toDecimal1D(deltaV));
        // A start time means precomputed images are shown and the live charts are hidden;
        // otherwise the charts are drawn and shown.
        if (startTime != null) {
            useCalculatedValues();
            lineChartBestFit.setVisible(false);
            errorLineChart.setVisible(false);
            colorScaleChart.setVisible(false);
        } else {
            drawBestFitGraph();
            drawFitError();
            lineChartBestFit.setVisible(true);
            colorScaleChart.setVisible(true);
            errorLineChart.setVisible(true);
        }
    }

    /**
     * Unlike clearFitParam, this also empties the text fields and shows the charts again.
     */
    public void reset() {
        clearFitParam();
        betaField.setText(null);
        vleField.setText(null);
        deltaBetaField.setText(null);
        deltaVField.setText(null);
        lineChartBestFit.setVisible(true);
        colorScaleChart.setVisible(true);
        errorLineChart.setVisible(true);
    }

    private void drawBestFitGraph() {
        for (int i = 0; i < fitPoints.size(); i++) {
            fitPointsPlot.getData().add(new XYChart.Data<>(fitPoints.get(i).getTime(), fitPoints.get(i).getElongation()));
        }

        // Widens the x range on both ends. A first time of 5000 and a last of 13000 give bounds
        // 4000 to 14000 and a tick unit of 2000.
        long padding = 1000L;
        FitPoint firstPoint = fitPoints.get(0);
        FitPoint lastPoint = fitPoints.get(fitPoints.size() - 1);
        ((NumberAxis)lineChartBestFit.getXAxis()).setLowerBound(firstPoint.getTime() - padding);
        ((NumberAxis)lineChartBestFit.getXAxis()).setUpperBound(lastPoint.getTime() + padding);
        ((NumberAxis)lineChartBestFit.getXAxis()).setTickUnit((lastPoint.getTime() - firstPoint.getTime()) / TICK_RATIO);

        for (int i = 0; i < clickPoints.size(); i++) {
            clickPointsPlot.getData().add(new XYChart.Data<>(clickPoints.get(i).getTime(), clickPoints.get(i).getElongation()));
        }
    }

    /**
     * With higherQuality, each dimension is halved per pass while it is above its target and
     * clamped at it, until both match. For example, 1080x800 to 270x200 goes through 540x400 and
     * then 270x200. Without higherQuality, one pass draws straight at the target size.
     */
    public BufferedImage getScaledInstance(BufferedImage img,int targetWidth, int targetHeight,Object hint, boolean higherQuality)
    {
        // Opaque sources use RGB; any other source uses ARGB, so the scaled image keeps its alpha.
        int type = (img.getTransparency() == Transparency.OPAQUE) ?
                BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage ret = img;
        int w, h;
        if (higherQuality) {
            // Use multi-step technique: start with original size, then
            // scale down in multiple passes with drawImage()
            // until the target size is reached
            w = img.getWidth();
            h = img.getHeight();
        } else {
            w = targetWidth;
            h = targetHeight;
        }

        do {
            if (higherQuality && w > targetWidth) {
                w /= 2;
                if (w < targetWidth) {
                    w = targetWidth;
                }
            }
            if (higherQuality && h > targetHeight) {
                h /= 2;
                if (h < targetHeight) {
                    h = targetHeight;
                }
            }

            // Each pass redraws the previous result into a new image of the current size with the
            // given interpolation hint.
            BufferedImage tmp = new BufferedImage(w, h, type);
            Graphics2D g2 = tmp.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            g2.drawImage(ret, 0, 0, w, h, null);
            g2.dispose();
            ret = tmp;
        } while (w != targetWidth || h != targetHeight);

        return ret;
    }

    public void drawFitError() {
        try {
            // Copies into a fixed 180 by 2800 grid with row order reversed: with 3 rows, row 0
            // lands in row 2. Rows and columns past the input stay zero.
            double fitErrorT[][] = new double[180][2800];
            for (int i = 0; i < fitError.length; i++) {
                for (int j = 0; j < fitError[i].length; j++) {
                    fitErrorT[fitError.length - 1 - i][j] = fitError[i][j];
                }
            }
            fitError = fitErrorT;

            // The canvases are sized from the error chart's current axis sizes and built only when
            // none exist.
            if (thePlot == null) {
                thePlot = new ContourPlot(errorLineChart.getXAxis().widthProperty().getValue().intValue(), errorLineChart.getYAxis().heightProperty().getValue().intValue());
                // Offsets the canvas past the y axis and up by the axis height, so it sits over
                // the chart's plot area.
                thePlot.setTranslateX(errorLineChart.getYAxis().getLayoutX() + errorLineChart.getYAxis().getWidth());
                thePlot.setTranslateY(errorLineChart.getXAxis().getLayoutY() + errorLineChart.getPadding().getTop() - (errorLineChart.getYAxis().getHeight()));
                colorScale = new Canvas(colorScaleChart.getXAxis().getWidth(), colorScaleChart.getYAxis().getHeight());
                colorScale.setTranslateX(colorScaleChart.getXAxis().getLayoutX());
                colorScale.setTranslateY(colorScaleChart.getXAxis().getLayoutY() + colorScaleChart.getPadding().getTop() - (colorScaleChart.getYAxis().getHeight()));

                GraphicsContext gc = colorScale.getGraphicsContext2D();
                // Paints 51 bands, i from 0 to 250 in steps of 5, with hue 250 minus i. Hue 250
                // sits at the bottom and hue 0 at the top, since y is height minus height times i
                // over 250.
                for (int i = 0; i < 251; i += 5) {
                    gc.setFill(Color.hsb(250 - i, 1f, 1f));
                    gc.fillRect(0, colorScale.getHeight() - (colorScale.getHeight() * i / 250), colorScale.getWidth(), 5);
                }

                // Adding the nodes to the grid is left to the FX thread. It may run after the
                // paint below, so it adds the canvases built here.
                final Canvas newPlot = thePlot;
                final Canvas newScale = colorScale;
                // Grid changes are queued on the FX thread; clearFitParam queues its removal the
                // same way, so a later remove follows this add.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        GridPane.setColumnIndex(newPlot, 1);
                        GridPane.setRowIndex(newPlot, 1);
                        GridPane.setHalignment(newPlot, HPos.LEFT);
                        GridPane.setValignment(newPlot, VPos.TOP);
                        gridError.getChildren().add(newPlot);
                        GridPane.setColumnIndex(newScale, 2);
                        GridPane.setRowIndex(newScale, 1);
                        GridPane.setHalignment(newScale, HPos.LEFT);
                        GridPane.setValignment(newScale, VPos.TOP);
                        gridError.getChildren().add(newScale);
                    }
                });

                // The matrix is handed over only when the plot is created; a repeat call on an
                // existing plot repaints its current data.
                thePlot.setLogInterpolation(true);
                thePlot.setZ(fitError);
            }

            thePlot.paint();

            // Replaces the error fields filled by setFitParam with the errors the contour plot
            // reports.
            deltaVField.setText("" + thePlot.getSpeedError());
            deltaBetaField.setText("" + thePlot.getBetaError());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void useCalculatedValues() {
        FitImages fitImages;
        // A CME catalog fetches CME images; a CIR or still-unset catalog fetches CIR images.
        if (catalog == "CME") {
            fitImages = ServiceFactory.getFitService().fetchImagesCME(startTime, observer);
        } else {
            fitImages = ServiceFactory.getFitService().fetchImagesCIR(startTime, observer);
        }

        Image imagePlot = fitImages.getImageFitPlot();
        if (imagePlot != null) {
            // The AWT image is cast to BufferedImage, scaled down in several bilinear passes to
            // 270x200, then converted for JavaFX.
            WritableImage wr = SwingFXUtils.toFXImage(getScaledInstance((BufferedImage) imagePlot, 270, 200, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true), null);
            imageViewFitPlot.setImage(wr);
        }

        Image imageErrorPlot = fitImages.getImageFitErrorPlot();
        if (imageErrorPlot != null) {
            // The error plot gets the same treatment at 340x255.
            WritableImage wr = SwingFXUtils.toFXImage(getScaledInstance((BufferedImage) imageErrorPlot, 340, 255, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true), null);
            imageViewErrorPlot.setImage(wr);
        }
    }

    /**
     * Also runs at the start of every setFitParam, so each new fit starts from empty series, no
     * canvases and no images.
     */
    public void clearFitParam() {
        if (lineChartBestFit != null) {
            // Index 0 holds the fit-point series and index 1 the click-point series, in the order
            // the constructor added them.
            lineChartBestFit.getData().get(0).getData().clear();
            lineChartBestFit.getData().get(1).getData().clear();
        }

        if (thePlot != null) {
            try {
                // Wipes the pixels right away, before the queued removal takes the canvases off
                // the grid.
                thePlot.getGraphicsContext2D().clearRect(0, 0, thePlot.getWidth(), thePlot.getHeight());
                colorScale.getGraphicsContext2D().clearRect(0, 0, colorScale.getWidth(), colorScale.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The old canvases are taken off the grid on the FX thread, after any pending add.
            final Canvas oldPlot = thePlot;
            final Canvas oldScale = colorScale;
            // The removal runs after any add still pending from drawFitError, so the canvases are
            // not added back after being removed.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    gridError.getChildren().removeAll(oldPlot, oldScale);
                }
            });
            // Nulling these makes the next drawFitError build fresh canvases and makes isEmpty
            // stop counting the old plot.
            thePlot = null;
            colorScale = null;
        }

        imageViewFitPlot.setImage(null);
        imageViewErrorPlot.setImage(null);
        fitPoints = null;
        clickPoints = null;
        fitError = null;
    }
}
