/*
 * Builds a dialog where the user picks an observer and a parameter set from a nested menu, a start
 * date and an interval, and then asks ExternalLinks.callAmda for a plot on a background thread.
 * The menu is built in initialize from every Observer through AmdaItemBuilder. Its leaf callbacks
 * call runChoose, which stores the observer id, fills the text fields and enables OK. setDialog
 * must have run before initComponentWith, because that method resets the fields and then shows the
 * dialog. On OK the worker reads obsId, the picker date, the interval and the parameter text, and
 * its state listener restores the cursor and reports an empty result or an error.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import eu.schudt.javafx.controls.calendar.DatePicker;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.component.IDialogComponent;
import fr.meldator.irap.pt.client.controller.common.FilterKeyEvent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.AmdaModel.Observer;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.AmdaModel.PlotParam;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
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

public class AmdaComponent extends AnchorPane implements Initializable, IDialogComponent, IAmda {
	private static final Logger log = LoggerFactory.getLogger(AmdaComponent.class);

	/**
	 * Null until setDialog runs, and initComponentWith calls show on it, so the dialog must be set
	 * first.
	 */
	private DialogComponent dialog;
	@FXML protected GridPane gridPane;
	@FXML protected GridPane startTimeGridPane;
 	/**
 	 * Created here rather than loaded from the layout; addDatePicker places it in
 	 * startTimeGridPane. Its selected date is the start time sent to AMDA and the value tested
 	 * against the Juno cut-off.
 	 */
 	@FXML protected final DatePicker datePicker = new DatePicker("startTime");
 	@FXML private TextField timeInterval;
	@FXML private ChoiceBox<String> unitTimeInt ;
    @FXML private MenuButton chooseMenuBtn;
	@FXML private TextField observer;
	@FXML private TextField parameters;
	@FXML private Button okBtn;
	@FXML private Button startTimeBtn;
	@FXML private Button endTimeBtn;

	/**
	 * Built in initialize; its map ties each parameter sub-item to the callback that calls
	 * runChoose.
	 */
	private MapMenu amdaMenu;
	/**
	 * Both bounds come from initComponentWith; the start and end buttons copy them back into the
	 * date picker.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Reset to false before each call and then set from the callAmda result; the state listener
	 * reads it to warn when nothing was found.
	 */
	private boolean plotIsFound;
	/**
	 * Observer id plus any parameter suffix, set by runChoose; it stays null until a choice is
	 * made, which is why OK starts disabled.
	 */
	private String obsId;

	@Override
	public void initialize(URL arg0, ResourceBundle arg1) {
		// Today's date is a placeholder until initComponent sets the start date.
		datePicker.selectedDateProperty().set(new Date());
		addDatePicker();
		ExternalLinks.initUnitTime(unitTimeInt);
		// FilterKeyEvent sees every key event on the interval field before the field does.
		timeInterval.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(timeInterval, 4, 1, 9999,
				Formatter.getFormatter(), new SimpleBooleanProperty(), timeInterval.focusedProperty()));

		amdaMenu = new MapMenu();
		List<Item> items = new ArrayList<>();
		Map<Item, ISelectedItem> map= amdaMenu.getMap();
		// One top-level item per Observer constant; AmdaItemBuilder fills map with the selection
		// callbacks for its sub-items.
		for (Observer obs : Observer.values()) {
			items.add(AmdaItemBuilder.getObserverItem(obs, map, this));
		}
		amdaMenu.addAll(items);
		// OK stays disabled until runChoose has a complete observer and parameter choice.
		okBtn.setDisable(true);
		// Any items the layout gave the button are dropped, so clicks open amdaMenu instead.
		chooseMenuBtn.getItems().clear();
		chooseMenuBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// The event is consumed before the button test, so it goes no further whichever
				// button was pressed.
				event.consume();
	        	if (event.getButton().equals(MouseButton.PRIMARY)) {
		        	amdaMenu.show(chooseMenuBtn, event.getScreenX(), event.getScreenY());
					event.consume();
	        	}
	        	if (event.getButton().equals(MouseButton.SECONDARY)) {
	        		amdaMenu.hide();
	        		event.consume();
	        	}
			}
		});

		// Clicking the observer field opens the same menu, anchored to chooseMenuBtn, so either
		// control can start a choice.
		observer.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				event.consume();
	        	if (event.getButton().equals(MouseButton.PRIMARY)) {
	        		amdaMenu.show(chooseMenuBtn, event.getScreenX(), event.getScreenY());
					event.consume();
	        	}
	        	if (event.getButton().equals(MouseButton.SECONDARY)) {
	        		amdaMenu.hide();
	        		event.consume();
	        	}
			}
		});

		startTimeBtn.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// If initComponentWith has never run, startDate is still null and is set as the
				// picker date.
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

	@FXML
	public void onClickOK() {
		// The date picker's checkAndUpdateDate runs before callAmda, so the worker reads the
		// picker's updated date.
		datePicker.checkAndUpdateDate(true);
		callAmda();
	}

	/**
	 * Initializes the dialog box
	 */
	public void initComponentWith(Date start, Date end) {
		this.startDate = start;
		this.endDate = end;
		initComponent();
		dialog.show();
	}

	private void initComponent() {
		// Index 2 of the list that ExternalLinks.initUnitTime fills is the default unit, so that
		// list must have at least three entries.
		unitTimeInt.setValue(unitTimeInt.getItems().get(2));
		datePicker.selectedDateProperty().set(startDate);
		observer.setText("");
		parameters.setText("");
		okBtn.setDisable(true);

	}

	@Override
	public void runChoose(Observer obs, PlotParam param) {
		this.obsId = obs.getId();
		// Suffixes the observer id for the STEREO EP and Solar Orbiter MAG
		// parameters
		if (PlotParam.PP_ST_EP.equals(param)) {
			// Example: STEREO_A with PP_ST_EP gives "STEREO-A-EP", and SOLO with PP_SO_MAG gives
			// "SOLO_MAG"; every other pair keeps the bare id.
			this.obsId += "-EP";
		}
		if (PlotParam.PP_SO_MAG.equals(param)) {
			this.obsId += "_MAG";
		}
		observer.setText(obs.getName());
		// The short list is the text sent as parameters; for PPM the menu shows "_N_SW, V_SW" but
		// the field gets "N_SW, V_SW".
		parameters.setText(param.getShortList());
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
		startTimeGridPane.add(datePicker, 0, 0);
	}

	/**
	 * Call Amda
	 */
	private void callAmda() {
		Task<Object> callAmdaWorker = callAmdaWorker();
		// The listener is attached before the thread starts so that no state change is missed;
		// Task state changes are delivered on the FX application thread, where dialogs can be
		// shown.
		callAmdaWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,
					Worker.State newState) {
				if (newState == Worker.State.SUCCEEDED) {
					endCursor();
					if (!plotIsFound) {
						DialogBox.warn("No data found");
					}
				} else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					endCursor();
					if (callAmdaWorker.getException() != null) {
						DialogBox.error(" Error while calling AMDA interface.\n"
								+ callAmdaWorker.getException().getMessage());
					} else {
						DialogBox.error(" Error while calling AMDA interface.\n ");
					}
				}
			}
		});

		// Cleared before the thread starts so that an earlier success cannot hide an empty result.
		plotIsFound = false;
		new Thread(callAmdaWorker).start();
		// The whole pane is disabled, so OK cannot start a second call until endCursor runs.
		waitCursor();
	}

	/**
	 * Call Amda worker
	 *
	 * @return callAmdaWorker Task
	 */
	private Task<Object> callAmdaWorker() {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				// A local copy takes the Juno suffix, so the obsId field stays bare and repeated
				// calls do not stack suffixes.
				String finalObsId = obsId;
				if (finalObsId.equals(Observer.JUNO.getId())) {
					GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
					// Months are zero-based here. The fields are cleared first, so the cut-off is
					// midnight UTC.
					cal.clear();
					cal.set(2016, 5, 30);
					// Dates before the cut-off get "_CRUISE" and all later ones get
					// "_JUPITER_ORBIT", for example "JUNO_CRUISE".
					if (datePicker.selectedDateProperty().get().before(cal.getTime())) {
						finalObsId += "_CRUISE";
					} else {
						finalObsId += "_JUPITER_ORBIT";
					}
				}
				// The boolean from ExternalLinks.callAmda drives the "No data found" warning; the
				// listener ignores the task's own return value.
				plotIsFound = ExternalLinks.callAmda(datePicker.selectedDateProperty().get(), getInterval(), finalObsId,
						parameters.getText());
				return true;
			}
		};
	}

	private long getInterval() {
		// longValue truncates the parsed number toward zero, so "2.7" becomes 2 before
		// computeTimeInSeconds applies the chosen unit.
		return ExternalLinks.computeTimeInSeconds(Formatter.toDouble(timeInterval.getText()).longValue(),
				unitTimeInt.getValue());
	}

	/**
	 * Sets a wait cursor and disables the component
	 */
	private void waitCursor() {
		// The pane is disabled along with the wait cursor; both are undone only by endCursor from
		// the state listener.
		this.setDisable(true);
		this.getScene().setCursor(Cursor.WAIT);
	}

	/**
	 * Resets the cursor and enables the component again.
	 */
	private void endCursor() {
		this.setDisable(false);
		this.getScene().setCursor(null);
	}
}
