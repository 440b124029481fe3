/*
 * Coordinates a radial-propagation tool pane built from a dashboard, a J-map view, a radio
 * spectrogram view, fit-parameter panels and a time table. Changes arrive through property
 * listeners. A dashboard change first runs a drag computation on a background thread. When that
 * task ends it raises hasChanged, which starts the main radial computation on another thread and
 * refreshes the views once it finishes. hasChanged and pendingCompute together let only one radial
 * computation run at a time, and replay one request made meanwhile. End-source changes are
 * listened to only after the first initComponentWith call, and setJMapTool pushes the chosen tool
 * down to the child components.
 */
package fr.meldator.irap.pt.client.controller.tools;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.eclipticPlane.EclipticPlaneController;
import fr.meldator.irap.pt.client.controller.timestamp.TimestampController;
import fr.meldator.irap.pt.client.controller.tools.catalog.RadialCatalogDialogBox;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.AmdaDialogBox;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.ApisDialogBox;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.MedocDialogBox;
import fr.meldator.irap.pt.client.controller.tools.fitParameter.FitParameterComponent;
import fr.meldator.irap.pt.client.controller.tools.jmap.JMapRadialComponent;
import fr.meldator.irap.pt.client.controller.tools.radial.RadialDashboardController;
import fr.meldator.irap.pt.client.controller.tools.radio.RadioFitParameterComponent;
import fr.meldator.irap.pt.client.controller.tools.radio.RadioRadialComponent;
import fr.meldator.irap.pt.client.controller.tools.samp.JSampController;
import fr.meldator.irap.pt.client.controller.tools.timetable.TimeTableRadialController;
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
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

public class RadialController extends GridPane implements ICustomComponent, IToolController {

	/**
	 * Busy flag and trigger for the main radial computation. Setting it to true requests a
	 * computation, and computeRadial's state listener sets it back to false when the task
	 * succeeds, fails or is cancelled.
	 */
	private BooleanProperty hasChanged = new SimpleBooleanProperty();
	
	/**
	 * Currently selected J-map tool. Its listener hands each non-null value to the dashboard, the
	 * J-map component and the radio component.
	 */
	private ObjectProperty<JMapTool> jMapTool = new SimpleObjectProperty<JMapTool>();

	@FXML
	protected RadialController rootRadial;
	@FXML
	public RadialDashboardController radialDashboardComponent;

	@FXML
	protected JMapRadialComponent jMapRadialComponent;

	@FXML
	protected RadioRadialComponent radioComponent;

	@FXML
	protected TimeTableRadialController timeTableComponent;

	@FXML
	protected FitParameterComponent fitParameterComponent;

	@FXML
	protected RadioFitParameterComponent radioFitParameterComponent;

	@FXML
	protected Tab fitResultTab;

	@FXML
	protected TabPane radioTabPane;

	@FXML
	protected Tab radioFitResultTab;

	@FXML
	protected Tab timetableTab;

	/**
	 * Set by the first initComponentWith call, so later calls only refresh the views instead of
	 * wiring listeners a second time.
	 */
	private boolean isInitialized;

	/**
	 * Records a computation request that arrived while hasChanged was already true. The hasChanged
	 * listener consumes it when the flag falls back to false.
	 */
	private boolean pendingCompute;

