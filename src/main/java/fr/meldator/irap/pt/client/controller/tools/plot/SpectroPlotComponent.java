/*
 * Shows particle flux data for one source, particle type and date window in three modes: a line
 * per energy band over time, a spectrogram image, or an image of 1/beta against time on which the
 * user clicks points and fits a line. The setters for source, particle and start date each replace
 * the fluxList cache with an empty wrapper and call drawAllFlux, whose background Task fetches the
 * data only when the cache is empty. When the Task finishes, its listener redraws the charts, the
 * legend and the menu. All charts share one time axis by binding to xAxis, and resizeXAxis
 * rebuilds the spectrogram image whenever that range changes. Mouse filters on the pane turn pixel
 * positions into time and axis values for the crosshair readout, two-click zoom and fit points,
 * and the context menu is rebuilt after a separate background fetch of catalogue date ranges.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.constant.TOOLTIP;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.tools.color.IColorTable;
import fr.meldator.irap.pt.client.controller.tools.color.UcarColorTable;
import fr.meldator.irap.pt.client.controller.tools.color.UcarColorTableType;
import fr.meldator.irap.pt.client.controller.tools.common.MapLegend;
import fr.meldator.irap.pt.client.controller.tools.jmap.ClickPointsFileHandler;
import fr.meldator.irap.pt.client.controller.tools.plot.VPlotModel.Catalog;
import fr.meldator.irap.pt.client.controller.tools.plot.VPlotModel.CatalogType;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.pt.client.services.constant.CONFIG;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spectro.Spectro;
import fr.meldator.irap.spectro.SpectroWrapper;
import fr.meldator.irap.tool.sep.Sep.Particle;
import fr.meldator.irap.vplot.DateRange;
import fr.meldator.irap.vplot.DateRangeWrapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.stage.FileChooser;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpectroPlotComponent extends GridPane implements ICustomComponent, ISpectroPlotMenu {
	private static final Logger log = LoggerFactory.getLogger(SpectroPlotComponent.class);
	/**
	 * Used with AU in runFitPoints: a fitted slope in seconds times C_MS gives a path length in
	 * metres, and dividing by AU gives astronomical units.
	 */
	private static final double C_MS = 299792458; // m/s
	private static final double AU = 149597870700.0; // m = 1Au
	private SpectroPlotModel spectroPlotModel = new SpectroPlotModel();
	/**
	 * Menu clicks on a catalogue range set this to true and then back to false, so a listener sees
	 * a false-to-true change on every click.
	 */
	private BooleanProperty hasChanged = new SimpleBooleanProperty();
	private ObjectProperty<Date> startDate;
	private SpaceElement startElement;
	private Particle particle = Particle.proton;

	/**
	 * Band i gets colour i modulo 16 in both the legend and the series order, so band 17 gets RED
	 * again.
	 */
	private List<Color> colorSeries = Arrays.asList(Color.BLUE, Color.RED, Color.VIOLET,
				Color.YELLOW,  Color.PINK, Color.ORANGE, Color.GREEN, Color.GRAY, Color.BLACK,
				Color.CYAN, Color.CHOCOLATE, Color.BEIGE, Color.BLUEVIOLET, Color.DARKORANGE, Color.FUCHSIA, Color.GOLD);

	/**
	 * Cache of the fetched spectra, shared by every drawing method. Setters swap in a new, empty
	 * wrapper to force a fetch. getFlux replaces it from a worker thread.
	 */
	private SpectroWrapper fluxList = new SpectroWrapper();
	/**
	 * Assigned whole by getInsituRangesTask, one wrapper per CME catalog type, in the order
	 * getCatalogTypes returns them.
	 */
	private List<DateRangeWrapper> menuDateRangesWrappers;

	MenuItem savePointsItem;
	MenuItem removePointItem;
	MenuItem fitPointsItem;
	/**
	 * Reused for every click. addClickPoint copies its time and value into a chart Data object, so
	 * later clicks do not change points already added.
	 */
	FitPoint selectedP = new FitPoint();
	boolean isClickPointsInProgress = false;
	/**
	 * Holds {slope, intercept} of the last fit, or null. runShowSpectro shows fitResult only when
	 * it is set.
	 */
	double[] currFitResult = null;

	/**
	 * seriesClick holds the user's points as (time ms, 1/beta). seriesFit holds the fitted line
	 * drawn across the 1/beta axis.
	 */
	XYChart.Series<Number,Number> seriesClick = new XYChart.Series<>();
	XYChart.Series<Number,Number> seriesFit = new XYChart.Series<>();
	private IColorTable colorTable = null;

	@FXML
	protected GridPane root;
	@FXML
	protected BorderPane pane;
	@FXML
	protected Pane nrjPane;
	@FXML
	protected LineChart<Number, Number> spectraChart;
	@FXML
	protected LineChart<Number, Number> vdaChart;
	@FXML
	protected LineChart<Number, Number> nrjChart;
	@FXML
	protected LineChart<Number, Number> nrjDateRangeChart;
	@FXML
	protected ImageView spectraImg;
	@FXML
	protected ScrollPane nrjItems;
	@FXML
	protected TextField legend;
	@FXML
	protected TextField fitResult;
	@FXML
	protected NumberAxis xAxis;
	@FXML
	protected LogarithmicAxis yAxis;
	@FXML
	protected LogarithmicAxis ySpectraAxis;
	@FXML
	protected NumberAxis yVdaAxis;
	@FXML
	protected NumberAxis xVdaAxis;
	@FXML
	protected Pane spectraColorMap;
	@FXML
	protected ImageView spectraColorMapImg;
	@FXML
	protected LogarithmicAxis spectraColorMapAxis;


	protected MapLegend fluxLegend;

	/**
	 * Full time range set by setStartDate, with T1 floored and T2 ceiled. runResetZoom and addPlot
	 * return the axis to it.
	 */
	private Double minX;
	private Double maxX;
	private MapMenu spectroPlotMenu;
	private Line hLine;
	private Line vLine;
	/**
	 * Zoom takes two clicks: runSetZoom sets zoomSelection, the first click stores selectedT1, and
	 * the second click stores selectedT2 and applies the zoom.
	 */
	private boolean zoomSelection = false;
	private boolean isT1Selected = false;
	private long selectedT1;
	private long selectedT2;
	/**
	 * Selects which chart is shown, how mouse Y is converted, how the image is drawn and which
	 * menu items exist.
	 */
	private ESEPPlotTool currTool = ESEPPlotTool.SPECTRA;
	private double fluxLineWidth = 0.5;

	public SpectroPlotComponent() {
		// Runs before anything touches the @FXML fields, which no code in this class assigns.
		CustomComponent.initCustomComponent(this);
		// The shared tick formatter prints the millisecond values on the axis as dates through
		// Formatter.getTdf.
		NumberAxis.DefaultFormatter tickfromatter = new NumberAxis.DefaultFormatter(xAxis) {
			@Override
			public String toString(Number object) {
				return Formatter.getTdf().format(object);
			}
		};
		xAxis.setTickLabelFormatter(tickfromatter);
		// Binding the three charts' x-axes to xAxis means a zoom applied to xAxis moves all of
		// them together.
		bindAxisChart(spectraChart, tickfromatter);
		bindAxisChart(nrjDateRangeChart, tickfromatter);
		bindAxisChart(vdaChart, tickfromatter);

		// Dashed crosshair lines. mouseMove repositions them to follow the cursor inside the plot
		// area.
		hLine = new Line(0, 0, 10, 0);
		hLine.setStrokeWidth(0.7);
		hLine.getStrokeDashArray().addAll(4.0);
		vLine = new Line(0, 0, 10, 0);
		vLine.setStrokeWidth(0.7);
		vLine.getStrokeDashArray().addAll(4.0);
		pane.getChildren().add(hLine);
		pane.getChildren().add(vLine);
		nrjChart.getStylesheets().add(this.getClass().getResource("SpectroPlotComponent.css").toString());
		nrjChart.setLegendVisible(false);
		vdaChart.getStylesheets().add(this.getClass().getResource("SpectroFitChart.css").toString());
		nrjDateRangeChart.getStylesheets().add(this.getClass().getResource("VPlotCatalog.css").toString());

		seriesClick.setName("ClickPoints");
		seriesFit.setName("FitLine");
		// The click and fit series are added once here. Later code only clears or refills their
		// data, so the chart keeps the same two series.
		vdaChart.getData().add(seriesClick);
		vdaChart.getData().add(seriesFit);

		loadMenu();

		// Event filters run before child nodes see the event, so clicks and moves over the charts
		// inside the pane still reach these handlers.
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
			String tips = "Right click on SEP plot to:\n- show spectrogram/fluxes\n";
			Tooltip.install(pane, new Tooltip(tips));
		}
	}

	/**
	 * The x bounds and tick unit become bound to xAxis. Calling set on a bound JavaFX property
	 * throws, so only xAxis may be resized directly.
	 */
	private void bindAxisChart(XYChart<Number, Number> xyChart, NumberAxis.DefaultFormatter tickfromatter) {
		NumberAxis horizontalAxis = (NumberAxis) xyChart.getXAxis();
		horizontalAxis.setTickLabelFormatter(tickfromatter);
		horizontalAxis.lowerBoundProperty().bind(this.xAxis.lowerBoundProperty());
		horizontalAxis.upperBoundProperty().bind(this.xAxis.upperBoundProperty());
		horizontalAxis.tickUnitProperty().bind(this.xAxis.tickUnitProperty());
	}

	/**
	 * The listener refetches only when the element name differs, so a new object with the same
	 * name keeps the cached data. The initial value is drawn right away.
	 */
	public void setStartSource(ObjectProperty<SpaceElement> startSource) {
		startSource.addListener(new ChangeListener<SpaceElement>() {
			@Override
			public void changed(ObservableValue<? extends SpaceElement> observable, SpaceElement oldValue, SpaceElement newValue) {
				// Calls getName on both the old and new values, so it expects neither to be null.
				if(!oldValue.getName().equals(newValue.getName())) {
					startElement = newValue;
					log.info("StartSource changed! refresh menu and redraw all");
					resetZoomFields();
					clearFitSeries();
					// A new, empty cache makes getFlux fetch again for the new source.
					fluxList = new SpectroWrapper();
					drawAllFlux();
				}
			}
		});
		// The cache is reset before drawAllFlux so that getFlux finds it empty and fetches for
		// this element.
		startElement = startSource.get();
		fluxList = new SpectroWrapper();
		drawAllFlux();
	}

	/**
	 * Same pattern as setStartSource. Here equals on the Particle value decides whether to
	 * refetch, and the zoom is kept.
	 */
	public void setParticle(ObjectProperty<Particle> particleProp) {
		particleProp.addListener(new ChangeListener<Particle>() {
			@Override
			public void changed(ObservableValue<? extends Particle> observable, Particle oldValue, Particle newValue) {
				if(!oldValue.equals(newValue)) {
					particle  = newValue;
					log.info("Particle changed! redraw all");
					fluxList = new SpectroWrapper();
					clearFitSeries();
					drawAllFlux();
				}
			}
		});
		particle  = particleProp.get();
		fluxList = new SpectroWrapper();
		drawAllFlux();
	}

	/**
	 * The model derives T1/T2 from the date. The axis is resized before the fetch so the image and
	 * series are laid out over the new window.
	 */
	public void setStartDate(ObjectProperty<Date> date) {
		this.startDate = date;
		this.startDate.addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				spectroPlotModel.setDates(startDate.get());
				// Floor and ceil widen the range to whole units. For example, T1=10.4 and T2=20.2
				// become 10 and 21.
				minX = Math.floor(spectroPlotModel.getT1());
				maxX = Math.ceil(spectroPlotModel.getT2());
				resizeXAxis(minX, maxX);
				fluxList = new SpectroWrapper();
				drawAllFlux();
			}
		});
		spectroPlotModel.setDates(startDate.get());
		minX = Math.floor(spectroPlotModel.getT1());
		maxX = Math.ceil(spectroPlotModel.getT2());
		resizeXAxis(minX, maxX);
		drawAllFlux();
	}

	/**
	 * In the plot area, a primary click hides the menu and a secondary click opens it. Any click
	 * there can also add a fit point or take part in a zoom. A click on the colour bar opens the
	 * colour range dialog.
	 */
	private void mouseClick(MouseEvent event) {
		double chartXPos = xAxis.getLayoutX();
		// The axis Y layout is relative to its parent, so the parent offset is added to compare
		// with pane coordinates.
		double chartYPos = yAxis.getLayoutY() + yAxis.getParent().getLayoutY();

		// Check if we are IN bounds and get new date
		if(event.getY() > chartYPos && event.getY() < chartYPos + yAxis.getHeight()
				&& event.getX() > chartXPos && event.getX() < chartXPos + xAxis.getWidth())
		{
			if (event.getButton() == MouseButton.PRIMARY) {
				spectroPlotMenu.hide();
			} else if (event.getButton() == MouseButton.SECONDARY) {
				spectroPlotMenu.show(pane, event.getScreenX(), event.getScreenY());
			}
			spectroPlotMenu.getMenu("Zoom").setVisible(true);
			// c is pixels per millisecond. With a 1000 px axis over 86,400,000 ms, c=1/86,400, and
			// a click 501 px right of the axis start gives (500*86,400)+lower = lower+43,200,000
			// ms.
			double c = xAxis.getWidth() / (xAxis.getUpperBound() - xAxis.getLowerBound());
			long selTime = (long) (((event.getX() - chartXPos - 1) / c) + xAxis.getLowerBound());
			double resVal = getYValue(event);

			// process Data points addition
			if(ESEPPlotTool.VDA.equals(currTool)) {
				// selectedP is filled on every click in VDA mode, but a point is stored only while
				// click mode is on and the primary button was used.
				selectedP.setTime(selTime);
				selectedP.setElongation(resVal);
				if (isClickPointsInProgress) {
					if(event.getButton() == MouseButton.PRIMARY) {
						addClickPoint(selectedP);
					}
				}
			}

			// Zoom selection
			if(zoomSelection) {
				// If the second time is not after the first, no zoom happens, but the selection
				// still ends and runSetZoom must be called again.
				if (!isT1Selected) {
					selectedT1 = selTime;
					isT1Selected = true;
				} else {
					selectedT2 = selTime;
					if (selectedT2 > selectedT1) {
						resizeXAxis(selectedT1, selectedT2);
						resetZoomFields();
					}
					isT1Selected = false;
					zoomSelection = false;
				}
			}
		}

		// Check if we are on spectro color map
		double chartXPos2 = spectraColorMap.getLayoutX();
		// Layout Y of the colour bar is made relative to the pane the same way. This check is only
		// active while the spectrogram chart is visible.
		double chartYPos2 = spectraColorMap.getLayoutY() + spectraColorMap.getParent().getLayoutY();
		if(spectraChart.isVisible()
				&& event.getY() > chartYPos2 && event.getY() < chartYPos2 + spectraColorMap.getHeight()
				&& event.getX() > chartXPos2 && event.getX() < chartXPos2 + spectraColorMap.getWidth())
		{
			changeColorMinMax(event.getX(), event.getY());
		}
	}

	/**
	 * Draws the crosshair and writes time plus the mode's Y quantity into the legend field.
	 * Nothing happens outside the plot area.
	 */
	private void mouseMove(MouseEvent event) {
		double chartXPos = xAxis.getLayoutX();
		double chartYPos = yAxis.getLayoutY() + yAxis.getParent().getLayoutY();
		// Check if we are IN bounds and get new date
		if(event.getY() > chartYPos && event.getY() < chartYPos + yAxis.getHeight() && event.getX() > chartXPos && event.getX() < chartXPos + xAxis.getWidth()) {
			double c = xAxis.getWidth() / (xAxis.getUpperBound() - xAxis.getLowerBound());
			long selTime = (long) (((event.getX() - chartXPos - 1) / c) + xAxis.getLowerBound());
			double resVal = getYValue(event);

			// The horizontal line spans the full axis width and the vertical line spans the full
			// axis height, both placed at the cursor.
			hLine.setStartX(chartXPos);
			hLine.setEndX(chartXPos + xAxis.getWidth());
			vLine.setStartY(chartYPos);
			vLine.setEndY(chartYPos + yAxis.getHeight());
			hLine.setStartY(event.getY());
			hLine.setEndY(event.getY());
			vLine.setStartX(event.getX());
			vLine.setEndX(event.getX());

			switch (currTool) {
				case TIMESERIES:
					this.legend.setText("Time : " + Formatter.getSdf().format(selTime) + " , Flux : " + Formatter.getFormatterExp().format(resVal));
					break;
				case SPECTRA:
					this.legend.setText("Time : " + Formatter.getSdf().format(selTime) + " , Energy : " + Formatter.getFormatter2D().format(resVal));
					break;
				case VDA:
					this.legend.setText("Time : " + Formatter.getSdf().format(selTime) + " , 1/beta : " + Formatter.getFormatter2D().format(resVal));
					break;
			}
		}
	}

	/**
	 * Converts the mouse Y to a value in the units of the current mode's Y axis. The result is 0
	 * if currTool matches no branch.
	 */
	private double getYValue(MouseEvent event) {
		double v;
		double chartYPos = yAxis.getLayoutY() + yAxis.getParent().getLayoutY();
		double resVal = 0;
		if(ESEPPlotTool.TIMESERIES.equals(currTool)) {
			// Log-scale inversion. With bounds 1 and 1e4 over 400 px, tmp=100 px per decade, so a
			// point 100 px below the top gives 10^(4-1)=1000.
			double upper = Math.log10(yAxis.getUpperBound()), lower = Math.log10(yAxis.getLowerBound());
			double tmp = yAxis.getHeight() / (upper - lower);
			resVal = Math.pow(10., upper - ((event.getY() - chartYPos - 1) / tmp));
		}
		if(ESEPPlotTool.SPECTRA.equals(currTool)) {
			// The energy axis is logarithmic too, so it is inverted the same way.
			double upper = Math.log10(ySpectraAxis.getUpperBound()), lower = Math.log10(ySpectraAxis.getLowerBound());
			double tmp1 = ySpectraAxis.getHeight() / (upper - lower);
			resVal = Math.pow(10., upper - ((event.getY() - chartYPos - 1) / tmp1));
		}
		if(ESEPPlotTool.VDA.equals(currTool)) {
			// Linear inversion where the pixel Y grows downward. With bounds 1..5 over 400 px, 100
			// px down gives v=2, then 5-2+1=4, so the top maps to the upper bound.
			double tmp2 = yVdaAxis.getHeight() / (yVdaAxis.getUpperBound() - yVdaAxis.getLowerBound());
			v = (((event.getY() - chartYPos - 1) / tmp2) + yVdaAxis.getLowerBound());
			resVal = yVdaAxis.getUpperBound() - v + yVdaAxis.getLowerBound();
		}
		return resVal;
	}

	/**
	 * Opens a modal dialog, pre-filled with the current colour bar bounds, at the click position.
	 * OK applies the two values as the new colour range and rebuilds the image.
	 */
	private void changeColorMinMax(double updateX, double updateY) {
		// Create the custom dialog.
		Dialog<Pair<String, String>> dialog = new Dialog();
		dialog.setTitle("Choose min/max Color");

		// Set the button types.
		ButtonType okButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(okButtonType, ButtonType.CANCEL);

		// Create the min and max fields.
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 150, 10, 10));

		TextField minJDate = new TextField("" + spectraColorMapAxis.getLowerBound());
		TextField maxJDate = new TextField("" + spectraColorMapAxis.getUpperBound());

		grid.add(minJDate, 0, 0);
		grid.add(maxJDate, 1, 0);
		dialog.getDialogPane().setContent(grid);

		dialog.getDialogPane().getScene().getWindow().setX(updateX);
		dialog.getDialogPane().getScene().getWindow().setY(updateY);
		dialog.setX(updateX);
		dialog.setY(updateY);

		// Convert the result to a min/max pair when the OK button is clicked.
		dialog.setResultConverter(dialogButton -> {
			if (dialogButton == okButtonType) {
				// An emptied field falls back to the current bound, so only one of min and max can
				// be changed.
				String mJd = minJDate.getText().isEmpty() ? "" + spectraColorMapAxis.getLowerBound() : minJDate.getText();
				String xJd = maxJDate.getText().isEmpty() ? "" + spectraColorMapAxis.getUpperBound() : maxJDate.getText();
				return new Pair<>(mJd, xJd);
			}
			return null;
		});

		Optional<Pair<String, String>> result = dialog.showAndWait();

		result.ifPresent(jmd -> {
			// Text that is not a number makes Double.valueOf throw NumberFormatException here, and
			// the colour range stays as it was.
			setMinMaxSpectraColor(Double.valueOf(jmd.getKey()), Double.valueOf(jmd.getValue()));
		});
	}

	/**
	 * Names only the first series of nrjChart. If there are no series, the call does nothing.
	 */
	protected void setLegend(String legend) {
		if(!nrjChart.getData().isEmpty())
			nrjChart.getData().get(0).setName(legend);
	}

	/**
	 * Starts the asynchronous menu rebuild and builds a new legend from the bands currently in
	 * fluxList.
	 */
	private void loadMenu() {
		getInsituRanges();
		fluxLegend = new MapLegend();
		setMapLegend(fluxList);
		nrjItems.setContent(fluxLegend);
	}

	public void runSetZoom() {
		zoomSelection = true;
	}

	public void runResetZoom() {
		resizeXAxis(minX, maxX);
		resetZoomFields();
	}

	/**
	 * One label per energy band, in the order of getEnergyList, so legend child i matches nrjChart
	 * series i. A null wrapper leaves the legend as it is.
	 */
	private void setMapLegend(SpectroWrapper dataList) {
		if (dataList == null)
			return;
		int i = 0;
		List<Node> menuPlotItems = new ArrayList<>();

		for (Float[] nrj : dataList.getEnergyList()) {
			Node n = SpectroPlotModel.createNodeLabel(nrj[0] + "-" + nrj[1] + " MeV", colorSeries.get(i++ % colorSeries.size()));
			menuPlotItems.add(n);
		}
		fluxLegend.setNodes(menuPlotItems);
	}

	/**
	 * Maps x linearly from [x1,x2] to [y1,y2]. For example, x=25 in [0,100] onto [0,400] gives
	 * 100. Values outside the range extrapolate, and x1==x2 divides by zero.
	 */
	private static double linearInterpol(double x1, double x2, double x, double y1, double y2) {
		return y1 + ((x - x1) * (y2 - y1) / (x2 - x1));
	}

	/**
	 * Returns beta, the speed as a fraction of light speed, for a kinetic energy in MeV. gamma = 1
	 * + E/(m c^2), and beta = sqrt(1 - gamma^-2).
	 */
	public double particleVelocity(double energy) {

		double mass = 1.67262192e-27; // proton mass in kg
		if(Particle.electron.equals(particle)) {
			mass = 9.1093837e-31; // electron mass in Kg
		}
		// 1.602176634e-13 converts MeV to joules. A proton at 938 MeV has gamma≈2, so
		// beta≈sqrt(1-0.25)≈0.866.
		return Math.sqrt(1. - Math.pow(1. + 1.602176634e-13 * energy / (mass * C_MS * C_MS), -2.));
	}

	/**
	 * Rebuilds the spectrogram and its colour bar from fluxList over the current x range. The
	 * image has one column unit per time sample and 255 rows, and it is stretched by the
	 * ImageView. Both images are cleared first, so empty data leaves them blank.
	 */
	private void computeSpectraImg() {

		double cmapmin = spectraColorMapAxis.getLowerBound();
		double cmapmax = spectraColorMapAxis.getUpperBound();
		// The colour table works in log10 of flux, so fluxes are passed through log10 before
		// lookup.
		colorTable = new UcarColorTable(Math.log10(cmapmin), Math.log10(cmapmax), UcarColorTableType.rainbow);
		spectraImg.setImage(null);
		spectraColorMapImg.setImage(null);
		if (fluxList.getEnergyList() == null || fluxList.getEnergyList().isEmpty())
			return;

		// Each sample's pixel span is scaled onto this width over the visible time range, so the
		// image width tracks the number of samples, not the axis width.
		int width = fluxList.getTimedFluxes().size();
		int height = 255;
		// The Y range runs from the lowest band's lower edge to the highest band's upper edge, in
		// log10 of energy.
		double minY = Math.log10(fluxList.getEnergyList().get(0)[0]);
		double maxY = Math.log10(fluxList.getEnergyList().get(fluxList.getEnergyList().size()-1)[1]);
		// In VDA mode Y is 1/beta instead. Higher energy gives a smaller 1/beta, so the minimum
		// comes from the top energy edge and the maximum from the bottom one.
		if(ESEPPlotTool.VDA.equals(currTool)) {
			maxY = 1./ particleVelocity(fluxList.getEnergyList().get(0)[0]);
			minY = 1./ particleVelocity(fluxList.getEnergyList().get(fluxList.getEnergyList().size()-1)[1]);
			yVdaAxis.setLowerBound(minY);
			yVdaAxis.setUpperBound(maxY);
		}
		if(ESEPPlotTool.SPECTRA.equals(currTool)){
			ySpectraAxis.setLowerBound(fluxList.getEnergyList().get(0)[0]);
			ySpectraAxis.setUpperBound(fluxList.getEnergyList().get(fluxList.getEnergyList().size()-1)[1]);
		}
		double xMin = xAxis.getLowerBound();
		double xMax = xAxis.getUpperBound();

		// Without any samples only the cleared images remain. The colour bar is drawn only when
		// there is data.
		if (fluxList.getTimedFluxes() != null && fluxList.getTimedFluxes().size() > 0) {
			BufferedImage imgArgb = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB);
			// convert X data to pixels
			int high_y = -1;
			int low_y = -1;
			int y2 = -1;
			int high_x = -1;
			int low_x = -1;
			if (fluxList.getTimedFluxes() != null) {
				for (int i = 0; i < fluxList.getTimedFluxes().size(); i++) {

					Spectro spec = fluxList.getTimedFluxes().get(i);
					// A sample spans to the next sample's time. The last one has no successor, so
					// its span is empty and it draws nothing.
					Spectro spec2 = spec;
					if(i < fluxList.getTimedFluxes().size()-1){
						spec2 = fluxList.getTimedFluxes().get(i+1);
					}

					// Samples that begin before or end after the visible range are skipped whole,
					// so a zoom removes partial spans at the edges.
					if (spec.getEventTime().getTimeInMillis() < xMin || spec2.getEventTime().getTimeInMillis() > xMax) {
						continue;
					}
					high_y = imgArgb.getHeight() - 1;
					// For example, xMin=0, xMax=1000, width=200, and a sample from 250 to 255 ms
					// covers columns 50 up to but not including 51.
					low_x = (int) linearInterpol(xMin, xMax, (double) spec.getEventTime().getTimeInMillis(), 0., (double) width);
					high_x = (int) linearInterpol(xMin, xMax, (double) spec2.getEventTime().getTimeInMillis(), 0., (double) width);

					int j = 0;
					for (Iterator<Float> iterator = spec.getFlux().iterator(); iterator.hasNext(); ) {
						Float f = iterator.next();
						// Band j of this sample spans from its lower to upper energy edge. The
						// flux index must match the energy list index.
						double y1 = Math.log10(fluxList.getEnergyList().get(j)[0]);
						double y3 = Math.log10(fluxList.getEnergyList().get(j)[1]);
						// In 1/beta space the edges swap, because the upper energy edge gives the
						// smaller 1/beta.
						if(ESEPPlotTool.VDA.equals(currTool)) {
							y1 = 1. / particleVelocity(fluxList.getEnergyList().get(j)[1]);
							y3 = 1. / particleVelocity(fluxList.getEnergyList().get(j)[0]);
						}
						// The image Y grows downward, so minY maps to row height and maxY to row
						// 0, putting high values at the top.
						y2 = (int) linearInterpol(minY, maxY, y1, height, 0.);
						low_y = (int) linearInterpol(minY, maxY, y3, height, 0.);

						java.awt.Color c = colorTable.getColor(Math.log10(f));
						// A zero flux has no finite log, so it is drawn fully transparent instead
						// of with a looked-up colour.
						if(f == 0f) {
							c = new java.awt.Color(1,1,1,0);
						}
						// Columns span [low_x, high_x) and rows span [low_y, y2). Bands thinner
						// than a pixel round to no rows.
						for (int x = low_x; x < high_x; x++) {
							for (int y = low_y; y < y2; y++) {
								imgArgb.setRGB(x, y, c.getRGB());
  							}
						}
						high_y--;
						j++;
					}
				}
				Image img = SwingFXUtils.toFXImage(imgArgb, null);
				spectraImg.setImage(img);
			}

			// The colour bar is a 1x50 strip. Row 0 gets the top of the colour range and row 49
			// the bottom, so it reads upward like the axis.
			int widthMap = 1;
			int heightMap = 50;
			double delta = colorTable.getMax() - colorTable.getMin();
			double fmin = colorTable.getMin();
			BufferedImage imgArgb2 = new BufferedImage( widthMap, heightMap, BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < heightMap; y++) {
				java.awt.Color c = colorTable.getColor(fmin + ((double)(heightMap - y -1)/(double)heightMap) *delta);
				imgArgb2.setRGB(0, y, c.getRGB());
			}
			Image img2 = SwingFXUtils.toFXImage(imgArgb2, null);
			spectraColorMapImg.setImage(img2);
		}
	}

	/**
	 * Shows only the widgets for the chosen mode, then rebuilds the image and menu, since both
	 * depend on currTool. fitResult reappears in VDA mode only when a fit exists.
	 */
	public void runShowSpectro(SpectroPlotComponent.ESEPPlotTool typeOfData) {
		nrjChart.setVisible(ESEPPlotTool.TIMESERIES.equals(typeOfData));
		nrjItems.setVisible(ESEPPlotTool.TIMESERIES.equals(typeOfData));

		spectraImg.setVisible(!ESEPPlotTool.TIMESERIES.equals(typeOfData));
		spectraChart.setVisible(ESEPPlotTool.SPECTRA.equals(typeOfData));
		spectraColorMap.setVisible(!ESEPPlotTool.TIMESERIES.equals(typeOfData));

		vdaChart.setVisible(ESEPPlotTool.VDA.equals(typeOfData));
		fitResult.setVisible(ESEPPlotTool.VDA.equals(typeOfData) && currFitResult != null);
		spectraChart.getXAxis().setVisible(ESEPPlotTool.SPECTRA.equals(typeOfData));
		vdaChart.getXAxis().setVisible(ESEPPlotTool.VDA.equals(typeOfData));
		nrjChart.getXAxis().setVisible(ESEPPlotTool.TIMESERIES.equals(typeOfData));
		nrjDateRangeChart.getXAxis().setVisible(ESEPPlotTool.SPECTRA.equals(typeOfData));

		// Set before the image is recomputed and the menu is rebuilt, because both branch on
		// currTool.
		currTool = typeOfData;
		//Force to recompute spectroimg
		computeSpectraImg();
		// The menu items differ per mode (fit points in VDA, band toggles in TIMESERIES), so the
		// menu is rebuilt.
		loadMenu();
	}

	/**
	 * Toggles band i by the opacity state of legend child i: a hidden band is drawn, a shown band
	 * is erased.
	 */
	public void runShowEnergy(int i) {
		if (!fluxLegend.isVisibleNode(fluxLegend.getChildren().get(i))) {
			drawFlux(i, true);
		} else {
			drawFlux(i, false);
		}
	}

	/**
	 * If at least one band is shown, every band is hidden and the series are emptied. Otherwise
	 * all bands are redrawn.
	 */
	public void runShowAllEnergies() {
		boolean isAllVisible = false;
		for (int i = 0; i < fluxList.getEnergyList().size(); i++) {
			if (fluxLegend.isVisibleNode(fluxLegend.getChildren().get(i))) {
				isAllVisible = true;
				break;
			}
		}
		if (isAllVisible) {
			clearDataCharts();
			for (int i = 0; i < fluxList.getEnergyList().size(); i++) {
				fluxLegend.setNodeOpacity(fluxLegend.getChildren().get(i), false);
			}
		} else {
			drawAllFlux();
		}
	}

	/**
	 * Ends any pending two-click zoom. selectedT2 is left as it is, since it is always rewritten
	 * before use.
	 */
	private void resetZoomFields() {
		selectedT1 = 0;
		isT1Selected = false;
		zoomSelection = false;
	}

	/**
	 * Replaces series i in place, which needs a placeholder at index i. clearDataCharts creates
	 * one per band, and List.set on a missing index throws.
	 */
	private void addPlot(SpectroWrapper fluxList, int i) {
		if (fluxList != null && fluxList.getTimedFluxes() != null && fluxList.getTimedFluxes().size() > 0) {
			log.info("addPlot: Trying to add plot " + i );
			XYChart.Series<Number, Number> aSerie = createSeries(i, fluxList);
			log.info("addPlot: Serie " + i + " created, adding to chart");
			nrjChart.getData().set(i, aSerie);
			// Puts the axis back to the full window, so adding or toggling a band also undoes any
			// zoom.
			resizeXAxis(minX, maxX);
		}
	}

	/**
	 * Runs getFlux first, so a band can still be toggled when the cache is empty. With a full
	 * cache the task returns at once and the listener updates the chart on the FX thread.
	 */
	private void drawFlux(final int i, final boolean show) {

		Task<Object> getFlux = getFlux();
		getFlux.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
				if (newValue == Worker.State.SUCCEEDED) {
					if (show) {
						addPlot(fluxList, i);
					} else {
						erasePlot(i);
					}
					// Legend opacity records which bands are shown. runShowEnergy reads it to
					// decide the next toggle.
					fluxLegend.setNodeOpacity(fluxLegend.getChildren().get(i), show);
					endCursor();
				} else if (newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
					endCursor(true);
					log.info("get All flux failed - " + getFlux.getException().getMessage());
				}
			}
		});
		// waitCursor disables the pane until the listener re-enables it. On failure
		// endCursor(true) keeps the pane disabled.
		new Thread(getFlux).start();
		waitCursor();
	}

	/**
	 * Fetches if needed, then rebuilds everything from fluxList: empty placeholder series, colour
	 * and Y axis ranges from the data, the menu and legend, and one series per band.
	 */
	private void drawAllFlux() {
		Task<Object> getFlux = getFlux();
		getFlux.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
				if (newValue == Worker.State.SUCCEEDED) {
					log.info("Got new spectro data: " + fluxList.getEnergyList().size());
					// Must run before addPlot, which sets series by index into these placeholders.
					clearDataCharts();
					// The colour range resets to the data's min and max, so a range typed in the
					// dialog does not survive a new fetch.
					setMinMaxSpectraColor(fluxList.getMinValue(), fluxList.getMaxValue());
					yAxis.setLowerBound(fluxList.getMinValue());
					yAxis.setUpperBound(fluxList.getMaxValue());
					if(fluxList.getEnergyList() != null && !fluxList.getEnergyList().isEmpty()) {
						ySpectraAxis.setLowerBound(fluxList.getEnergyList().get(0)[0]);
						ySpectraAxis.setUpperBound(fluxList.getEnergyList().get(fluxList.getEnergyList().size() - 1)[1]);
					}

					loadMenu();
					long timeStart = System.currentTimeMillis();
					log.info("Showing " + fluxList.getEnergyList().size() + " plots.");
					// Legend children come from loadMenu just above, so the size check guards
					// bands that have no label.
					for (int i = 0; i < fluxList.getEnergyList().size(); i++) {
						addPlot(fluxList, i);
						if(i < fluxLegend.getChildren().size())
							fluxLegend.setNodeOpacity(fluxLegend.getChildren().get(i), true);
					}
					long time = (System.currentTimeMillis() - timeStart);
					log.info("Plots added in " + (time/1000.) + " s");
					endCursor();
				} else if (newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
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
	 * The wrapper is captured when the task is created. The identity check then detects a newer
	 * reset that happened before the fetch returned.
	 */
	private Task<Object> getFlux() {
		final SpectroWrapper list = fluxList;
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				// Only fetches when the cached spectra are empty. Callers that need new data (new
				// source, particle or date) set a new, empty fluxList first. Toggling a single band
				// reuses the cache. fluxList is replaced from the worker thread, unless a newer
				// change has replaced it meanwhile.
				if(list.getTimedFluxes().isEmpty() && startElement != null) {
					log.debug("Call fetchSpectro web service for start " + startElement.getName() + " and particle " + particle);
					SpectroWrapper fetched = ServiceFactory.getSpectroService().fetchSpectro(
						spectroPlotModel.getStartDate(), spectroPlotModel.getEndDate(), startElement.getName(), particle);
					if (list == fluxList) {
						fluxList = fetched;
					}
					log.debug("Call fetchSpectro web service returned");
				}
				return true;
			}
		};
	}

	/**
	 * Empties the series at index i without removing it, so later bands keep their indices. Both
	 * steps skip indices that are out of range.
	 */
	private void erasePlot(int i) {
		if (i < nrjChart.getData().size())
			nrjChart.getData().set(i, new XYChart.Series<Number, Number>());
		if (i < fluxLegend.getChildren().size())
			fluxLegend.setNodeOpacity(fluxLegend.getChildren().get(i), false);
	}

	/**
	 * Makes one empty series per energy band, so the index of a series matches its band and its
	 * legend label.
	 */
	private void clearDataCharts() {
		nrjChart.getData().clear();
		List<XYChart.Series<Number, Number>> listSerie = new ArrayList<>();
		for (Float[] nrj : fluxList.getEnergyList()) {
			XYChart.Series<Number, Number> series = new XYChart.Series();
			listSerie.add(series);
		}
		nrjChart.getData().addAll(listSerie);
	}

	/**
	 * Only xAxis is set here, and the other charts follow through their bindings. Tick spacing
	 * divides the span into NB_TICS parts, and the image is rebuilt for the new range.
	 */
	private void resizeXAxis(double t1, double t2) {
		xAxis.setLowerBound(t1);
		xAxis.setUpperBound(t2);
		xAxis.setTickUnit((t2 - t1) / SpectroPlotModel.NB_TICS);
		computeSpectraImg();
	}

	/**
	 * Sets the colour bar bounds and rebuilds the image, whose colour table reads these bounds.
	 */
	private void setMinMaxSpectraColor(double minV, double maxV) {
		log.info("New spectra data, min/max = " + minV + "/" + maxV);
		spectraColorMapAxis.setLowerBound(minV);
		spectraColorMapAxis.setUpperBound(maxV);
		computeSpectraImg();
	}

	/**
	 * Builds band index's series as (event time ms, flux) per sample. Samples with a null flux
	 * list are logged and skipped.
	 */
	private XYChart.Series<Number, Number> createSeries(int index, SpectroWrapper dataList) {
		XYChart.Series<Number, Number> series = new XYChart.Series<>();
		if(dataList.getTimedFluxes() != null ) {
			log.info("CreateSeries at " + index + ": " + dataList.getTimedFluxes().size() + " values");
			int i =0;
			for (Spectro timedFluxes : dataList.getTimedFluxes()) {
				if(timedFluxes.getFlux() != null) {
					Float val = timedFluxes.getFlux().get(index);
					// Zero becomes NaN since its log is undefined. The comparison unboxes val, so
					// a null entry would throw.
					if(val == 0f) {
						val = Float.NaN;
					}
					series.getData().add(new XYChart.Data(timedFluxes.getEventTime().getTimeInMillis(),
							val));
					continue;
				}
				log.info("Flux list is null at " + timedFluxes.getEventTime());
			}
		}

		return series;
	}

	public SpectroPlotModel getSpectroPlotModel() {
		return spectroPlotModel;
	}

	/**
	 * Draws the start and end of a range as two vertical segments spanning the chart's current Y
	 * bounds. The chart's earlier series are removed first.
	 */
	private void drawDateRangeBars(LineChart lineChart, DateRange d) {
		lineChart.getData().clear();
		NumberAxis yAxis = (NumberAxis) lineChart.getYAxis();
		XYChart.Series series = new XYChart.Series();
		series.getData().add(new XYChart.Data(d.getStartTime().getTime(), yAxis.getLowerBound()));
		series.getData().add(new XYChart.Data(d.getStartTime().getTime(), yAxis.getUpperBound()));
		lineChart.getData().add(series);
		XYChart.Series series2 = new XYChart.Series();
		series2.getData().add(new XYChart.Data(d.getEndTime().getTime(), yAxis.getLowerBound()));
		series2.getData().add(new XYChart.Data(d.getEndTime().getTime(), yAxis.getUpperBound()));
		lineChart.getData().add(series2);
	}

	/*--------------------------------------------*/
	/*----- Window mouse click pos tracking ------*/
	/*--------------------------------------------*/

	private void addClickPoint(FitPoint p) {
		// The chart holds the point. getClickPoints later rebuilds FitPoint objects from the chart
		// data.
		seriesClick.getData().add(new XYChart.Data(p.getTime(), p.getElongation()));
		log.debug("New point added : (" + p.getTime() + " " + Formatter.getSdf().format(p.getTime()) + "," + p.getElongation() + ")");
	}

	/**
	 * Empties both the user's points and the drawn fit line, but leaves currFitResult and
	 * fitResult as they are.
	 */
	public void clearFitSeries() {
		seriesClick.getData().clear();
		seriesFit.getData().clear();
	}

	/**
	 * Starts a new point session: the old points and fit are dropped, the menu actions are enabled
	 * and the cursor becomes a crosshair. The three items come from getInsituRanges in VDA mode,
	 * so they must exist before this is called.
	 */
	public void startClickPoints() {
		clearFitSeries();
		currFitResult = null;
		fitResult.setVisible(false);
		removePointItem.setDisable(false);
		savePointsItem.setDisable(false);
		fitPointsItem.setDisable(false);
		setClickPointsInProgress(true);
	}

	/**
	 * Removing from an empty series is skipped, so calling this with no points does nothing.
	 */
	public void removeLastPoint () {
		int last = seriesClick.getData().size() - 1;
		if (last >= 0)
			seriesClick.getData().remove(last);
	}

	/**
	 * Returns a new list of (time ms, 1/beta) from the click series, or null when there are none.
	 * Callers test for null, not for an empty list.
	 */
	public List<FitPoint> getClickPoints() {
		if (!seriesClick.getData().isEmpty()) {
			List <FitPoint> ret = new ArrayList<>();
			for(XYChart.Data<Number, Number> d : seriesClick.getData()) {
				ret.add(new FitPoint(d.getXValue().longValue(), d.getYValue().doubleValue()));
			}
			return ret;
		}
		return null;
	}

	/**
	 * Reads points from a chosen file, replaces the current session with them and returns true. A
	 * cancelled chooser or a read error returns false.
	 */
	public boolean updloadClickPoints() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Clicked points to upload");
		fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
		fileChooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("All files", "*.*"),
				new FileChooser.ExtensionFilter("TXT", "*.txt"),
				new FileChooser.ExtensionFilter("ASCII", "*.asc")
		);
		// showOpenDialog blocks until the user picks a file or cancels, and cancelling returns
		// null.
		File selectedFile = fileChooser.showOpenDialog(RootController.stage);

		if (selectedFile != null) {
			try {
				List<FitPoint> points = ClickPointsFileHandler.readClickPointsFile(selectedFile);
				startClickPoints();
				addClickSeries(points);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Replaces the click series with the given points. A null list leaves the current points in
	 * place.
	 */
	public void addClickSeries(List<FitPoint> fitPoints) {
		if (fitPoints != null) {
			seriesClick.getData().clear();
			for(FitPoint p : fitPoints) {
				seriesClick.getData().add(new XYChart.Data(p.getTime(), p.getElongation()));
			}
		}
	}

	/**
	 * Does nothing without points. A chosen name with no dot gets ".txt" added, so "run1" is saved
	 * as "run1.txt".
	 */
	public void saveClickPoints() {
		if(getClickPoints() != null) {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Choose file name");
			fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
			fileChooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("All files", "*.*"),
					new FileChooser.ExtensionFilter("TXT", "*.txt"),
					new FileChooser.ExtensionFilter("ASCII", "*.asc")
			);
			File sfile = fileChooser.showSaveDialog(RootController.stage);
			if (sfile != null) {
				if (!sfile.getName().contains(".")) {
					sfile = new File(sfile.getAbsolutePath() + ".txt");
				}
				ClickPointsFileHandler.writeClickPointsFile(getClickPoints(), sfile);
			}
		}
	}

	/**
	 * Clicks add points only while this flag is set, and the crosshair cursor shows that mode.
	 */
	public void setClickPointsInProgress (boolean inProgress) {
		isClickPointsInProgress = inProgress;
		if (isClickPointsInProgress) {
			super.setCursor(Cursor.CROSSHAIR);
		} else {
			super.setCursor(null);
		}
	}

	public void runRemoveLastPoint() {
		int last = seriesClick.getData().size() - 1;
		if (last >= 0) {
			seriesClick.getData().remove(last);
		}
	}

	/**
	 * Fits time = slope*(1/beta) + intercept by least squares, with time in seconds. The slope
	 * gives the path length and the intercept the release time. The fit line is then drawn over
	 * the current 1/beta axis.
	 */
	public void runFitPoints() {
		// Without a clicked point there is nothing to fit, and click mode goes on.
		if (getClickPoints() == null) {
			return;
		}
		// Fitting ends click mode and disables removal and fitting. Saving stays enabled.
		setClickPointsInProgress(false);
		removePointItem.setDisable(true);
		fitPointsItem.setDisable(true);

		double slope, intercept;
		int n = getClickPoints().size();
		log.info("**** Computing vda from "+n+" points.");
		// In these sums X is time and Y is 1/beta, so the regression gives time as a function of
		// 1/beta.
		double sumY =0, sumX = 0, sumXY = 0, sumYY = 0;
		for (FitPoint fp : getClickPoints()) {
			sumY += fp.getElongation();
			// Times are in milliseconds. Dividing by 1000 gives seconds, so the slope and
			// intercept are in seconds.
			sumX += (fp.getTime() / 1000);
			sumXY += (fp.getTime() / 1000) * fp.getElongation();
			sumYY += fp.getElongation() * fp.getElongation();
		}
		// delta is zero when all points share one 1/beta value, including a single point. In that
		// case no fit is made and click mode stays off.
		double delta = n*sumYY - sumY*sumY;
		if(delta != 0.) {
			slope = (n * sumXY - sumY * sumX) / delta;
			// Example: points (1/beta=2, t=1000 s) and (4, 3000 s) give delta=4, slope=1000 s and
			// intercept=-1000 s. The path length is then 299792458*1000/149597870700 ≈ 2.0 AU.
			intercept = (sumX - slope * sumY) / n; // in sec
			log.info ("Slope = " + slope + " => path length [AU] = " + (C_MS * slope / AU));
			log.info("Intercept ["+intercept+"] = " + Formatter.getSdf().format(intercept * 1000));
			currFitResult = new double[]{slope, intercept};
			fitResult.setText("Path length : " + Formatter.getFormatter2D().format(C_MS * slope / AU) + " AU , t_SPR : " + Formatter.getSdf().format(intercept * 1000));
			fitResult.setVisible(true);
			// Samples the fitted line every 0.15 in 1/beta from the axis's lower bound, converting
			// seconds back to milliseconds for the time axis.
			for (double w = yVdaAxis.getLowerBound(); w < yVdaAxis.getUpperBound(); w += 0.15) {
				double dx = w * slope * 1000 + 1000 * intercept; // in ms
				seriesFit.getData().add(new XYChart.Data(((long) dx), w));
			}
		} else {
			log.info("**** Found slope/intercept: zero division n/sumX: "+n+"/"+sumY);
		}
	}

	/**
	 * Menu entry that starts a new session of clicked fit points.
	 */
	public void runClickPoints() {
		startClickPoints();
	}

	/**
	 * Same flow as updloadClickPoints, but a read error shows an error dialog instead of returning
	 * false.
	 */
	public void runClickPointsFile() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Clicked points to upload");
		fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
		fileChooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("All files", "*.*"),
				new FileChooser.ExtensionFilter("TXT", "*.txt"),
				new FileChooser.ExtensionFilter("ASCII", "*.asc")
		);
		File selectedFile = fileChooser.showOpenDialog(RootController.stage);

		if (selectedFile != null) {
			try {
				List<FitPoint> points = ClickPointsFileHandler.readClickPointsFile(selectedFile);
				startClickPoints();
				addClickSeries(points);
			} catch (Exception e) {
				e.printStackTrace();
				DialogBox.error("Clicked points file could not be read !");
			}
		}
	}

	/**
	 * Same behaviour as saveClickPoints: nothing without points, and ".txt" added to a name
	 * without a dot.
	 */
	public void runSavePoints() {
		if(getClickPoints() != null) {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Choose file name");
			fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
			fileChooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("All files", "*.*"),
					new FileChooser.ExtensionFilter("TXT", "*.txt"),
					new FileChooser.ExtensionFilter("ASCII", "*.asc")
			);
			File sfile = fileChooser.showSaveDialog(RootController.stage);
			if (sfile != null) {
				if (!sfile.getName().contains(".")) {
					sfile = new File(sfile.getAbsolutePath() + ".txt");
				}
				ClickPointsFileHandler.writeClickPointsFile(getClickPoints(), sfile);
			}
		}
	}
	/*----------------------------------------*/
	/*--------------- Menu get ---------------*/
	/*----------------------------------------*/

	public void getInsituRanges() {

		// Fetches catalogue date ranges in the background, then builds a new menu on the FX
		// thread. Failure still builds the menu, without catalogue entries, and shows a warning.
		Task<Object> getInsituRanges = getInsituRangesTask();
		getInsituRanges.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
				// The menu in use is kept until the fetch ends, so clicks meanwhile still find its
				// entries. Only SUCCEEDED fills in the catalogue entries.
				if (newValue != Worker.State.SUCCEEDED && newValue != Worker.State.FAILED && newValue != Worker.State.CANCELLED) {
					return;
				}
				// Built from scratch each time. removePointItem and the other fields below are
				// re-pointed to the new menu's items.
				spectroPlotMenu = new MapMenu();
				List<Item> menuItems = new ArrayList<>();
				menuItems.add(SpectroPlotItemBuilder.getShowSpectraItem(spectroPlotMenu.getMap(), SpectroPlotComponent.this));
				if(ESEPPlotTool.VDA.equals(currTool)) {
					menuItems.add(SpectroPlotItemBuilder.getAddFitItem(spectroPlotMenu.getMap(), SpectroPlotComponent.this));
				}
				if(ESEPPlotTool.TIMESERIES.equals(currTool)) {
					menuItems.add(SpectroPlotItemBuilder.getShowNrjsItem(fluxList.getEnergyList(), spectroPlotMenu.getMap(), SpectroPlotComponent.this));
				}
				Item catItem = new Item("In situ catalogue");
				if (newValue == Worker.State.SUCCEEDED) {
					if (menuDateRangesWrappers != null && menuDateRangesWrappers.size() > 0) {
						int j = 0;
						// Iterates the catalog types in the same order the task used to fill the
						// wrappers. Index j pairs each type with its wrapper.
						for (CatalogType cat : VPlotItemBuilder.getCatalogTypes(Catalog.CME)) {
							Item catrange = new Item(cat.getName());
							if (menuDateRangesWrappers.get(j).getDateRanges() == null) {
								// keep the wrapper index aligned with the catalog type
								j++;
								continue;
							}
							for (DateRange lDr : menuDateRangesWrappers.get(j++).getDateRanges()) {
								Item catrangeItem = new Item("" + lDr.getStartTime());
								spectroPlotMenu.getMap().put(catrangeItem, new ISelectedItem() {
									@Override
									public void run() {
										// Clicking a range centres the model's time on its
										// midpoint. For example, 1,000 and 3,000 ms give 2,000.
										long aTime = (lDr.getStartTime().getTime() + lDr.getEndTime().getTime()) / 2;
										log.debug("Menu click: Setting time on " + Formatter.getSdf().format(new Date(aTime)));
										spectroPlotModel.setTime(aTime);
										// Pulsing true and then false gives a change event on
										// every click, even when the previous click already set it
										// to true.
										getHasChanged().set(true);
										getHasChanged().set(false);
										drawDateRangeBars(nrjDateRangeChart, lDr);
									}
								});
								catrange.add(catrangeItem);
							}
							if (catrange.hasChild()) {
								catItem.add(catrange);
							}
						}
					}
					if(catItem.hasChild())
						menuItems.add(catItem);

					endCursor();
				} else if (newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
					if(getInsituRanges.getException() != null ) {
						log.info("no data found - " + getInsituRanges.getException().getMessage());
						DialogBox.warn("No data found.\nMake sure that PropTool server is running ! : " + CONFIG.SERVER_URL + "\n" + "Error message: " + getInsituRanges.getException().getMessage());
					}else {
						DialogBox.warn("No data found.\nMake sure that PropTool server is running ! : " + CONFIG.SERVER_URL + "\n");
					}
					endCursor();
				}

				// The zoom item is added in every mode and after any outcome, so the "Zoom"
				// lookups in mouseClick and below find it.
				menuItems.add(SpectroPlotItemBuilder.getZoomItem(spectroPlotMenu.getMap(), SpectroPlotComponent.this));
				spectroPlotMenu.addAll(menuItems);

				if(ESEPPlotTool.VDA.equals(currTool)) {
					// The three items are taken by position in the "Add fit points" submenu, so
					// they depend on the order in which SpectroPlotItemBuilder builds them.
					Menu menuAddFit = spectroPlotMenu.getMenu("Add fit points");
					removePointItem = menuAddFit.getItems().get(1);
					savePointsItem = menuAddFit.getItems().get(3);
					fitPointsItem = menuAddFit.getItems().get(4);
					removePointItem.setDisable(true);
					savePointsItem.setDisable(true);
					fitPointsItem.setDisable(true);
				}
				spectroPlotMenu.getMenu("Zoom").setVisible(true);
			}
		});
		new Thread(getInsituRanges).start();
		waitCursor();
	}

	/**
	 * Makes one fetchDateRanges call per CME catalog type, asking for SEP ranges over a fixed
	 * window from the epoch.
	 */
	private Task<Object> getInsituRangesTask() {
		return new Task<Object>() {
			@Override
			protected Object call() {
				// Filled on the worker thread and set whole, so that the listener of an earlier fetch
				// never reads a list this one is still filling.
				List<DateRangeWrapper> wrappers = new ArrayList<>();
				DateRangeWrapper catranges;
				for (CatalogType cat : VPlotItemBuilder.getCatalogTypes(Catalog.CME)) {
					// The end is 100 years of 365 days after the epoch. The 100L keeps the product
					// in long arithmetic, since it exceeds the int range.
					catranges = ServiceFactory.getVPlotService().fetchDateRanges(new Date(0), new Date(100L*365*24*3600*1000),
							Catalog.SEP.name(), "STEREO-A",
							cat.name());
					wrappers.add(catranges);
				}
				menuDateRangesWrappers = wrappers;
				return true;
			}
		};
	}

	/**
	 * Disables the pane so no clicks arrive while a task runs. Each task's listener undoes this
	 * through endCursor.
	 */
	private void waitCursor() {
		pane.setDisable(true);
		root.setCursor(Cursor.WAIT);
	}

	private void endCursor() {
		endCursor(false);
	}
	/**
	 * Restores the cursor. The flag decides whether the pane stays disabled: true leaves it
	 * unusable until a later task succeeds.
	 */
	private void endCursor(boolean isPaneDisable) {
		pane.setDisable(isPaneDisable);
		root.setCursor(null);
	}

	/**
	 * Exposed so other components can listen for catalogue range selections, which pulse this
	 * property.
	 */
	public BooleanProperty getHasChanged() {
		return hasChanged;
	}

	public void setHasChanged(BooleanProperty hasChanged) {
		this.hasChanged = hasChanged;
	}

	/**
	 * The display modes chosen by runShowSpectro and stored in currTool.
	 */
	public static enum ESEPPlotTool {
		TIMESERIES, SPECTRA, VDA;
	}
}
