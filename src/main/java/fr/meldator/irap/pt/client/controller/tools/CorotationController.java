/*
 * Coordinates the corotation tool: a dashboard, a JMap view, a time table and a fit-parameter
 * panel are loaded from FXML and tied together through property listeners. Changes from the
 * dashboard, the JMap component or the end source set hasChanged, and its rise to true runs the
 * dashboard's computation on a background thread, then refreshes the dashboard, the ecliptic plane
 * and JMap. A change that arrives while a computation is running is kept in recomputeRequested and
 * starts one more computation when the current one ends. initComponentWith must be called before
 * end-source changes are watched; its first call does the wiring and later calls only refresh.
 */
package fr.meldator.irap.pt.client.controller.tools;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.eclipticPlane.EclipticPlaneController;
import fr.meldator.irap.pt.client.controller.timestamp.TimestampController;
import fr.meldator.irap.pt.client.controller.tools.catalog.CorotationCatalogDialogBox;
import fr.meldator.irap.pt.client.controller.tools.corotation.CorotationDashboardController;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.AmdaDialogBox;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.ApisDialogBox;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.MedocDialogBox;
import fr.meldator.irap.pt.client.controller.tools.fitParameter.FitParameterComponent;
import fr.meldator.irap.pt.client.controller.tools.jmap.JMapCorotationComponent;
import fr.meldator.irap.pt.client.controller.tools.samp.JSampController;
import fr.meldator.irap.pt.client.controller.tools.timetable.TimeTableCorotationController;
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

/**
 * Controller for Corotation Tool (JMap, Dashboard, FitResult, TimeTable).
 */
