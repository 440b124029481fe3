/*
 * Collects the parameters of a MEDOC request and launches it on a background thread, either
 * through ExternalLinks.callMedocApi or through ExternalLinks.callMedocHttp. The parameters are a
 * start date, an interval, a cadence, and an observer, instrument, detector and measure.
 * initialize wires the date picker, the unit choice boxes, a MapMenu of observer items built by
 * MedocItemBuilder, the numeric key filters and the button handlers. Choosing a menu leaf calls
 * back into runChoose, which fills the fields, stores the observer and only then enables the two
 * launch buttons, so the tasks never run with obs unset. initComponentWith must come after
 * setDialog, because it ends by showing the dialog.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import eu.schudt.javafx.controls.calendar.DatePicker;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.component.IDialogComponent;
import fr.meldator.irap.pt.client.controller.common.FilterKeyEvent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.MedocModel.Observer;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.MedocModel.WaveLength;
import fr.meldator.irap.spaceElement.Camera;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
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

/**
 * The interface to choose parameters for calling Medoc Application.
 */
public class MedocComponent extends AnchorPane
        implements Initializable, IDialogComponent, IMedoc {

    @FXML protected GridPane startTimeGridPane;
    /**
     * Created here rather than injected from FXML; addDatePicker places it in cell 0,0 of
     * startTimeGridPane during initialize.
     */
    @FXML protected final DatePicker datePicker = new DatePicker("startTime");
    @FXML private TextField timeInterval;
    @FXML private ChoiceBox<String> unitTimeInt;
    @FXML private TextField timeStep;
    @FXML private ChoiceBox<String> unitTimeStep;
    @FXML
    private MenuButton chooseMenuBtn;
    @FXML private TextField observer;
    @FXML private TextField instrument;
    @FXML private TextField detector;
    @FXML private TextField measure;
    @FXML private Button javaBtn;
    @FXML private Button httpBtn;
    @FXML private Button startTimeBtn;
    @FXML private Button endTimeBtn;
    /**
     * Holds the popup of observer, camera and wavelength items; its map links each leaf item to
     * the action that calls runChoose.
     */
    private MapMenu medocMenu;
    /**
     * Set only by runChoose; both tasks read it, so it stays null until a wavelength leaf has been
     * chosen.
     */
    private Observer obs;
    /**
     * Both dates are null until initComponentWith runs, so the start and end buttons would pass
     * null to the picker before then.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Injected through setDialog; initComponentWith and MedocDialogBox dereference it without a
     * null check.
     */
    private DialogComponent dialog;

    /**
     * Initialize the date picker, the map menu, the event Handler for the "Call Medoc" button.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Defaults the picker to the current time until initComponentWith replaces it with the
        // task start date.
        datePicker.selectedDateProperty().set(new Date());
        addDatePicker();
        ExternalLinks.initUnitTime(unitTimeInt);
        ExternalLinks.initUnitTime(unitTimeStep);
        medocMenu = new MapMenu();
        List<Item> list = new ArrayList<Item>();
        // Builds one top-level item per Observer constant, and passes this so that leaf selections
        // come back to runChoose.
        for(Observer observer : Observer.values()) {
            list.add(MedocItemBuilder.getObserverItem(observer, medocMenu.getMap(), this));
        }
        medocMenu.addAll(list);
        // The launch buttons stay disabled until runChoose has filled the fields and set obs.
        javaBtn.setDisable(true);
        httpBtn.setDisable(true);
        // Empties the MenuButton's own item list so that a click only shows the MapMenu popup
        // opened below.
        chooseMenuBtn.getItems().clear();
        // A primary click opens the menu at the pointer's screen position, anchored to
        // chooseMenuBtn; a secondary click hides it.
        chooseMenuBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent t) {
                t.consume();
                if (t.getButton() == MouseButton.PRIMARY) {
                    medocMenu.show(chooseMenuBtn, t.getScreenX(), t.getScreenY());
                    t.consume();
                }
                if (t.getButton() == MouseButton.SECONDARY) {
                    medocMenu.hide();
                    t.consume();
                }
            }
        });
        // Clicking the observer field opens the same menu, again anchored to chooseMenuBtn rather
        // than to the field.
        observer.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent t) {
                t.consume();
                if (t.getButton() == MouseButton.PRIMARY) {
                    medocMenu.show(chooseMenuBtn, t.getScreenX(), t.getScreenY());
                    t.consume();
                }
                if (t.getButton() == MouseButton.SECONDARY) {
                    medocMenu.hide();
                    t.consume();
                }
            }
        });
        // Both numeric fields get an identical FilterKeyEvent setup, so a change to these
        // arguments should also be made for timeStep.
        timeInterval.addEventFilter(KeyEvent.ANY,
                new FilterKeyEvent(timeInterval, 1.0, 1d, 999.0, Formatter.getFormatter(),
                        new SimpleBooleanProperty(),
                        timeInterval.focusedProperty()));
        timeStep.addEventFilter(KeyEvent.ANY,
                new FilterKeyEvent(timeStep, 1.0, 1d, 999.0, Formatter.getFormatter(),
                        new SimpleBooleanProperty(),
                        timeStep.focusedProperty()));
        javaBtn.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                callMedoc();
            }
        });
        httpBtn.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                callMedocHttp();
            }
        });
        // Moves the picker to the planned task's start date; the end button below does the same
        // with the end date.
        startTimeBtn.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                datePicker.selectedDateProperty().set(startDate);
            }
        });
        endTimeBtn.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                datePicker.selectedDateProperty().set(endDate);
            }
        });
    }

    /**
     * The dates are stored before initComponent runs, because it copies startDate into the picker.
     */
    public void initComponentWith(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        initComponent();
        dialog.show();
    }

    private void initComponent() {
        // Items 3 and 2 are chosen from the lists filled by ExternalLinks.initUnitTime, which must
        // therefore hold at least four entries.
        unitTimeInt.setValue(unitTimeInt.getItems().get(3));
        unitTimeStep.setValue(unitTimeStep.getItems().get(2));
        datePicker.selectedDateProperty().set(startDate);
    }

    @Override
    public void runChoose(Observer obs, Camera camera, WaveLength waveLength) {
        this.obs = obs;
        observer.setText(obs.getName());
        instrument.setText(camera.getInstrument());
        detector.setText(camera.getName());
        measure.setText(waveLength.getShortName());
        javaBtn.setDisable(false);
        httpBtn.setDisable(false);
    }

    @Override
    public void setDialog(DialogComponent dialog) {
        this.dialog = dialog;
    }

    public DialogComponent getDialog() {
        return dialog;
    }

    /**
     * Add a DatePicker to choose a date.
     */
    protected void addDatePicker() {
        ExternalLinks.setStyleDate(datePicker);
        startTimeGridPane.add(datePicker, 0, 0);
    }

    /**
     * Launch the medoc Application.
     */
    private void callMedoc() {
        // Runs on its own thread, so the window stays usable while JHelioviewer runs. A failure is
        // printed and shown in an error dialog.
        final Task<Object> callMedocWorker = callMedocWorker();
        // The failure handler runs on the FX thread, so it can open the error dialog directly.
        callMedocWorker.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                callMedocWorker.getException().printStackTrace();
                DialogBox.error(" Error while calling MEDOC interface.\n");
            }
        });
        new Thread(callMedocWorker).start();
    }

    /**
     * The task reads the picker, the text fields and the unit boxes when call() runs, not when the
     * button is clicked; the interval and cadence are passed in seconds.
     */
    private Task<Object> callMedocWorker() {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                ExternalLinks.callMedocApi(datePicker.selectedDateProperty().get(),
                        getInterval(), getCadence(), obs.getName(),
                        instrument.getText(),
                        detector.getText(), measure.getText());
                return true;
            }
        };
    }

    /**
     * Wrap the method medoc to allow parallel running.
     */
    private void callMedocHttp() {
        // Uses a state listener instead of setOnFailed, so that success, failure and cancellation
        // all restore the pane and cursor.
        final Task callMedocHttpWorker = callMedocHttpWorker();
        callMedocHttpWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable,
                                Worker.State oldState, Worker.State newState) {
                if (newState == Worker.State.SUCCEEDED) {
                    endCursor();
                } else if (newState == Worker.State.FAILED
                        || newState == Worker.State.CANCELLED) {
                    endCursor();
                    DialogBox.error(" Error while calling MEDOC interface.\n");
                    if ( callMedocHttpWorker.getException() != null) {
                        System.out.println(callMedocHttpWorker.getException().getMessage());
                    }
                }
            }
        });
        // Starting the thread before calling waitCursor is harmless, because state changes reach
        // the listener on the FX thread only after this handler returns.
        new Thread(callMedocHttpWorker).start();
        waitCursor();
    }

    /**
     * Async task to allow launching the medoc Application parallelly.
     */
    private Task<Object> callMedocHttpWorker() {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                // Sends obs.name(), the enum constant name such as "STEREO_A", whereas the Java
                // path sends getName(), which gives "STEREO-A".
                ExternalLinks.callMedocHttp(datePicker.selectedDateProperty().get(),
                        obs.name(), instrument.getText(),
                        detector.getText(), measure.getText());
                return true;
            }
        };
    }

    /**
     * Get the step time from TextField step Time.
     */
    private long getCadence() {
        // Parses the text as a double, truncates it to a long and converts it with the selected
        // unit; for example, "2.7" becomes 2 before conversion.
        return ExternalLinks.computeTimeInSeconds(Formatter.toDouble(timeStep.getText()).longValue(),
                unitTimeStep.getValue());
    }

    /**
     * Get the interval time from TextField Interval
     */
    private long getInterval() {
        return ExternalLinks.computeTimeInSeconds(Formatter.toDouble(timeInterval.getText()).longValue(),
                unitTimeInt.getValue());
    }

    /**
     * Disabling the whole pane blocks a second launch while the HTTP task runs; getScene() must be
     * non-null, so the pane has to be attached to a scene.
     */
    private void waitCursor() {
        setDisable(true);
        getScene().setCursor(Cursor.WAIT);
    }

    private void endCursor() {
        setDisable(false);
        getScene().setCursor(null);
    }
}
