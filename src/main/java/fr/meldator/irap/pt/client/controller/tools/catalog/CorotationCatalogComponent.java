/*
 * Builds the CIR corotation catalogue dialog: the user picks a start date, a half-width time
 * interval, a target, an observer, a spread and an output format, and the catalogue is then
 * fetched and opened. OK stays disabled until a target is chosen through the target menu, which
 * calls back through ICatalog. Pressing OK runs the service call on a background Task; on success
 * the shared catalog field is written to a temporary VOTable or text file by the matching
 * exporter. A second Task then opens that file. While each Task runs, the whole pane is disabled
 * and shows a wait cursor.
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
import fr.meldator.irap.tool.corotation.CirCorotation;
import fr.meldator.irap.tool.corotation.CirEnd;
import fr.meldator.irap.tool.corotation.CorotationCatalog;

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
import java.util.List;
import java.util.ResourceBundle;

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

public class CorotationCatalogComponent extends AnchorPane implements Initializable, IDialogComponent, ICatalog {


    /**
     * Dialog wrapping this pane; getCatalog passes it to the empty-result warning so the warning
     * has an owner.
     */
    private DialogComponent dialog;

    protected static final Logger log = LoggerFactory.getLogger(CorotationCatalogComponent.class);

    /**
     * Written after "# " as the third and fourth lines of the text export header.
     */
    protected static final String ASCII_HDR1 = "Computation done by CDPP/CNES " +
            "Propagation Tool " + CONFIG.PROJECT_VERSION + " available at " +
            "http://propagationtool.cdpp.eu";

    protected static final String ASCII_HDR2 = "from HELCATS catalogues available" +
            " at https://www.helcats-fp7.eu/catalogues/wp5_cat.html";

    /**
     * Attributes inserted into the opening VOTABLE element, so the string must stay a valid
     * attribute list.
     */
    protected static final String XML_HDR = "version=\"1.3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\"\n" +
            "xmlns:stc=\"http://www.ivoa.net/xml/STC/v1.30\"";

    @FXML
    protected GridPane gridPane;
    /*Grid Date Start*/
    @FXML
    protected GridPane startTime;
    /**
     * Created in code rather than by FXML; addDatePicker puts it in the startTime grid at column
     * 0, row 0.
     */
    @FXML
    protected final DatePicker datePicker = new DatePicker("startTime");

    /*Grid Time Interval*/
    @FXML
    private TextField timeInterval;
    @FXML
    private ChoiceBox<String> unitTimeInt;

    /*Grid of input*/
    @FXML
    private MenuButton targetMenuBtn;
    @FXML
    private TextField target;
    @FXML
    private ChoiceBox<String> observer;
    @FXML
    private ChoiceBox<String> outputFormat;
    @FXML
    private TextField spread;

    @FXML
    private Button okBtn;


    /**
     * Single calendar shared by every instance and reused by getCalendarFrom; it is created on
     * first use.
     */
    private static java.util.GregorianCalendar gc;

    private MapMenu targetMenu;

    /**
     * Centre of the search window, set by initComponentWith and overwritten from the date picker
     * when a search starts.
     */
    private Date startDate;


    /**
     * Id of the chosen space element, or 0 after runChooseAll; passed unchanged to the catalogue
     * service.
     */
    private int targetId;
    /**
     * Written by the background Task and read on the JavaFX thread only after the Task has
     * SUCCEEDED.
     */
    private CorotationCatalog catalog;


    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Fills the picker with the current time until initComponentWith supplies a date.
        this.datePicker.selectedDateProperty().set(new Date());

        addDatePicker();
        ExternalLinks.initUnitTime(unitTimeInt);
        // Each field gets a FilterKeyEvent on every key event, built with the numeric values given
        // here and the shared Formatter.
        timeInterval.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(timeInterval, 4.0, 1.0, 9999.0,
                Formatter.getFormatter(), new SimpleBooleanProperty(), timeInterval.focusedProperty()));
        spread.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(spread, 22.5, 0.0, 180.0,
                Formatter.getFormatter(), new SimpleBooleanProperty(), spread.focusedProperty()));
        // OK stays disabled until runChooseElement or runChooseAll has set a target.
        okBtn.setDisable(true);




        okBtn.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                getCatalog();
            }
        });

        /*Menu*/
        targetMenu = new MapMenu();
        loadMenu();

        // The menu is rebuilt when the shared change flag falls back to false. The rebuild also
        // clears the current target and disables OK.
        SpaceElementCollection.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    loadMenu();
                }
            }

        });

        // Used by both the menu button and the target text field. A primary click opens the menu
        // at the pointer's screen position, and a secondary click hides it.
        EventHandler targetMenuHandler = new EventHandler<MouseEvent>() {
            public void handle(MouseEvent e) {
                e.consume();
                if (e.getButton() == MouseButton.PRIMARY) {
                    targetMenu.show(targetMenuBtn, e.getScreenX(), e.getScreenY());
                    e.consume();
                }
                if (e.getButton() == MouseButton.SECONDARY) {
                    targetMenu.hide();
                    e.consume();
                }
            }

        };

        // The button's own items are cleared because targetMenu is shown as a separate popup.
        targetMenuBtn.getItems().clear();
        targetMenuBtn.setOnMouseClicked(targetMenuHandler);
        target.setOnMouseClicked(targetMenuHandler);


    }


    /**
     * Method which load the menu
     */

    public void loadMenu() {
        // Adds four groups in order: all elements, planets, probes and comets. Each group is built
        // over the menu's shared map with this component as its ICatalog callback.
        List menuList = new ArrayList<>();
        menuList.add(CatalogItemBuilder.getAllItem(targetMenu.getMap(), this));
        menuList.add(CatalogItemBuilder.getPlanetItem(targetMenu.getMap(), this));
        menuList.add(CatalogItemBuilder.getProbeItem(targetMenu.getMap(), this));
        menuList.add(CatalogItemBuilder.getCometItem(targetMenu.getMap(), this));
        // A previous target may no longer exist in the rebuilt menu, so the selection is reset.
        target.setText("");
        okBtn.setDisable(true);
        targetMenu.getItems().clear();
        targetMenu.addAll(menuList);
    }


    @FXML
    public void onClickOK() {
        getCatalog();
    }


    /**
     * The date must be set before initComponent copies it into the picker; the dialog is shown
     * last.
     */
    public void initComponentWith(Date startDate) {
        this.startDate = startDate;
        initComponent();
        dialog.show();
    }

    private void initComponent() {
        // Needs at least four time units and one observer and output format each, or get throws
        // IndexOutOfBoundsException.
        unitTimeInt.setValue(unitTimeInt.getItems().get(3));
        datePicker.selectedDateProperty().set(startDate);
        observer.setValue(observer.getItems().get(0));
        outputFormat.setValue(outputFormat.getItems().get(0));
        target.setText("");
        okBtn.setDisable((true));
    }

    @Override
    public void runChooseElement(SpaceElement e) {
        target.setText(e.getName());
        // Only the id goes to the service; the name is for display only.
        targetId = e.getId();
        okBtn.setDisable(false);
    }

    @Override
    public void runChooseAll() {
        target.setText("ALL");
        // 0 is the id this component sends for the ALL choice.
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


    /*DATE PICKER*/

    /**
     * Add a Date picker to the Start Date grid pane
     */
    protected void addDatePicker() {
        ExternalLinks.setStyleDate(datePicker);
        startTime.add(datePicker, 0, 0);
    }


    /**
     * The state listener runs on the JavaFX thread, so it can safely update the cursor and open
     * dialogs.
     */
    private void getCatalog() {
        final Task getCatalogWorker = getCatalogWorker();
        getCatalogWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldState, Worker.State newState) {
                if (newState == Worker.State.SUCCEEDED) {
                    endCursor();
                    // An empty result is only a warning, and no file is written.
                    if (catalog.getCatalog().size() > 0) {
                        System.out.println("Found catalog");
                        openCorotationCatalog();
                    } else {
                        DialogBox.warn("No catalog found", getDialog());

                    }

                } else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
                    endCursor();
                    // FAILED and CANCELLED both restore the cursor; the Task's exception message
                    // is added when one exists.
                    if (getCatalogWorker.getException() != null) {
                        DialogBox.error(" Error while getting catalog.\n"
                                + getCatalogWorker.getException().getMessage());
                    } else {
                        DialogBox.error(" Error while getting catalog.\n ");
                    }
                }
            }
        });
        // The worker is started before waitCursor; a fast finish on the JavaFX thread cannot slip
        // in between, because the listener runs only after this method returns.
        new Thread(getCatalogWorker).start();
        waitCursor();
    }

    private Task<Object> getCatalogWorker() {
        return new Task<Object>() {

            @Override
            protected Object call() throws Exception {
                // Reads the picker again so that edits made after initComponentWith are used.
                startDate = datePicker.selectedDateProperty().get();
                Date dateStart = new Date();
                // The window is symmetric around startDate. For example, if getInterval returns
                // 86400, the range runs from one day before to one day after.
                dateStart.setTime(startDate.getTime() - getInterval() * 1000);
                Date dateEnd = new Date();
                dateEnd.setTime(startDate.getTime() + getInterval() * 1000);
                // The result is kept in the shared field rather than returned; the Task value is
                // just true.
                catalog = ServiceFactory.getToolService().getCorotationCatalog(dateStart, dateEnd, targetId, getObserver(), getSpread());
                return true;
            }
        };
    }

    private long getInterval() {
        // The text is parsed as a double and truncated to long before unit conversion, so "2.7"
        // counts as 2 of the chosen unit.
        return ExternalLinks.computeTimeInSeconds(Formatter.toDouble(timeInterval.getText()).longValue(), unitTimeInt.getValue());
    }

    private double getSpread() {
        return Formatter.toDouble(spread.getText());
    }

    private String getObserver() {
        return observer.getValue();
    }

    private String getOutputFormat() {
        return outputFormat.getValue();
    }

    /**
     * Disabling the pane blocks a second OK press while a Task runs, and endCursor undoes both
     * changes.
     */
    private void waitCursor() {
        setDisable(true);
        getScene().setCursor(Cursor.WAIT);
    }

    private void endCursor() {
        this.setDisable(false);
        getScene().setCursor(null);
    }

    private void openCorotationCatalog() {
        try {
            // Exactly "VOTABLE" selects XML; any other value gives the text export.
            if (getOutputFormat().equals("VOTABLE")) {
                openFile(corotationToXml());
            } else {
                openFile(corotationToAscii());
            }

        } catch (IOException e) {
            e.printStackTrace();
            log.warn(e.getMessage());
            DialogBox.error(" Error while dowloading CIRs corotation catalog.\n");
        }
    }

    /**
     * Runs the same disable, wait and restore cycle as getCatalog, but for opening the exported
     * file.
     */
    private void openFile(final File file) {
        final Task openFileWorker = openFileWorker(file);
        openFileWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldState, Worker.State newState) {
                if (newState == Worker.State.SUCCEEDED) {
                    endCursor();
                } else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
                    endCursor();
                    DialogBox.error(" Error while opening corotation catalog of CIRs.\n");
                    if (openFileWorker.getException() != null) {
                        log.warn(openFileWorker.getException().getMessage());
                    }
                }
            }
        });
        new Thread(openFileWorker).start();
        waitCursor();
    }

    private Task<Object> openFileWorker(final File file) {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                try {
                    // If opening with the desktop editor throws, the file is opened as a URL
                    // instead. The Task fails only if that fallback also throws.
                    Desktop.getDesktop().edit(file);
                } catch (Exception e) {
                    DesktopBrowser.openURL("File://" + file.getPath());
                }
                return true;
            }
        };
    }

    /**
     * Writes a VOTable to a new temporary file. The finally block closes the writer even when a
     * write fails, which leaves a partial file.
     */
    protected File corotationToXml() throws IOException {
        SimpleDateFormat dfHdr = new SimpleDateFormat("yyyyMMddHHmm");


        File file = File.createTempFile("tmpCorotCat", ".xml");
        log.info("Temporary export file is " + file.getPath());
        BufferedWriter out = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
        try {
        out.write("<?xml version=\"1.0\"?>\n");
        out.write("<VOTABLE " + XML_HDR + " >\n");
        out.write("<RESOURCE name=\"Corotation catalog\">\n");
        out.write("  <TABLE name=\"Corotation catalog\">\n");
        out.write("\t<FIELD name=\"cirID\" datatype=\"char\" arraysize=\"8\"></FIELD>\n");
        out.write("\t<FIELD name=\"scInsitu\" datatype=\"char\" arraysize=\"8\"></FIELD>\n");
        out.write("\t<FIELD name=\"startTime\" datatype=\"char\" xtype=\"dateTime\" ucd=\"time.epoch\" arraysize=\"*\"></FIELD>\n");
        out.write("\t<FIELD name=\"vSolarWind\" datatype=\"float\" unit=\"km/s\"></FIELD>\n");
        out.write("\t<FIELD name=\"spread\" datatype=\"float\" unit=\"deg\"></FIELD>\n");
        out.write("\t<FIELD name=\"phiStart\" datatype=\"float\" unit=\"deg\"></FIELD>\n");
        out.write("\t<FIELD name=\"target\" datatype=\"char\" arraysize=\"30\"></FIELD>\n");
        out.write("\t<FIELD name=\"endTime\" datatype=\"char\" xtype=\"dateTime\" ucd=\"time.epoch\" arraysize=\"*\"></FIELD>\n");
        out.write("\t<FIELD name=\"phiEnd(endTime)-phiStart(startTime)\" datatype=\"float\" unit=\"deg\"></FIELD>\n");
        out.write("\t<FIELD name=\"r(End-Sun)\" datatype=\"float\" unit=\"AU\"></FIELD>\n");
        out.write("\t<FIELD name=\"impacted\" datatype=\"boolean\"></FIELD>\n");
        out.write("\t<DATA>\n");
        out.write("\t  <TABLEDATA>\n");

        // One TR row is written per CirEnd, so a CIR with three ends gives three rows that repeat
        // its name, observer, start time, speed, spread and longitude.
        for (CirCorotation cir : catalog.getCatalog()) {
            // The name is "CIR_" plus the start time as year, month, day, hour and minute digits,
            // in the JVM default time zone.
            String name = "CIR_"+dfHdr.format(cir.getStartTime().getTime());
            String startTime = Formatter.toSdf(cir.getStartTime());
            String vSW = Formatter.toDecimal(cir.getSpeed());
            // Spread is the user's input and is the same on every row, not a value taken from each
            // CIR.
            String spread = Formatter.toDecimal(getSpread());
            String start = Formatter.toDecimal(cir.getLongitude());
            for (CirEnd end : cir.getCirEnds()) {
                out.write("\t\t<TR><TD>"+name+"</TD><TD>"+getObserver()+"</TD><TD>"+startTime+"</TD>");
                out.write("<TD>"+vSW+"</TD><TD>"+spread+"</TD><TD>"+start+"</TD>");
                out.write("<TD>"+end.getName()+"</TD>");
                out.write("<TD>"+ Formatter.toSdf(getCalendarFrom(end.getEndTime()))+"</TD>");
                out.write("<TD>"+Formatter.toDecimal(end.getLongSep())+"</TD>");
                out.write("<TD>"+Formatter.toDecimal(end.getDistEnd())+"</TD>");
                out.write("<TD>"+end.isImpacted()+"</TD>");
                out.write("</TR>\n");
            }
        }

        out.write("\t  </TABLEDATA>\n");
        out.write("\t</DATA>\n");
        out.write("  </TABLE>\n");
        out.write("</RESOURCE>\n");
        out.write("</VOTABLE>\n");
        } finally {
            out.close();
        }
        return file;
    }


    /**
     * Writes the same catalogue as tab-aligned text with a "#" header block, then one section per
     * CIR, all in UTF-8.
     */
    protected File corotationToAscii() throws IOException {
        SimpleDateFormat dfHdr = new SimpleDateFormat("yyyyMMddHHmm");
        File file = File.createTempFile("tmpCorotCat", ".txt");
        log.info("Temporary export file is " + file.getPath());
        BufferedWriter out = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
        try {
        out.write("#");
        out.newLine();
        out.write("# Corotation Catalog");
        out.newLine();
        out.write("# " + ASCII_HDR1);
        out.newLine();
        out.write("# " + ASCII_HDR2);
        out.newLine();
        out.write("#");

        out.newLine();
        out.newLine();


        // Section line with the CIR name, source element, observer, start time, speed, spread and
        // start longitude.
        for (CirCorotation cir : catalog.getCatalog()) {
            out.write("CIR_"+dfHdr.format(cir.getStartTime().getTime())+" : Source="
                    +cir.getStartElement().getName()+", obs="+getObserver()+", startTime="
                    +Formatter.toSdf(cir.getStartTime())+", speed="+Formatter.toDecimal(cir.getSpeed())
                    +"(km/s), spread="+Formatter.toDecimal(getSpread())+"\u00b0, \u03c6="
                    +Formatter.toDecimal(cir.getLongitude())+"\u00b0");
            out.newLine();
            out.newLine();


            out.write("Target\t\t\t\t\tt'\t\t\u03c6End(t') - \u03c6Start(t)\trSun\tImpacted");
            out.newLine();
            out.write("\t\t\t\t\t\t\t\t(\u00b0)\t\t(AU)");
            out.newLine();
            // Makes sure the "Comets" heading is written only once per run of comets; the Planets
            // and Probes headings reset it.
            int cometFlag = 0;
            for (CirEnd end : cir.getCirEnds()) {

                // Group headings are written only when a CIR has more than one end. They start at
                // the end ids 199 and -236, and at the first id above 1000000. A lone end gets a
                // blank line instead.
                if (cir.getCirEnds().size() > 1) {
                    if (end.getId() == 199) {
                        out.write("Planets");
                        out.newLine();
                        cometFlag = 0;

                    } else if (end.getId() == -236) {
                        out.write("Probes");
                        out.newLine();
                        cometFlag = 0;
                    } else if (end.getId() > 1000000 && cometFlag == 0) {
                        out.write("Comets");
                        out.newLine();
                        cometFlag = 1;
                    }
                } else {
                    out.newLine();
                }
                // Pads to the next column. For example, a 4-character name gets 4 tabs and a
                // 20-character name gets 2; names of 24 or more characters get 1.
                out.write(end.getName() + "\t");
                if (end.getName().length() < 8)
                    out.write("\t");
                if (end.getName().length() < 16)
                    out.write("\t");
                if (end.getName().length() < 24)
                    out.write("\t");
                out.write(Formatter.toSdf(getCalendarFrom(end.getEndTime()))+"\t\t");
                out.write(Formatter.toDecimal(end.getLongSep())+"\t\t");
                out.write(Formatter.toDecimal(end.getDistEnd())+"\t");
                out.write(end.isImpacted()+"");

                out.newLine();
            }
            out.newLine();

        }

        } finally {
            out.close();
        }
        return file;
    }


    /**
     * Returns the same shared instance each call, so callers must use it before the next call;
     * both exporters format it right away.
     */
    private static java.util.GregorianCalendar getCalendarFrom(long timeInMillis) {
        if (gc == null) {
            // On first use this sets the JVM-wide default time zone to UTC, which also changes
            // every later default-zone formatting, including the CIR names.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
            gc = new java.util.GregorianCalendar();
        }
        gc.setTimeInMillis(timeInMillis);
        return gc;
    }


}
