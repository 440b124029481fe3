/*
 * Builds a dialog for querying APIS images: the user picks a target planet, an end date, an
 * interval and a processing level, and OK runs ExternalLinks.getApisGranules on a background
 * thread. The returned list replaces the granules field. The task's state listener then either
 * opens an ApisImagesDialogBox with those granules or warns that none were found. The dialog
 * reference is static, so every instance shares it, and setDialog must run before
 * initComponentWith shows it.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import eu.omp.irap.vespa.epntapclient.granule.Granule;
import eu.schudt.javafx.controls.calendar.DatePicker;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.component.IDialogComponent;
import fr.meldator.irap.pt.client.controller.common.FilterKeyEvent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;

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
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

public class ApisComponent extends AnchorPane implements Initializable, IDialogComponent {

	/**
	 * Static, so it is shared by every instance; it is also passed as the owner of the warning and
	 * error boxes.
	 */
	public static DialogComponent dialog;
	@FXML protected GridPane endTimeGridPane;
 	/**
 	 * Holds the end time; addDatePicker places it in endTimeGridPane.
 	 */
 	@FXML protected final DatePicker datePicker = new DatePicker("endTime");

	@FXML private ChoiceBox<String> targetCb;
	@FXML private TextField timeInterval;
	@FXML private ChoiceBox<String> unitTimeInt ;
	@FXML private TextField timeInt;
    @FXML private MenuButton chooseMenuBtn;
	@FXML private ChoiceBox<String> processLevel;
	@FXML private Button okBtn;

	/**
	 * Replaced as a whole by the worker; the listener reads it only after the task has succeeded.
	 */
	private List<Granule> granules = new ArrayList<Granule>();

	@Override
	public void initialize(URL arg0, ResourceBundle arg1) {

		datePicker.selectedDateProperty().set(new Date());
		addDatePicker();

		// Targets are filled before initComponent sets one as the value.
		initTargets();
		ExternalLinks.initUnitTime(unitTimeInt);
		timeInterval.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(timeInterval, 10, 1, 9999, Formatter.getFormatter(), new SimpleBooleanProperty(), timeInterval.focusedProperty()));

		// OK is wired here in code; every mouse click on it starts a new query.
		okBtn.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				callApis();
			}
		});
	}

	/**
	 * Initializes the dialog box
	 */

	public void initComponentWith(String target, Date date) {
		initComponent(target, date);
		dialog.show();
	}

	private void initComponent(String target, Date date) {
		targetCb.setValue(target);
		// Each opening resets the interval to "10", the unit to index 3 of the initUnitTime list
		// and the level to the first entry in processLevel.
		timeInterval.setText("10");
		unitTimeInt.setValue(unitTimeInt.getItems().get(3));
		processLevel.setValue(processLevel.getItems().get(0));
		datePicker.selectedDateProperty().set(date);
	}

	@Override
	public void setDialog(DialogComponent dialog) {
		ApisComponent.dialog = dialog;
	}

	public DialogComponent getDialog() {
		return dialog;
	}

	protected void addDatePicker() {
		ExternalLinks.setStyleDate(datePicker);
		endTimeGridPane.add(datePicker, 0, 0);
	}

	/**
	 * Call Apis
	 */
	private void callApis() {
		Task<Object> callApisWorker = callApisWorker();
		callApisWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue , Worker.State newState) {
			    if (newState == Worker.State.SUCCEEDED) {
			    	endCursor();
					// An empty list gives a warning instead of an image dialog.
					if (granules.size() > 0) {
						new ApisImagesDialogBox("Selected " + targetCb.getValue() + " "
									+ processLevel.getValue() + " images").show(granules);
					} else {
						DialogBox.warn("No APIS images found", dialog);
					}
			    }
			    else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
			    	endCursor();
			    	// The error box is shown first, then any exception's stack trace is printed.
			    	DialogBox.error(" Error while calling APIS interface.\n", dialog);
			    	if (callApisWorker.getException() != null) {
						callApisWorker.getException().printStackTrace();
					}
				}
			}
		});

		new Thread(callApisWorker).start();
		// The pane stays disabled until endCursor runs from the listener.
		waitCursor();
	}

	/**
	 * Call Apis worker
	 *
	 * @return callApisWorker Task
	 */
	private Task<Object> callApisWorker() {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				// The target, date, interval in seconds and level number are read here and passed
				// to ExternalLinks.getApisGranules.
				granules = ExternalLinks.getApisGranules(targetCb.getValue(), datePicker.selectedDateProperty().get(),
						getInterval(), getProcLevel());
				return true;
			}
		};
	}

	private long getInterval() {
		return ExternalLinks.computeTimeInSeconds(Formatter.toDouble(timeInterval.getText()).longValue(),
				unitTimeInt.getValue());
	}

	private int getProcLevel() {
		// Maps the level label to the number sent to getApisGranules: "raw" gives 3, "processed" 4
		// and "projections" 5, and any other label falls back to 4.
		if (processLevel.getValue().equals("raw")) {
			return 3;
		} else if (processLevel.getValue().equals("processed")) {
			return 4;
		} else if (processLevel.getValue().equals("projections")) {
			return 5;
		} else {
			return 4;
		}
	}

	public void initTargets() {
		// Clearing first keeps a repeated call from adding the names twice; these three names
		// match what ApisDialogBox.show accepts.
		targetCb.getItems().clear();
		targetCb.getItems().add ("JUPITER");
		targetCb.getItems().add ("SATURN");
		targetCb.getItems().add ("URANUS");
	}


	/**
	 * Sets a wait cursor and disables the component
	 */
	private void waitCursor() {
		// The pane is disabled along with the wait cursor; both are undone only by endCursor.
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