public class CorotationController
    extends GridPane
    implements ICustomComponent, IToolController
{
    protected final static Logger log = LoggerFactory.getLogger(CorotationController.class);

    /**
     * Raised to true to start a computation and lowered when it ends, so it stays true for as long
     * as one is running.
     */
    private BooleanProperty hasChanged;

    /**
     * Current JMap mode; it is null until setJMapTool is called, and its listener forwards each
     * non-null mode to the sub-components.
     */
    private ObjectProperty<JMapTool> jMapTool;

    @FXML
    protected CorotationController rootCorotation;

    @FXML
    public CorotationDashboardController corotationDashboardComponent;

    @FXML
    protected JMapCorotationComponent jMapCorotationComponent;

    @FXML
    protected TimeTableCorotationController timeTableComponent;

    @FXML
    protected FitParameterComponent fitParameterComponent;

    @FXML
    protected Tab fitResultTab;

    @FXML
    protected Tab timetableTab;

    @FXML
    protected Button amdaBtn;

    @FXML
    protected Button medocBtn;

    @FXML
    protected Button apisBtn;

    @FXML
    protected Button sampBtn;

    /**
     * Guards initComponentWith so the sub-components are wired and the end-source listener is
     * added only once.
     */
    private boolean isInitialized;

    /**
     * Set when a change arrives while hasChanged is already true; a true-to-true set fires no
     * change event, so this flag is the only record of that change. For example, two changes
     * during one run still lead to a single extra computation.
     */
    private boolean recomputeRequested;

    /**
     * Turns a queued change into a new run; callers clear hasChanged first, so setting it to true
     * here is a real change and its listener fires.
     */
    private void requestRecomputeIfPending() {
        if (recomputeRequested) {
            recomputeRequested = false;
            getHasChanged().set(true);
        }
    }

    public CorotationController() {
        this.hasChanged = new SimpleBooleanProperty();
        this.jMapTool = new SimpleObjectProperty<>();

        // Must come before the listeners below, because they dereference the @FXML sub-components
        // that this call fills in.
        CustomComponent.initCustomComponent(this);
        // A dashboard edit refreshes the time table model, its view only if that tab is shown, and
        // the JMap view, then starts or queues a recomputation.
        corotationDashboardComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    timeTableComponent.updateModel(corotationDashboardComponent.corotation);
                    if (timetableTab.isSelected()) timeTableComponent.updateView();

                    jMapCorotationComponent.updateView(corotationDashboardComponent.corotation);
                    if (getHasChanged().get()) recomputeRequested = true;
                    getHasChanged().set(true);
                }
            }
        });

        // Forwards each non-null mode to the dashboard and the JMap component and hands JMap the
        // fit-result tab; a null mode is ignored.
        this.jMapTool.addListener(new ChangeListener<JMapTool>() {

			@Override
			public void changed(ObservableValue<? extends JMapTool> arg0, JMapTool oldValue,
					JMapTool newValue) {
				if (newValue != null) {
					corotationDashboardComponent.setJMapTool(newValue);
					jMapCorotationComponent.setJMapTool(newValue);
					jMapCorotationComponent.setFitResultTab(fitResultTab);
				}

			}
        });

        // When the JMap side changes, its state is copied into the corotation. In INSITU mode the
        // dashboard then recomputes Carrington values and refreshes its start view; otherwise
        // in-situ is switched off and the corotation start time is copied into the dashboard's
        // start date.
        jMapCorotationComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> arg0, Boolean arg1, Boolean newValue) {
                if(newValue) {
                    jMapCorotationComponent.updateCorotation(corotationDashboardComponent.corotation);
                    if(jMapTool.get().equals(JMapTool.INSITU)) {
                        corotationDashboardComponent.updateCarringtonFromCorotation();
                        corotationDashboardComponent.updateStartView();
                    }else {
                        corotationDashboardComponent.corotation.setInSitu(false);
                        corotationDashboardComponent.getStartDate().set(corotationDashboardComponent.corotation.getStartTime().getTime());
                    }
                }

            }
        });

        // Only a false-to-true transition starts a computation.
        getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    computeCorotation();
                }
            }
        });
    }

    /**
     * Initializes ecliptic plane controller and timestamp controller. <br>
     * Initializes jMapCorotationComponent and dashboardComponent.
     *
     * @param eclipticPlaneController Ecliptic plane controller.
     * @param timestampController     Timestamp controller.
     */
    @Override
    public void initComponentWith(EclipticPlaneController eclipticPlaneController,
        TimestampController timestampController)
    {
        // Later calls only refresh the ecliptic display and the JMap field of view, and only while
        // the ecliptic plane shows the corotation tool.
        if(isInitialized) {
            if(eclipticPlaneController.getTool() == Tool.COROTATION) {
                corotationDashboardComponent.updateEcliptic();
                jMapCorotationComponent.updateEclipticFOV();
            }
        } else {
            this.isInitialized = true;

            corotationDashboardComponent.initComponentWith(eclipticPlaneController, timestampController);

            jMapCorotationComponent.initComponentWith(eclipticPlaneController,
                timestampController.selectedDateProperty());
            // JMap shares the start source object held by the dashboard's start model.
            jMapCorotationComponent.setStartSource(corotationDashboardComponent.corotationStartEndController
                .getStartModel().getStartSource());

            corotationDashboardComponent.corotationStartEndController.getEndSource()
                .addListener(new ChangeListener<SpaceElement>() {
                    @Override
                    public void changed(ObservableValue<? extends SpaceElement> observableValue,
                                        SpaceElement oldElement,
                                        SpaceElement newElement) {
                        // Elements are compared by name, so a new element with the same name as
                        // the old one starts nothing; a null new element is ignored too.
                        if(newElement != null
                           && (oldElement == null || !oldElement.getName().equals(newElement.getName()))) {
                            // A hidden end is stored as null, so the computation runs without an
                            // end element.
                            if(corotationDashboardComponent.corotationStartEndController.isEndVisible())
                                corotationDashboardComponent.corotation.setEndElement(newElement);
                            else
                                corotationDashboardComponent.corotation.setEndElement(null);

                            if (getHasChanged().get()) recomputeRequested = true;
                            getHasChanged().set(true);
                        }
                    }
                });

            fitParameterComponent.setJMapCorotationComponent(jMapCorotationComponent);
        }
    }

    /**
     * Computes corotation into a task and update Dashboard and Jmap views. <br/>
     * Finally it updates Ecliptic plane.
     */
    private void computeCorotation() {
        // The state listener is attached before the thread starts, so no transition is missed;
        // Task reports state changes on the JavaFX application thread, where the view updates
        // below must run.
        Task<Object> computeCorotationWorker = computeCorotationWorker();
        computeCorotationWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,
                Worker.State newValue) {
                if(newValue == Worker.State.SUCCEEDED) {
                    // Only changes made while the computation ran are kept, not those this handler makes.
                    boolean changedMeanwhile = recomputeRequested;
                    corotationDashboardComponent.endCursor();
                    corotationDashboardComponent.updateView();
                    corotationDashboardComponent.updateEcliptic();
                    jMapCorotationComponent.updateView(corotationDashboardComponent.corotationEnd,
                                                       corotationDashboardComponent.corotationStartEndController.isEndVisible());
                    log.debug("Listen for Corotation End change : check pfss mode.");
                    corotationDashboardComponent.updatingWithBrFactor();
                    // Restores the flag captured above, which drops recomputations queued by this
                    // handler's own view updates.
                    recomputeRequested = changedMeanwhile;
                    // Lowered before the pending check, so the next set to true is a change and
                    // starts the computation.
                    getHasChanged().set(false);
                    requestRecomputeIfPending();

                } else if(newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
                    getHasChanged().set(false);
                    corotationDashboardComponent.endCursor();

                    // The name is read before the reset, so the warning names the end source that
                    // failed.
                    String name = corotationDashboardComponent.corotationStartEndController.getEndSource().get().getName();
                    corotationDashboardComponent.corotationStartEndController.resetEndSource();
                    DialogBox.warn("Position of " + name + " at start time has not be found.\n" +
                                   "Default End has been reset");
                    requestRecomputeIfPending();

                    computeCorotationWorker.getException().printStackTrace();
                }
            }
        });
        new Thread(computeCorotationWorker).start();
        corotationDashboardComponent.waitCursor();
    }

    private Task<Object> computeCorotationWorker() {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                // Runs on the worker thread; the handlers ignore its return value and read the
                // outcome from the dashboard's fields.
                return corotationDashboardComponent.computeCorotation();
            }
        };
    }

    /**
     * Open CorotationCatalogDialogBox.
     * 
     * @param event Clic event on Catalog button.
     */
    @FXML
    void catalogBtnAction(ActionEvent event) {
        // Passes only the corotation start time.
        CorotationCatalogDialogBox.show(corotationDashboardComponent.corotation.getStartTime().getTime());
    }

    /**
     * Open AmdaDialogBox.
     * 
     * @param event Clic event on Amda button.
     */
    @FXML
    void amdaBtnAction(ActionEvent event) {
        // Opens the dialog on the span from the corotation start time to the computed end time.
        AmdaDialogBox.show(corotationDashboardComponent.corotation.getStartTime().getTime(),
                           corotationDashboardComponent.corotationEnd.getEndTime().getTime());
    }

    /**
     * Open MedocDialogBox.
     * 
     * @param event Clic event on Medoc button.
     */
    @FXML
    void medocBtnAction(ActionEvent event) {
        // Uses the same start-to-end span as the AMDA button.
        MedocDialogBox.show(corotationDashboardComponent.corotation.getStartTime().getTime(),
                            corotationDashboardComponent.corotationEnd.getEndTime().getTime());
    }

    /**
     * Open ApisDialogBox.
     * 
     * @param event Clic event on Apis button.
     */
    @FXML
    void apisBtnAction(ActionEvent event) {
        SpaceElement endSource = corotationDashboardComponent.corotationEnd.getEndSource();
        Date endTime = corotationDashboardComponent.corotationEnd.getEndTime().getTime();
        // Sends the end source's name together with the computed end time.
        ApisDialogBox.show(endSource.getName(), endTime);
    }

    /**
     * Open JSAMP frame.
     * 
     * @param event Clic event on Samp button.
     */
    @FXML
    void sampBtnAction(ActionEvent event) {
        JSampController.getJSampFrame().setVisible(true);
    }

    /**
     * Triggered when tabs have change.<br>
     * Updates Timetable view if timetable isSelected.
     * 
     * @param event Tab selection change event.
     */
    @FXML
    void timetableTabChange(Event event) {
        // The time table view is rebuilt only when its tab becomes selected, which matches the
        // dashboard listener that skips it while the tab is hidden.
        if (timetableTab.isSelected()) timeTableComponent.updateView();
    }

    /** @return getter for <code>hasChanged</code>. */
    public BooleanProperty getHasChanged() {
        return hasChanged;
    }

    /**
     * Set hasChanged.
     * 
     * @param hasChanged Boolean property which triggers corotation computing.
     */
    public void setHasChanged(BooleanProperty hasChanged) {
        // The constructor's listeners stay on the property being replaced, so a property set here
        // does not trigger computeCorotation.
        this.hasChanged = hasChanged;
    }

    @Override
    public ObjectProperty<JMapTool> getJMapTool() {
        return jMapTool;
    }

    @Override
    public void setJMapTool(JMapTool tool) {
        // Setting the mode already held fires no change, so the sub-components are not updated
        // again.
        jMapTool.set(tool);
    }
}
