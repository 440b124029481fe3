/*
 * Coordinates an SEP propagation tool pane made of a dashboard and a time table. A dashboard
 * change refreshes the time table and raises hasChanged. That flag runs the SEP computation on a
 * background thread and refreshes the dashboard and ecliptic views when it ends. End-source
 * changes raise the flag too, once initComponentWith has run. hasChanged and pendingCompute
 * together allow one computation at a time and replay one deferred request afterward. The jMapTool
 * property is only stored here for the tool interface; nothing in this class listens to it.
 */
package fr.meldator.irap.pt.client.controller.tools;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.eclipticPlane.EclipticPlaneController;
import fr.meldator.irap.pt.client.controller.timestamp.TimestampController;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.AmdaDialogBox;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.ApisDialogBox;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.MedocDialogBox;
import fr.meldator.irap.pt.client.controller.tools.samp.JSampController;
import fr.meldator.irap.pt.client.controller.tools.sep.SepDashboardController;
import fr.meldator.irap.pt.client.controller.tools.timetable.TimeTableSepController;
import fr.meldator.irap.spaceElement.SpaceElement;

import java.util.Date;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.layout.GridPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SepController extends GridPane implements ICustomComponent, IToolController {
	
	protected static final Logger log = LoggerFactory.getLogger(SepController.class);
	
	/**
	 * Busy flag and trigger for the SEP computation. It is set to true to request a computation
	 * and back to false by computeSep's state listener when the task ends.
	 */
	private BooleanProperty hasChanged = new SimpleBooleanProperty();
	
	private ObjectProperty<JMapTool> jMapTool = new SimpleObjectProperty<JMapTool>();
	
	@FXML
	protected SepController rootSep;
	@FXML
    public SepDashboardController sepDashboardComponent;
    
    @FXML
    protected TimeTableSepController timeTableComponent;

	@FXML
	protected Tab timetableTab;

	@FXML
	protected Button amdaBtn, medocBtn, apisBtn, sampBtn;

	private boolean isInitialized;

	/**
	 * Records a request made while hasChanged was already true. The hasChanged listener replays it
	 * once the flag falls.
	 */
	private boolean pendingCompute;
	
	public SepController() {
		CustomComponent.initCustomComponent(this);
		
		// Each dashboard change pushes the SEP model into the time table, redraws the table only
		// while its tab is shown, and then requests a computation.
		sepDashboardComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					timeTableComponent.updateView(sepDashboardComponent.sep);
					if (timetableTab.isSelected())
						timeTableComponent.updateView();
					// If a computation is already running, setting the flag again fires no event,
					// so the request is deferred instead.
					if (getHasChanged().get())
						pendingCompute = true;
					
					getHasChanged().set(true);
				}
			}
		});

		getHasChanged().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Only a rise to true starts work. A change made while a computation still holds the
				// flag true is recorded and runs once the flag falls.
				if (newValue)
					computeSep();
				else if (pendingCompute) {
					pendingCompute = false;
					// Setting true from inside this listener re-enters it and starts the deferred
					// computation.
					getHasChanged().set(true);
				}
			}
		});
	}
	
	
	/**
	 * Initialize the component with a timestamp controller and the ecliptic plane.
	 * 
	 * @param eclipticPlaneController The ecliptic plane controller
	 * @param timestampController     The timestamp
	 */
	@Override
	public void initComponentWith(EclipticPlaneController eclipticPlaneController, TimestampController timestampController) {
		if (isInitialized) {
			// Later calls refresh the ecliptic whichever tool is active, and add no listeners.
			sepDashboardComponent.updateEcliptic();
		} else {
			isInitialized = true;

			sepDashboardComponent.initComponentWith(eclipticPlaneController, timestampController);

			sepDashboardComponent.sepStartEndController.getEndSource().addListener(new ChangeListener<SpaceElement>() {
				@Override
				public void changed(ObservableValue<? extends SpaceElement> observable, SpaceElement oldValue, SpaceElement newValue) {
					// A null end source is ignored, and so is a new element with the same name as
					// the previous one.
					if (newValue == null || (oldValue != null && oldValue.getName().equals(newValue.getName())))
						return;

					// A hidden end leaves the SEP model with no end element, but a computation is
					// still requested.
					if (sepDashboardComponent.sepStartEndController.isEndVisible())
						sepDashboardComponent.sep.setEndElement(newValue);
					else
						sepDashboardComponent.sep.setEndElement(null);
					if (getHasChanged().get())
						pendingCompute = true;
					
					getHasChanged().set(true);
				}
			});
		}
	}
	
	
	/**
	 * Runs the dashboard's SEP computation on a new thread with a wait cursor. State changes reach
	 * the handler on the JavaFX application thread.
	 */
	private void computeSep() {
		Task <Object> computeSepWorker = computeSepWorker();
		computeSepWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {

			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
				if (newState == Worker.State.SUCCEEDED) {
					// Only changes made while the computation ran are kept, not those this handler makes.
					boolean changedMeanwhile = pendingCompute;
					sepDashboardComponent.endCursor();
					sepDashboardComponent.updateView();
					sepDashboardComponent.updateEcliptic();

					log.debug("Listen for SEP Propagation End change : check pfss mode.");
					sepDashboardComponent.updatingWithBrFactor();
					// Restoring the saved value drops any pendingCompute set by the view updates
					// just above. Only a change made during the computation causes a rerun.
					pendingCompute = changedMeanwhile;
					
					// Cleared last, so the listener replays a deferred request only after the
					// views are up to date.
					getHasChanged().set(false);
				} 
				else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					getHasChanged().set(false);
					sepDashboardComponent.endCursor();
					// The name is read before resetEndSource, so the warning names the element
					// that failed.
					String endElementName = sepDashboardComponent.sepStartEndController .getEndSource().get().getName();
					sepDashboardComponent.sepStartEndController.resetEndSource();
					DialogBox.warn("Position of " + endElementName + " at start time has not be found.\nDefault End has been reset");
					computeSepWorker.getException().printStackTrace();
				}
			}
		});

		(new Thread(computeSepWorker)).start();
		sepDashboardComponent.waitCursor();
	}
	
	private Task <Object> computeSepWorker() {
		return new Task<Object>() {
			@Override protected Object call() throws Exception {
				// The dashboard's result becomes the task value, though the listener only checks
				// the state.
				return sepDashboardComponent.computeSep();
			}
		};
	}


	/**
	 * Open the AMDA Dialog Box
	 * @param event The event
	 */
	@FXML void amdaBtnAction(ActionEvent event) {
		// Both this dialog and MEDOC receive the SEP start time and the end time held by sepEnd as
		// the period.
		AmdaDialogBox.show(sepDashboardComponent.sep.getStartTime().getTime(), sepDashboardComponent.sepEnd.getEndTime().getTime());
	}

	/**
	 * Open the MEDOC Dialog Box
	 * @param event The event
	 */
	@FXML void medocBtnAction(ActionEvent event) {
		MedocDialogBox.show(sepDashboardComponent.sep.getStartTime().getTime(), sepDashboardComponent.sepEnd.getEndTime().getTime());
	}

	/**
	 * Open the APIS Dialog Box
	 * @param event The event
	 */
	@FXML void apisBtnAction(ActionEvent event) {
		// APIS receives the name of sepEnd's end source and sepEnd's end time.
		SpaceElement spe = sepDashboardComponent.sepEnd.getEndSource();
		Date date = sepDashboardComponent.sepEnd.getEndTime().getTime();
		ApisDialogBox.show(spe.getName(), date);
	}
	

	/**
	 * Open SAMP frame
	 * @param event The event
	 */
	@FXML void sampBtnAction(ActionEvent event) {
		JSampController.getJSampFrame().setVisible(true);
	}

	
	/**
	 * Update the view if the tab is selected
	 * @param event The event
	 */
	@FXML void timetableTabChange(Event event) {
		if (timetableTab.isSelected()) {
			timeTableComponent.updateView();
		}
	}
	
	// Accessors //////////////////////////////////////////////////////////////////////////////////////////////////////

	public BooleanProperty getHasChanged() {
		return hasChanged;
	}

	public void setHasChanged(BooleanProperty hasChanged) {
		// The constructor's listener stays on the previous property. A property passed here
		// carries only the listeners its caller added.
		this.hasChanged = hasChanged;
	}

	@Override
	public ObjectProperty<JMapTool> getJMapTool() {
		return jMapTool;
	}

	@Override
	public void setJMapTool(JMapTool jMapTool) {
		this.jMapTool.set(jMapTool);
	}
}
