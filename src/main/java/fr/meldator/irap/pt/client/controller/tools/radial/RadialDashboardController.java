package fr.meldator.irap.pt.client.controller.tools.radial;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.FlareCollection;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper;
import fr.meldator.irap.pt.client.controller.eclipticPlane.EclipticPlaneController;
import fr.meldator.irap.pt.client.controller.timestamp.TimestampController;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.controller.tools.carrington.CarringtonDashboardController;
import fr.meldator.irap.pt.client.controller.tools.plot.FluxPlotComponent;
import fr.meldator.irap.pt.client.controller.tools.plot.SpectroPlotComponent;
import fr.meldator.irap.pt.client.controller.tools.plot.VPlotComponent;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.radial.RadialEnd;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import java.util.Date;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.layout.GridPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of all component of the radial tool
 *
 */
public class RadialDashboardController extends GridPane implements ICustomComponent {

    /**
     * Logger property
     */
    protected static final Logger log = LoggerFactory.getLogger(RadialDashboardController.class);
    private BooleanProperty hasChanged = new SimpleBooleanProperty();

    /**
     * Number of step computed between start time and end time
     */
    private int NB_STEP = 100;

    /**
     * The Date displayed for the temporal projection of the result of radial tool
     */
    private Date resultDate = new Date();

    /**
     * False when the next view update must be skipped after a space element collection change
     */
    private boolean initDefaultView = true;

    /**
     * The Start Date select in time line bar
     */
    private ObjectProperty<Date> startDate;

    /**
     * Radial object regroup all parameter enter by the user on radial parameters tab
     */
    public Radial radial = new Radial();

    /**
     * RadialEnd object regroup all data result of radial computation
     */
    public RadialEnd radialEnd = new RadialEnd();

    /*
    * Root element of the FXML file.
    */
    @FXML
    private RadialDashboardController rootRadialDashboard;

    /*
     * Component inject from all controller of component display in Radial Tool
     * This inject are used to communicate from this controller to child controllers.
     */
    @FXML
    protected CarringtonDashboardController carringtonDashboard;
    @FXML
    protected VPlotComponent vPlotComponent;
    @FXML
    protected FluxPlotComponent fluxPlotComponent;
    @FXML
    protected SpectroPlotComponent spectroPlotComponent;
    @FXML
    public RadialStartEndController radialStartEndController;
    protected EclipticPlaneController eclipticPlaneComponent;

    protected TimestampController timestampComponent;


