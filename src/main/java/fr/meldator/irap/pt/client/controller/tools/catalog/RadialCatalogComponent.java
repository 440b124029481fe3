/*
 * Dialog content that takes a time window, target, observer, CME type, extent and output format,
 * fetches a catalog of CME arrivals from the tool service, and exports it to a temporary VOTable
 * or text file that it then opens. initComponentWith must run before a fetch, since it sets the
 * start date and the linkcat mode and, outside that mode, builds the target menu. OK starts
 * getCatalog, which runs the service call on a background thread. On success, openRadialCatalog
 * writes the file and openFile opens it on a second thread. The catalog, start date, target id and
 * mode are fields shared by these steps.
 */
package fr.meldator.irap.pt.client.controller.tools.catalog;

import eu.schudt.javafx.controls.calendar.DatePicker;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.component.IDialogComponent;
import fr.meldator.irap.pt.client.controller.common.FilterKeyEvent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.tools.common.DesktopBrowser;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.ExternalLinks;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.pt.client.services.constant.CONFIG;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.tool.radial.CmeEnd;
import fr.meldator.irap.tool.radial.CmeRadial;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.radial.RadialCatalog;
import fr.meldator.irap.utils.ToolHelper;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passed as itself to CatalogItemBuilder when the target menu is built; the ICatalog callbacks
 * runChooseElement and runChooseAll set the chosen target.
 */
public class RadialCatalogComponent extends AnchorPane implements Initializable, IDialogComponent, ICatalog {

	protected static final Logger log = LoggerFactory.getLogger(RadialCatalogComponent.class);

	/**
	 * Header lines for the text export: the first two are written only in radial mode, the LINKCAT
	 * one only in linkcat mode.
	 */
	protected static final String ASCII_HDR1 = "Computation done by CDPP/CNES Propagation Tool " + CONFIG.PROJECT_VERSION + " available at http://propagationtool.cdpp.eu";
	protected static final String ASCII_HDR2 = "from HELCATS HIGeoCAT catalogues available at https://www.helcats-fp7.eu/catalogues/wp3_cat.html";
	protected static final String ASCII_HDR2_LINKCAT = "from HELCATS LINKCAT catalogues available at https://www.helcats-fp7.eu/catalogues/wp4_cat.html";

	/**
	 * Attributes spliced into the VOTABLE opening tag by radialToXml, declaring the VOTable 1.3
	 * namespace and the schema-instance and STC prefixes.
	 */
	protected static final String XML_HDR = "version=\"1.3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ "xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\"\n" + "xmlns:stc=\"http://www.ivoa.net/xml/STC/v1.30\"";

	@FXML
	protected GridPane gridPane;
	@FXML
	protected GridPane startTime;
	@FXML
	protected final DatePicker datePicker = new DatePicker("startTime");

	@FXML
	private TextField timeInterval;
	@FXML
	private ChoiceBox<String> unitTimeInt;
	@FXML
	private MenuButton targetMenuBtn;
	@FXML
	private TextField target;
	@FXML
	private ChoiceBox<String> observer;
	@FXML
	private ChoiceBox<String> cmeType;
	@FXML
	private ChoiceBox<String> outputFormat;
	@FXML
	private TextField extent;
	@FXML
	private Button okBtn;

	/**
	 * One calendar shared by all instances and reused on every getCalendarFrom call.
	 */
	private static GregorianCalendar gc;
	private DialogComponent dialog;

	private MapMenu targetMenu;
	private Date startDate;
	/**
	 * Target id sent to getRadialCatalog; runChooseAll sets it to 0, and linkcat mode does not use
	 * it.
	 */
	private int targetId;
	/**
	 * Copied from the Radial on each opening; it switches the service call, the target controls,
	 * the CME type choice and the text header.
	 */
	private boolean linkcatMode;
	/**
	 * Written by the fetch worker thread, then read by the success listener and both exporters.
	 */
	private RadialCatalog catalog;