	public RadialController() {
		// Must run before the listeners below, because they dereference the @FXML fields
		// radialDashboardComponent and jMapRadialComponent.
		CustomComponent.initCustomComponent(this);
		
		// A dashboard change recomputes the drag model first. The full radial computation follows
		// only when that drag task ends and raises hasChanged. A change back to false is ignored.
		radialDashboardComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue)
					computeRadialDrag();
			}
		});
		
		jMapTool.addListener(new ChangeListener<JMapTool>() {
			@Override
			public void changed(ObservableValue<? extends JMapTool> observable, JMapTool oldValue, JMapTool newValue) {
				// A null tool is ignored. Otherwise each fit result tab is handed to its
				// component, and the radio tab pane goes back to its first tab.
				if(newValue != null) {
					radialDashboardComponent.setJMapTool(newValue);
					jMapRadialComponent.setJMapTool(newValue);
					jMapRadialComponent.setFitResultTab(fitResultTab);
					radioComponent.setJMapTool(newValue);
					radioTabPane.getSelectionModel().selectFirst();
					radioComponent.setFitResultTab(radioFitResultTab);
					}
				}
		});
		
		// Pushes J-map changes back into the radial model. The current tool then decides the next
		// step: INSITU takes Carrington values and the start view from the radial. Any other tool
		// marks the radial non-in-situ and copies its start time into the dashboard start date.
		jMapRadialComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					jMapRadialComponent.updateRadial(radialDashboardComponent.radial);
					radialDashboardComponent.updateLinkcatMode();

					// Relies on a tool having been selected before the J-map reports a change,
					// since get() is dereferenced here.
					if(jMapTool.get().equals(JMapTool.INSITU)) {
						radialDashboardComponent.updateCarringtonFromRadial();
						radialDashboardComponent.updateStartView();
					} else {
						radialDashboardComponent.radial.setInSitu(false);
						radialDashboardComponent.getStartDate().set(radialDashboardComponent.radial.getStartTime().getTime());
						// a click fit of the J-map is also drawn on the radio spectrogram
						if(jMapTool.get().equals(JMapTool.CLICK) && jMapRadialComponent.getModel().jMapCompute.getFitPoints() != null)
							radioComponent.updateFromJMapClickFit(jMapRadialComponent.getModel().jMapCompute);
					}
				}
			}
		});

		getHasChanged().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// computeRadial clears this flag when it ends, so each rise to true runs one
				// computation. JavaFX fires change listeners only on a different value, so a
				// request made while one is still running is recorded and runs once the flag falls.
				if (newValue)
					computeRadial();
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
	 * Initialize the component with a timestamp controller and the ecliptic plane
	 * 
	 * @param eclipticPlaneController The ecliptic plane controller
	 * @param timestampController     The timestamp
	 */
	@Override
	public void initComponentWith(EclipticPlaneController eclipticPlaneController, TimestampController timestampController) {
		if (isInitialized) {
			// On later calls the views are refreshed only while RADIAL is the ecliptic plane's
			// active tool.
			if (eclipticPlaneController.getTool() == Tool.RADIAL) {
				radialDashboardComponent.updateEcliptic();
				radialDashboardComponent.updateResultTime();
				jMapRadialComponent.updateEclipticFOV();
			}
		} else {
			isInitialized = true;

			// The first call connects the children to the shared ecliptic plane and selected date.
			// It also shares the dashboard's start source and speed with the J-map and radio
			// components.
			radialDashboardComponent.initComponentWith(eclipticPlaneController, timestampController);
			jMapRadialComponent.initComponentWith(eclipticPlaneController, timestampController.selectedDateProperty());
			jMapRadialComponent.setStartSource(radialDashboardComponent.radialStartEndController.getStartModel().getStartSource());
			radioComponent.initWith(timestampController.selectedDateProperty(), radialDashboardComponent.radialStartEndController.getStartModel().getSpeed());
			radioComponent.setFitParameterComponent(radioFitParameterComponent);
			radialDashboardComponent.radialStartEndController.getEndSource().addListener(new ChangeListener<SpaceElement>() {
				@Override
				public void changed(ObservableValue<? extends SpaceElement> observable, SpaceElement oldValue, SpaceElement newValue) {
					// A null end source is ignored, and so is a new element with the same name as
					// the previous one. Reselecting an equally named element therefore does not
					// recompute.
					if (newValue == null || (oldValue != null && oldValue.getName().equals(newValue.getName())))
						return;

					// A hidden end leaves the radial with no end element, but a computation is
					// still requested.
					if (radialDashboardComponent.radialStartEndController.isEndVisible())
						radialDashboardComponent.radial.setEndElement(newValue);
					else
						radialDashboardComponent.radial.setEndElement(null);
					// When a computation already holds hasChanged true, setting it again fires no
					// change event. The request is stored in pendingCompute so that it runs once
					// the flag falls.
					if (getHasChanged().get())
						pendingCompute = true;
					
					getHasChanged().set(true);
				}
			});
			
			fitParameterComponent.setJMapRadialComponent(jMapRadialComponent);
		}
	}

	/**
	 * Runs the dashboard's radial computation on a new thread and shows a wait cursor until it
	 * ends. Task state changes are delivered on the JavaFX application thread, so the handler can
	 * update the views directly.
	 */
	private void computeRadial() {
		Task <Object> computeRadialWorker = computeRadialWorker();
		computeRadialWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
				if (newState == Worker.State.SUCCEEDED) {
					radialDashboardComponent.endCursor();
					radialDashboardComponent.updateView();
					jMapRadialComponent.updateView(radialDashboardComponent.radialEnd, radialDashboardComponent.radialStartEndController.isEndVisible());
					
					radialDashboardComponent.updateEcliptic();
					// The flag is cleared only after the views are refreshed, so any replayed
					// pending request sees the finished result.
					getHasChanged().set(false);
				}
				else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					getHasChanged().set(false);
					radialDashboardComponent.endCursor();
					// The end element's name is read before resetEndSource, so the warning names
					// the element whose position failed.
					String endElementName = radialDashboardComponent.radialStartEndController.getEndSource().get().getName();
					radialDashboardComponent.radialStartEndController.resetEndSource();
					DialogBox.warn("Position of " + endElementName + " at start time has not be found.\nDefault End has been reset");
					computeRadialWorker.getException().printStackTrace();
				}
			}
		});

		(new Thread(computeRadialWorker)).start();
		radialDashboardComponent.waitCursor();
	}
	
	/**
	 * The returned value is not used; callers only watch the task state.
	 */
	private Task <Object> computeRadialWorker() {
		return new Task<Object>() {
			@Override protected Object call() throws Exception {
				radialDashboardComponent.computeRadial();
				return true;
			}
		};
	}
	
	/**
	 * Recomputes the drag model on a new thread. Success and failure both end by requesting the
	 * full radial computation, so every dashboard change ends in one.
	 */
	private void computeRadialDrag() {
		Task <Object> computeRadialDragWorker = computeRadialDragWorker();
		computeRadialDragWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
				if (newState == Worker.State.SUCCEEDED) {
					radialDashboardComponent.endCursor();
					radialDashboardComponent.updateDragView();
					// The time table model is updated every time, but its view is rebuilt only
					// while its tab is shown. timetableTabChange rebuilds it when the tab is
					// selected later.
					timeTableComponent.updateModel(radialDashboardComponent.radial);
					if (timetableTab.isSelected())
						timeTableComponent.updateView();
					jMapRadialComponent.updateView(radialDashboardComponent.radial);
					radialDashboardComponent.updateEcliptic();
					// As elsewhere, a request that arrives while hasChanged is true is deferred
					// through pendingCompute.
					if (getHasChanged().get())
						pendingCompute = true;
					getHasChanged().set(true);
				}
				else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					// On failure the radial computation is still requested, and the J-map and
					// ecliptic are redrawn with the current radial before the error is shown.
					if (getHasChanged().get())
						pendingCompute = true;
					getHasChanged().set(true);
					radialDashboardComponent.endCursor();
					jMapRadialComponent.updateView(radialDashboardComponent.radial);
					radialDashboardComponent.updateEcliptic();
					DialogBox.error("Error while computing Radial propagation with drag model");
					computeRadialDragWorker.getException().printStackTrace();
					System.out.println("computeRadialDragWorker. " + computeRadialDragWorker.getException().getMessage());
				}
			}
		});

		(new Thread(computeRadialDragWorker)).start();
		radialDashboardComponent.waitCursor();
	}
	
	private Task <Object> computeRadialDragWorker() {
		return new Task<Object>() {
			@Override protected Object call() throws Exception {
				// The drag is computed only when the radial uses the drag model. Otherwise the
				// task simply succeeds.
				if (radialDashboardComponent.radial.isDragModel())
					radialDashboardComponent.radial.computeDrag();
				return true;
			}
		};
	}
	
	/**
	 * Open the radial catalog dialog box
	 * @param event The event
	 */
	@FXML void catalogBtnAction(ActionEvent event) {
		RadialCatalogDialogBox.show(radialDashboardComponent.radial);
	}
	
	/**
	 * Open the AMDA Dialog Box
	 * @param event The event
	 */
	@FXML void amdaBtnAction(ActionEvent event) {
		// Both this dialog and MEDOC receive the radial start time and the end time held by
		// radialEnd as the period.
		AmdaDialogBox.show(radialDashboardComponent.radial.getStartTime().getTime(), radialDashboardComponent.radialEnd.getEndTime().getTime());
	}

	/**
	 * Open the MEDOC Dialog Box
	 * @param event The event
	 */
	@FXML void medocBtnAction(ActionEvent event) {
		MedocDialogBox.show(radialDashboardComponent.radial.getStartTime().getTime(), radialDashboardComponent.radialEnd.getEndTime().getTime());
	}

	/**
	 * Open the APIS Dialog Box
	 * @param event The event
	 */
	@FXML void apisBtnAction(ActionEvent event) {
		// APIS receives the name of radialEnd's end source and radialEnd's end time.
		SpaceElement spe = radialDashboardComponent.radialEnd.getEndSource();
		Date date = radialDashboardComponent.radialEnd.getEndTime().getTime();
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

	public BooleanProperty getHasChanged() {
		return hasChanged;
	}

	// Accessors //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void setHasChanged(BooleanProperty hasChanged) {
		// The constructor's listener stays on the previous property. A property passed here
		// carries only the listeners its caller added.
		this.hasChanged = hasChanged;
	}

	@Override
	public ObjectProperty<JMapTool> getJMapTool() {
		return jMapTool;
	}

	/**
	 * Set the {@link JMapTool} of Radial, RadioRadial & JMap radial
	 * @param jMapTool The {@link JMapTool}
	 */
	@Override
	public void setJMapTool(JMapTool jMapTool) {
		// Setting the same tool again fires no change event, so the child components are updated
		// only when the tool differs.
		this.jMapTool.set(jMapTool);
	}
}