    /**
     * Default Constructor
     */
    public RadialDashboardController() {
        // The listeners below dereference the @FXML-injected children, so this call has to stay
        // first; before it those fields are still null.
        CustomComponent.initCustomComponent(this);

        //Listener for auto update on start parameters input
        radialStartEndController.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> o, Boolean oldValue, Boolean newValue) {
                // Acts on the true edge of the start controller's change.
                if (newValue) {
                    radialStartEndController.getStartModel().update(radial);
                    updateCarringtonFromRadial();
                    notifyChanged();
                }
            }
        });

        //Listener for auto update on Carrington parameters input
        carringtonDashboard.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> o, Boolean oldValue, Boolean newValue) {
                // Acts on the false edge, after the Carrington dashboard finishes its change.
                if (!newValue) {
                    // Only a CME that is still valid after updateCME() is pushed into radial.
                    carringtonDashboard.updateCME();
                    if (carringtonDashboard.isValidCME()) {
                        updateRadialFromCarrington();
                        updateStartView();
                    }
                }
            }
        });

        //Listener for auto update on Carrington grid field lines change
        carringtonDashboard.getHasGridFieldLinesChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> o, Boolean oldValue, Boolean newValue) {
                log.debug("************************ CarringtonDashBoard Grid Field lines changed old="+oldValue+" new="+newValue);
                if (newValue) {
                    log.debug("***CarringtonDashBoard Grid Field lines changed");
                    eclipticPlaneComponent.updateGridFieldLinesWith(
                                carringtonDashboard.getGridFieldLines().getFieldLines(),
                                carringtonDashboard.getGridFieldLines().getFlTimes());
                }
            }
        });

        //Listener for auto update on velocity plot result update
        vPlotComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> o, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    // An invalid plot falls back to the default speed only for in-situ starts; the
                    // start is recomputed in every case.
                    if (vPlotComponent.getVPlotModel().isValid()) {
                        log.debug("===> VPLOT set radial speed solar wind: " + vPlotComponent.getVPlotModel().getSpeed());
                        radial.setSpeedSolarWind(vPlotComponent.getVPlotModel().getSpeed());
                        startDate.set(vPlotComponent.getVPlotModel().getDate());
                    } else if (radial.isInSitu()) {
                        radial.setSpeedSolarWind(Radial.getDEFAULT_SPEED());
                    }
                    initRadialStart();
                }
            }
        });

        //Listener for auto update on Spectro Velocity result update
        spectroPlotComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> o, Boolean oldValue, Boolean newValue) {
                if (!newValue) { // newValue=true - intermediate calls - the news are when newValue=false
                    log.debug("SpectroPlot time changed!");
                    // update the info where required
                    if (spectroPlotComponent.getSpectroPlotModel().isValid()) {
                        startDate.set(spectroPlotComponent.getSpectroPlotModel().getDate());
                    }
                    log.debug("Init Radial Start");
                    // just update the start parameters if needed - which will update the carrington view
                    initRadialStart();
                }
            }
        });
    }

    /**
     * Initialize component with reference of other controllers
     *
     * @param ecl the ecliptic plane controller
     * @param timestamp the timestamp controller
     */
    public void initComponentWith(EclipticPlaneController ecl, TimestampController timestamp) {
        // startDate is only set by bindStartDate, so this block runs once and repeated calls do
        // not add listeners twice.
        if (startDate == null) {

            this.timestampComponent = timestamp;
            this.eclipticPlaneComponent = ecl;

            // The result scroll bar holds step indices from 0 to NB_STEP.
            timestamp.initTimeScrollBar(0,NB_STEP);
            carringtonDashboard.initComponent(DrawHelper.DrawingCmeType.CME);

            if (radialEnd!=null) {
                carringtonDashboard.setEndTime(radialEnd.getEndTime().getTime());
            }

            bindStartDate();
            bindStartEndSource();

            // The scroll value is truncated to an integer step.
            timestampComponent.getResultTScrollBar().valueProperty().addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                    updateResultTime(newValue.intValue());
                    carringtonDashboard.setCurrentTime(resultDate);
                    ecl.setCurrentTime(resultDate);
                }
            });

        }

    }

    /**
     * Bind radial tool start date with start date set in timeline
     */
    private void bindStartDate() {

        radialStartEndController.getStartModel().getStartTime().bind(timestampComponent.getStartTimeProperty());
        // startDate is the timeline's own property, not a copy, so the set() calls in the plot
        // listeners move the timeline selection too.
        this.startDate = timestampComponent.selectedDateProperty();

        // The plots receive the start date only if one is already selected at bind time.
        if (startDate.get()!= null) {
            carringtonDashboard.setStartDate(startDate);
            vPlotComponent.setStartDate(startDate);
            fluxPlotComponent.setStartDate(startDate);
            spectroPlotComponent.setStartDate(startDate);
        }
    }

    /**
     * Bind radial tool start and end source with carrington tool controller
     */
    private void bindStartEndSource() {
        vPlotComponent.setStartSource(radialStartEndController.getStartModel().getStartSource());
        spectroPlotComponent.setStartSource(radialStartEndController.getStartModel().getStartSource());
        carringtonDashboard.setEndSource(radialStartEndController.getEndSource(), radialStartEndController.getEndVisible());
        radialStartEndController.loadMenu();
        SpaceElementCollection.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> o, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    radialStartEndController.loadMenu();
                    // The collection change must not reset the result position, so the next
                    // updateView skips that part.
                    initDefaultView = false;
                    notifyChanged();
                }
            }
        });
        radialStartEndController.getStartModel().getStartSource().addListener(new ChangeListener<SpaceElement>() {
            @Override
            public void changed(ObservableValue<? extends SpaceElement> o, SpaceElement oldValue, SpaceElement newValue) {
                radial.setStartElement(newValue);
            }
        });
        // Set after the listener is attached; later start source changes reach radial through that
        // listener.
        radial.setStartElement(new Sun());
    }

    public void setJMapTool(IToolController.JMapTool jMapTool) {
        radialStartEndController.setJMapTool(jMapTool);
        carringtonDashboard.setJMapTool(jMapTool);
        radial.setLinkcatMode(false);
        // Entering a JMap tool forces linkcat off and FIXED_POINT; listeners are notified only
        // when the type actually changed.
        if (!radial.getCmeType().equals(CMEType.FIXED_POINT)) {
            radial.setCmeType(CMEType.FIXED_POINT);
            notifyChanged();
        }
        updateLinkcatMode();
    }

    /**
     * Thread calling initRadialStartWorker() on initRadialStartWorker succeeded or failed
     */
    public void initRadialStart() {
        Task initRadialStartWorker = initRadialStartWorker();
        // Task state changes are delivered on the JavaFX application thread, so this listener may
        // touch the UI.
        initRadialStartWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldState, Worker.State newState) {
                if (newState == Worker.State.SUCCEEDED) {
                    endCursor();
                    carringtonDashboard.updateView(radial, radialEnd);
                    updateStartView();
                    // After the first successful start computation, later runs take the compute()
                    // branch of the worker.
                    radial.setInSitu(true);
                } else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
                    endCursor();
                    // The name is read before the start point is reset to the Sun, so the warning
                    // names the source that failed.
                    String name = radialStartEndController.getStartModel().getStartSource().get().getName();
                    radialStartEndController.runStartPoint(new Sun());
                    DialogBox.warn("Position of " + name + " at start time has not be found.\n" +
                            "Default start has been reset to SUN");
                    initRadialStartWorker.getException().printStackTrace();
                }
            }
        });

        new Thread(initRadialStartWorker).start();
        // When called on the application thread, the state listener cannot run before this line,
        // so endCursor always follows waitCursor.
        waitCursor();


    }

    /**
     * Thread to init radial tool start, it call for computation to update start parameters
     *
     * @return the task computing the start parameters
     */
    private Task<Object> initRadialStartWorker() {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                // Runs off the application thread; compute() is used for in-situ starts and
                // computeSource() otherwise.
                if (radial.isInSitu()) {
                    radialStartEndController.getStartModel().compute(radial, startDate.get());
                } else {
                    radialStartEndController.getStartModel().computeSource(radial, startDate.get());
                }
                return true;
            }
        };
    }

    /**
     * Call for result computation
     *
     * @return true once the computation is done
     * @throws Exception if the computation fails
     */
    public boolean computeRadial() throws Exception {
        // Replaces radialEnd; updateView reads the new result.
        radialEnd = radialStartEndController.compute(radial);
        return true;
    }

    /**
     * computeRadial succeeded, update ecliptic and time bar with the result of computation
     */
    public void updateView() {
        // Without an end element the end view is cleared rather than filled.
        if (radial.getEndElement() != null) {
            radialStartEndController.setUpViewWith(radialEnd);
        } else {
            radialStartEndController.clearView();
        }
        if (eclipticPlaneComponent.getTool() == IToolController.Tool.RADIAL) {

            // A skip requested by a space element collection change applies once, then the flag
            // re-arms for the next update.
            if (!initDefaultView)
                initDefaultView = true;
            else {
                double distRadialStart = radial.getRadialDistanceStart();
                // A zero distance stays 0; any other distance gets the solar radius added, so all
                // distances are measured from the Sun's centre.
                distRadialStart = distRadialStart == 0 ? distRadialStart : distRadialStart + ToolHelper.getRadiusSun();

                double endDist = radialEnd.getDistEnd();
                endDist = endDist == 0 ? endDist : endDist + ToolHelper.getRadiusSun();
                // The view extent is the farther of start and end, capped at
                // CoordConverter.toKm(1).
                double maxDist = Math.min(CoordConverter.toKm(1), Math.max(distRadialStart, endDist));
                eclipticPlaneComponent.setEndSource(radialEnd.getEndSource());

                int step;
                if (radial.isDragModel()) {
                    long start = startDate.get().getTime() / 1000;
                    long end = radialEnd.getEndTime().getTimeInMillis() / 1000;
                    if (end > start)
                        step = (int) ((radial.getDragTime(maxDist) / 1000 + start - start) / ((end - start) / NB_STEP));
                    else
                        step = 1;
                } else {
                    // Linear position of maxDist between the start and end distances. For example,
                    // start 0, end 2e8 km and maxDist 1.5e8 km give step 75.
                    step = (int) ((maxDist - distRadialStart) / ((endDist - distRadialStart) / NB_STEP));
                }
                // Moving the scroll bar fires the listener set in initComponentWith only when the
                // value actually changes. The explicit calls below still update the result time
                // and CME either way.
                timestampComponent.getResultTScrollBar().setValue(step);
                log.debug("Update view with step = " + step);

                setResultTime(step);
                timestampComponent.updateResultDate();

                updateCmeWith(maxDist, step);

                timestampComponent.getResultTScrollBar().setDisable(false);
            }
        }
    }

    public void resetEndSource() {
        radialStartEndController.getEndSource().set(radialEnd.getEndSource());
    }

    /**
     * Update the radial extent of the CME in the ecliptic plan and it's colour in function of the radial extent
     *
     * @param radialExtent the radial extent of the CME
     * @param step the current step
     */
    private void updateCmeWith(double radialExtent, int step) {
        double dragTimeAverageInc, dragTimeAverageFull, dragTimeCurrent;

        if (radial.isDragModel()) {
            // Drag times at one third and two thirds of the radial extent drive the CME colour
            // gradient.
            dragTimeAverageInc = radial.getDragTime(radialExtent / 3d);
            dragTimeAverageFull = radial.getDragTime(2d * radialExtent / 3d);
        } else {
            // Integer division: step 75 samples steps 25 and 50.
            dragTimeAverageInc = getResultTime(step / 3) - startDate.get().getTime();
            dragTimeAverageFull = getResultTime(2 * step / 3) - startDate.get().getTime();
        }
        dragTimeCurrent = resultDate.getTime() - startDate.get().getTime();

        if (radial.getCmeType().equals(CMEType.SSE)) {
            // SSE uses the longitudinal separation instead of the drag times.
            eclipticPlaneComponent.updateCmeRadius(radialExtent, radialEnd.getLongSep());
        } else {
            eclipticPlaneComponent.updateCmeRadius(radialExtent, dragTimeAverageInc, dragTimeAverageFull, dragTimeCurrent);
        }
    }

    /**
     * Update time result display in function of current position of result scroll bar
     */
    public void updateResultTime() {
        updateResultTime((int) timestampComponent.getResultTScrollBar().valueProperty().get());
        timestampComponent.updateResultDate();
        timestampComponent.getResultTScrollBar().setDisable(false);
    }

    /**
     * Update result time with a specific step
     *
     * @param step The specific step
     */
    private void updateResultTime(int step) {
        if (eclipticPlaneComponent.getTool() == IToolController.Tool.RADIAL) {

            //Compensated step if end time is less than start time
            long startTime = startDate.get().getTime();
            // When the end time precedes the start time the step is mirrored, so step 30 becomes
            // 70.
            if (radialEnd.getEndTime().getTimeInMillis() < startTime) {
                step = NB_STEP - step;
            }

            setResultTime(step);
            double radialExtent = 0;
            if (radial.isDragModel()) {
                double dragTimeCurrent = resultDate.getTime() - startDate.get().getTime();
                radialExtent = radial.getDragRadius(dragTimeCurrent);
            } else {
                double distRadialStart = radial.getRadialDistanceStart();
                distRadialStart = distRadialStart == 0 ? distRadialStart : distRadialStart + ToolHelper.getRadiusSun();
                double distEnd = radialEnd.getDistEnd();
                distEnd = distEnd == 0 ? distEnd : distEnd + ToolHelper.getRadiusSun();
                // Linear interpolation of the extent. For example, start 0, end 2e8 km and step 25
                // give 5e7 km.
                radialExtent = distRadialStart + (distEnd - distRadialStart) / NB_STEP * step;
            }
            updateCmeWith(radialExtent, step);
        }
    }

    /**
     * Set result time into result scrollbar
     *
     * @param step the selected step
     */
    private void setResultTime(int step) {
        resultDate.setTime(getResultTime(step));
        timestampComponent.setResultTime(resultDate);
    }

    /**
     * Get the current result time in function of the selected step
     *
     * @param step The selected step
     * @return the current result time
     */
    private long getResultTime(int step) {
        long startTime = startDate.get().getTime();
        long endTime = radialEnd.getEndTime().getTimeInMillis();
        // The per-step duration is divided by NB_STEP before it is multiplied, so the remainder is
        // lost. For example, a span of 1,000,050 ms gives 10,000 ms per step, and step 100 lands
        // 50 ms before the end time.
        return startTime + ((endTime - startTime) / NB_STEP) * (step);
    }

    /**
     * Update linkcat parameters and the title with linkcat tool
     */
    public void updateLinkcatMode() {
        // These are static fields, so the flare collection sees the mode of the last radial
        // dashboard that called this.
        FlareCollection.isLinkcat = radial.isLinkcatMode();
        FlareCollection.cmeType = radial.getCmeType();
        FlareCollection.obs = radial.getObs();

        if (radial.isLinkcatMode()) {
            RootController.stage.setTitle("Propagation Tool - LINKCAT");
        } else {
            RootController.stage.setTitle("Propagation Tool");
        }
    }

    /**
     * Wait for dragModel or fixed point radial computations in order to update the views
     */
    public void updateStartView() {
        // The drag parameter is reset to 0 before the start view is rebuilt.
        radial.setDragParam(0.0);
        radialStartEndController.getStartModel().setUpViewWith(radial);
        notifyChanged();
    }

    /**
     * Wait for drag-parameters computation in order to update the views
     */
    public void updateDragView() {
        radialStartEndController.getStartModel().setUpViewWith(radial);
    }

    /**
     * Update ecliptic plane view
     */
    public void updateEcliptic() {
        if (eclipticPlaneComponent.getTool() == IToolController.Tool.RADIAL) {
            eclipticPlaneComponent.setStartSource(radial.getStartElement());
            eclipticPlaneComponent.setEndSource(radial.getEndElement());
            eclipticPlaneComponent.updateCmeWith(radial.getCmeType(), radial.getLongStartT(), radial.getExtentCME());
            eclipticPlaneComponent.updateFieldLinesWith(null, null);
            if (radialEnd != null && radialEnd.getEndTime() != null) {
                carringtonDashboard.setEndTime(radialEnd.getEndTime().getTime());
            }
        }
    }

    /**
     * Update radial model from CarringtonDashboard input
     */
    private void updateRadialFromCarrington() {
        // A null value from the dashboard leaves the corresponding radial field unchanged.
        Double longSource = carringtonDashboard.getLongSource();
        if (longSource != null) radial.setLongSource(longSource);
        Double extendCme = carringtonDashboard.getLongExtent();
        if (extendCme != null) radial.setExtentCME(extendCme);
        radialStartEndController.getStartModel().computeFromSource(radial);

    }

    /**
     * Update CarringtonDashboard input from radial model
     */
    public void updateCarringtonFromRadial() {
        // The source is recomputed first so the dashboard receives current longitude and extent
        // values.
        radialStartEndController.getStartModel().computeSource(radial);
        carringtonDashboard.updateCMEWith(radial.getLongSource(), radial.getExtentCME());
    }

    public BooleanProperty getHasChanged() {
        return hasChanged;
    }

    /**
     * Listeners attached to the previous property are not moved to the new one.
     */
    public void setHasChanged(BooleanProperty hasChanged) {
        this.hasChanged = hasChanged;
    }

    /**
     * Sets true then false so every change listener sees both edges: the start listener below
     * reacts to true, the Carrington, plot and collection listeners react to false. If the
     * property is already true, only the false edge fires.
     */
    public void notifyChanged() {
        getHasChanged().set(true);
        getHasChanged().set(false);
    }

    public ObjectProperty<Date> getStartDate() {
        return startDate;
    }

    /**
     * For the user not make any action when there's a computation processing
     */
    public void waitCursor() {
        // Blocks input on every child while a start computation runs.
        radialStartEndController.setDisable(true);
        carringtonDashboard.setDisable(true);
        vPlotComponent.setDisable(true);
        fluxPlotComponent.setDisable(true);
        spectroPlotComponent.setDisable(true);
        rootRadialDashboard.setCursor(Cursor.WAIT);
    }

    /**
     * For the user can make action when there's no computation processing
     */
    public void endCursor() {
        radialStartEndController.setDisable(false);
        carringtonDashboard.setDisable(false);
        vPlotComponent.setDisable(false);
        fluxPlotComponent.setDisable(false);
        spectroPlotComponent.setDisable(false);
        // A null cursor makes the pane inherit its parent's cursor.
        rootRadialDashboard.setCursor(null);
    }

}