	@Override
	public void initialize(URL url, ResourceBundle bundle) {
		// Today is shown until initComponent replaces it with the Radial's start date.
		datePicker.selectedDateProperty().set(new Date());
		addDatePicker();

		ExternalLinks.initUnitTime(unitTimeInt);

		timeInterval.addEventFilter(KeyEvent.ANY,
				new FilterKeyEvent(timeInterval, 4.0, 1.0, 9999.0, Formatter.getFormatter(), new SimpleBooleanProperty(), timeInterval.focusedProperty()));

		extent.addEventFilter(KeyEvent.ANY,
				new FilterKeyEvent(extent, 45.0, 0.0, 360.0, Formatter.getFormatter(), new SimpleBooleanProperty(), extent.focusedProperty()));

		// OK stays off until a target is chosen or linkcat mode enables it.
		okBtn.setDisable(true);
		okBtn.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				getCatalog();
			}
		});

		// Shared by the menu button and the target field, so clicking either one opens the menu at
		// the pointer; the secondary button hides it.
		EventHandler targetMouseHandler = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				event.consume();
				if (event.getButton() == MouseButton.PRIMARY) {
					targetMenu.show(targetMenuBtn, event.getScreenX(), event.getScreenY());
					event.consume();
				}

				if (event.getButton() == MouseButton.SECONDARY) {
					targetMenu.hide();
					event.consume();
				}
			}
		};

		// Items declared on the button itself are dropped; the targets live in the separate
		// MapMenu.
		targetMenuBtn.getItems().clear();
		targetMenuBtn.setOnMouseClicked(targetMouseHandler);
		target.setOnMouseClicked(targetMouseHandler);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadMenu() {
		List list = new ArrayList();

		list.add(CatalogItemBuilder.getAllItem(targetMenu.getMap(), this));
		list.add(CatalogItemBuilder.getPlanetItem(targetMenu.getMap(), this));
		list.add(CatalogItemBuilder.getProbeItem(targetMenu.getMap(), this));
		list.add(CatalogItemBuilder.getCometItem(targetMenu.getMap(), this));

		target.setText("");
		// In linkcat mode no target is chosen and OK stays usable.
		if (!linkcatMode)
			okBtn.setDisable(true);
		targetMenu.getItems().clear();
		targetMenu.addAll(list);
	}

	/**
	 * FXML handler that starts the same fetch as the mouse-click handler set in initialize.
	 */
	@FXML
	public void onClickOK() {
		getCatalog();
	}

	/**
	 * Loads a Radial's start time and mode and picks the observer, then resets every control
	 * through initComponent before showing the dialog.
	 */
	public void initComponentWith(Radial radial) {
		startDate = radial.getStartTime().getTime();
		linkcatMode = radial.isLinkcatMode();
		observer.setValue(observer.getItems().get(0));
		// Only a linkcat Radial observed from "STEREO-B" gets the second observer entry; any other
		// Radial keeps the first.
		if (linkcatMode && radial.getObs().equals("STEREO-B")) {
			observer.setValue(observer.getItems().get(1));
		}
		initComponent();
		dialog.show();
	}

	private void initComponent() {
		timeInterval.setText("10");
		// Defaults to 10 of the fourth unit in the list filled by ExternalLinks.initUnitTime.
		unitTimeInt.setValue(unitTimeInt.getItems().get(3));
		datePicker.selectedDateProperty().set(startDate);
		if (linkcatMode) {
			// Linkcat mode locks the CME type to the second entry; radial mode starts at the first
			// entry and lets the user change it.
			cmeType.setValue(cmeType.getItems().get(1));
			cmeType.setDisable(true);
		} else {
			cmeType.setValue(cmeType.getItems().get(0));
			cmeType.setDisable(false);
		}
		if (linkcatMode) {
			targetMenuBtn.setDisable(true);
			target.setDisable(true);
			target.setText("ALL");
			okBtn.setDisable(false);
		} else {
			targetMenuBtn.setDisable(false);
			target.setDisable(false);
			boolean firstMenu = targetMenu == null;
			// A fresh menu on each opening, which loadMenu fills.
			targetMenu = new MapMenu();
			loadMenu();
			// Rebuilds the target menu when the shared collection's change flag goes back to
			// false. Added on the first opening with a menu only, so openings do not pile up listeners.
			if (firstMenu) SpaceElementCollection.getHasChanged().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
					if (!newValue)
						loadMenu();
				}
			});
			target.setText("");
			okBtn.setDisable(true);
		}
		outputFormat.setValue(outputFormat.getItems().get(0));
	}

	@Override
	public void runChooseElement(SpaceElement se) {
		target.setText(se.getName());
		targetId = se.getId();
		okBtn.setDisable(false);

	}

	@Override
	public void runChooseAll() {
		target.setText("ALL");
		targetId = 0;
		okBtn.setDisable(false);
	}

	@Override
	public void setDialog(DialogComponent dialog) {
		this.dialog = dialog;
	}

	public DialogComponent getDialog() {
		return dialog;
	}

	protected void addDatePicker() {
		ExternalLinks.setStyleDate(datePicker);
		startTime.add(datePicker, 0, 0); // column=0 row=0
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getCatalog() {
		final Task getCatalogWorker = getCatalogWorker();

		getCatalogWorker.stateProperty().addListener(new ChangeListener() {
			@Override
			public void changed(ObservableValue observableValue, Object oldState, Object newState) {
				if (newState == Worker.State.SUCCEEDED) {
					endCursor();
					// An empty result list gives a warning and no file.
					if (catalog.getCatalog().size() > 0) {
						System.out.println("Found catalog");
						openRadialCatalog();
					} else {
						DialogBox.warn("No catalog found", dialog);
					}
				} else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					endCursor();
					if (getCatalogWorker.getException() != null) {
						DialogBox.error(" Error while getting catalog.\n" + getCatalogWorker.getException().getMessage());
					} else {
						DialogBox.error(" Error while getting catalog.\n ");
					}
				}
			}
		});

		new Thread(getCatalogWorker).start();
		waitCursor();
	}

	private Task<Object> getCatalogWorker() {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				// Reads the picked date and builds a window reaching getInterval seconds either
				// side of it; an interval of 3600 s gives a window two hours wide, centred on the
				// start date.
				startDate = datePicker.selectedDateProperty().get();
				Date startDateMin = new Date();
				startDateMin.setTime(startDate.getTime() - getInterval() * 1000L);

				Date startDateMax = new Date();
				startDateMax.setTime(startDate.getTime() + getInterval() * 1000L);

				// Linkcat mode sends no target id; radial mode sends targetId, which is 0 for ALL.
				if (linkcatMode) {
					catalog = ServiceFactory.getToolService().getLinkcatCatalog(startDateMin, startDateMax, getCmeType(), getObserver(), getExtent());
				} else {
					catalog = ServiceFactory.getToolService().getRadialCatalog(startDateMin, startDateMax, targetId, getCmeType(), getObserver(),
							getExtent());
				}
				return true;
			}
		};
	}

	private long getInterval() {
		// The text is parsed as a double and truncated to a whole number before the unit
		// conversion, so "2.7" counts as 2.
		return ExternalLinks.computeTimeInSeconds(Formatter.toDouble(timeInterval.getText()).longValue(), unitTimeInt.getValue());
	}

	private double getExtent() {
		return Formatter.toDouble(extent.getText());
	}

	private String getObserver() {
		return observer.getValue();
	}

	private String getOutputFormat() {
		return outputFormat.getValue();
	}

	private CMEType getCmeType() {
		// The choice text must equal a CMEType constant name, or valueOf throws
		// IllegalArgumentException.
		return CMEType.valueOf(cmeType.getValue());
	}

	/**
	 * Disables the whole component and shows the wait cursor on its scene; endCursor undoes both.
	 */
	private void waitCursor() {
		setDisable(true);
		getScene().setCursor(Cursor.WAIT);
	}

	private void endCursor() {
		setDisable(false);
		getScene().setCursor(null);
	}

	private void openRadialCatalog() {
		File f;
		try {
			// Any format other than "VOTABLE" gives the text export.
			if (getOutputFormat().equals("VOTABLE")) {
				f = radialToXml();
				openFile(f);
			} else {
				f = radialToAscii();
				openFile(f);
			}
		} catch (IOException e) {
			e.printStackTrace();
			log.warn(e.getMessage());
			DialogBox.error(" Error while dowloading CMEs radial catalog.\n");
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void openFile(File f) {
		final Task openFileWorker = openFileWorker(f);

		openFileWorker.stateProperty().addListener(new ChangeListener() {
			@Override
			public void changed(ObservableValue observableValue, Object oldState, Object newState) {
				if (newState == Worker.State.SUCCEEDED) {
					endCursor();
				} else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					endCursor();
					DialogBox.error(" Error while opening radial catalog of CMEs.\n");
					if (openFileWorker.getException() != null) {
						log.warn(openFileWorker.getException().getMessage());
					}
				}
			}
		});

		new Thread(openFileWorker).start();
		waitCursor();
	}

	private Task<Object> openFileWorker(File f) {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				try {
					// Tries the desktop's edit action first and falls back to the browser with a
					// file URL; if the fallback throws, the task fails.
					Desktop.getDesktop().edit(f);
				} catch (Exception e) {
					DesktopBrowser.openURL("File://" + f.getPath());
				}
				return true;
			}
		};
	}

	/**
	 * Writes one VOTable row per CmeEnd, so a CME with three ends gives three rows that repeat its
	 * ID, observer, start time, speed, extent and longitude. The extent cell holds the raw field
	 * text, and the impacted cell tests each end's longitude separation against half the extent.
	 */
	protected File radialToXml() throws IOException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		File f = File.createTempFile("tmpRadialCat", ".xml");
		log.info("Temporary export file is " + f.getPath());
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8"));
		try {

		writer.write("<?xml version=\"1.0\"?>\n");
		writer.write("<VOTABLE " + XML_HDR + " >\n");
		writer.write("<RESOURCE name=\"Radial " + getCmeType().getName() + " catalog\">\n");
		writer.write("  <TABLE name=\"Radial " + getCmeType().getName() + " catalog\">\n");
		writer.write("\t<FIELD name=\"cmeID\" datatype=\"char\" arraysize=\"8\"></FIELD>\n");
		writer.write("\t<FIELD name=\"scInsitu\" datatype=\"char\" arraysize=\"8\"></FIELD>\n");
		writer.write("\t<FIELD name=\"startTime\" datatype=\"char\" " + "xtype=\"dateTime\" ucd=\"time.epoch\" arraysize=\"*\"></FIELD>\n");
		writer.write("\t<FIELD name=\"vSolarWind\" datatype=\"float\" unit=\"km/s\"></FIELD>\n");
		writer.write("\t<FIELD name=\"extent\" datatype=\"float\" unit=\"deg\"></FIELD>\n");
		writer.write("\t<FIELD name=\"phiStart\" datatype=\"float\" unit=\"deg\"></FIELD>\n");
		writer.write("\t<FIELD name=\"target\" datatype=\"char\" arraysize=\"30\"></FIELD>\n");
		writer.write("\t<FIELD name=\"endTime\" datatype=\"char\" " + "xtype=\"dateTime\" ucd=\"time.epoch\" arraysize=\"*\"></FIELD>\n");
		writer.write("\t<FIELD name=\"phiEnd(endTime)-phiStart(startTime)\" datatype=\"float\" unit=\"deg\"></FIELD>\n");
		writer.write("\t<FIELD name=\"r(End-Sun)\" datatype=\"float\" unit=\"AU\"></FIELD>\n");
		writer.write("\t<FIELD name=\"impacted\" datatype=\"boolean\"></FIELD>\n");
		writer.write("\t<DATA>\n");
		writer.write("\t  <TABLEDATA>\n");

		for (CmeRadial cme : catalog.getCatalog()) {
			// The ID is the start time formatted as yyyyMMddHHmm, twelve digits after the CME_
			// prefix, so CMEs starting in the same minute share an ID.
			String cmeid = "CME_" + dateFormat.format(cme.getStartTime().getTime());
			String date = Formatter.toSdf(cme.getStartTime());
			String speed = Formatter.toDecimal(cme.getSpeed());
			double extentCmeHalf = getExtent() / 2;
			String longSec = Formatter.toDecimal(cme.getLongitude());
			for (CmeEnd cmeEnd : cme.getCmeEnds()) {
				// The observer choice fills the scInsitu column.
				writer.write("\t\t<TR><TD>" + cmeid + "</TD><TD>" + getObserver() + "</TD><TD>" + date + "</TD>");
				writer.write("<TD>" + speed + "</TD><TD>" + extent.getText() + "</TD><TD>" + longSec + "</TD>");
				writer.write("<TD>" + cmeEnd.getName() + "</TD>");
				writer.write("<TD>" + Formatter.toSdf(getCalendarFrom(cmeEnd.getEndTime())) + "</TD>");
				writer.write("<TD>" + Formatter.toDecimal(cmeEnd.getLongSep()) + "</TD>");
				writer.write("<TD>" + Formatter.toDecimal(cmeEnd.getDistEnd()) + "</TD>");
				writer.write("<TD>" + ToolHelper.isInsideCME(cmeEnd.getLongSep(), extentCmeHalf) + "</TD>");
				writer.write("</TR>\n");
			}
		}

		writer.write("\t  </TABLEDATA>\n");
		writer.write("\t</DATA>\n");
		writer.write("  </TABLE>\n");
		writer.write("</RESOURCE>\n");
		writer.write("</VOTABLE>\n");
		} finally {
			writer.close();
		}
		return f;
	}

	protected File radialToAscii() throws IOException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		// With an extent of 45 this is 22.5, the value isInsideCME checks each separation against.
		double extentCmeHalf = getExtent() / 2;

		File f = File.createTempFile("tmpRadialCat", ".txt");
		log.info("Temporary export file is " + f.getPath());

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8"));
		try {

		writer.write("#");
		writer.newLine();
		// Linkcat mode writes one header line naming the LINKCAT source; radial mode writes a
		// title line and the two source lines.
		if (linkcatMode) {
			writer.write("# " + getCmeType().getName() + " Catalog " + ASCII_HDR2_LINKCAT);
			writer.newLine();
		} else {
			writer.write("# Radial " + getCmeType().getName() + " Catalog");
			writer.newLine();
			writer.write("# " + ASCII_HDR1);
			writer.newLine();
			writer.write("# " + ASCII_HDR2);
			writer.newLine();
		}
		writer.write("#");
		writer.newLine();
		writer.newLine();

		for (CmeRadial cme : catalog.getCatalog()) {
			// Each CME gets one summary line, followed by a two-line column header for its table
			// of ends.
			writer.write("CME_" + dateFormat.format(cme.getStartTime().getTime()) + " : Source=" + cme.getStartElement().getName() + ", obs="
					+ getObserver() + ", startTime=" + Formatter.toSdf(cme.getStartTime()) + ", speed=" + Formatter.toDecimal(cme.getSpeed())
					+ "(km/s), extent=" + Formatter.toDecimal((getExtent())) + "\u00b0, \u03c6=" + Formatter.toDecimal(cme.getLongitude()) + "\u00b0");
			writer.newLine();
			writer.newLine();
			writer.write("Target\t\t\t\t\tt'\t\t\u03c6End(t') - \u03c6Start(t)\trSun\tImpacted");
			writer.newLine();
			writer.write("\t\t\t\t\t\t\t\t(\u00b0)\t\t(AU)");
			writer.newLine();

			boolean cometHeaderWritten = false;
			for (CmeEnd cmeEnd : cme.getCmeEnds()) {
				// Group headers are written only when a CME has more than one end; a single end
				// just gets a blank line before it.
				if (cme.getCmeEnds().size() > 1) {
					// The end with id 199 opens the Planets group and the end with id -236 opens
					// the Probes group, and each resets the comet flag; the first end with an id
					// above 1000000 after them writes Comets once.
					if (cmeEnd.getId() == 199) {
						writer.write("Planets");
						writer.newLine();
						cometHeaderWritten = false;
					} else if (cmeEnd.getId() == -236) {
						writer.write("Probes");
						writer.newLine();
						cometHeaderWritten = false;
					} else if (cmeEnd.getId() > 1000000 && cometHeaderWritten == false) {
						writer.write("Comets");
						writer.newLine();
						cometHeaderWritten = true;
					}
				} else {
					writer.newLine();
				}

				writer.write(cmeEnd.getName() + "\t");

				// Pads the name so the columns line up: after the fixed tab, names under 8
				// characters get three more tabs, under 16 two, and under 24 one, so "Earth" (5
				// characters) is followed by four tabs.
				if (cmeEnd.getName().length() < 8) {
					writer.write("\t");
				}
				if (cmeEnd.getName().length() < 16) {
					writer.write("\t");
				}
				if (cmeEnd.getName().length() < 24) {
					writer.write("\t");
				}

				writer.write(Formatter.toSdf(getCalendarFrom(cmeEnd.getEndTime())) + "\t\t");
				writer.write(Formatter.toDecimal(cmeEnd.getLongSep()) + "\t\t");
				writer.write(Formatter.toDecimal(cmeEnd.getDistEnd()) + "\t");
				writer.write("" + ToolHelper.isInsideCME(cmeEnd.getLongSep(), extentCmeHalf));
				writer.newLine();
			}
			writer.newLine();
		}
		} finally {
			writer.close();
		}
		return f;
	}

	/**
	 * On the first call, sets the JVM-wide default time zone to UTC before creating the calendar,
	 * which affects all later default-zone date handling in the process. The same calendar is
	 * returned on every call, so its value holds only until the next call.
	 */
	private static GregorianCalendar getCalendarFrom(long time) {
		if (gc == null) {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			gc = new GregorianCalendar();
		}

		gc.setTimeInMillis(time);
		return gc;
	}
}
