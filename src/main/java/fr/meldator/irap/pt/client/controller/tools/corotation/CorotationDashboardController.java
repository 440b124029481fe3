/*
 * Coordinates the corotation tool's dashboard. It links a start/end selector, a Carrington map
 * dashboard, solar-wind speed, flux and spectrogram plots, the ecliptic plane view and a time
 * scroll bar around one shared Corotation model and its CorotationEnd result. Sub-components
 * signal edits by pulsing boolean properties true then false, and each listener here reacts on one
 * edge of that pulse, updates the model and re-pulses this controller's own hasChanged. The
 * constructor wires those listeners, and initComponentWith must run before anything that reads
 * startDate, the timestamp controller or the ecliptic controller. Start positions are computed on
 * a background Task while the panels are disabled.
 */
package fr.meldator.irap.pt.client.controller.tools.corotation;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.fieldLine.FieldPoint;
import fr.meldator.irap.pos.Position;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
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
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.corotation.CorotationEnd;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
 * A GridPane built as a custom component. Other code observes it through hasChanged and reads its
 * public corotation and corotationEnd fields.
 */
public class CorotationDashboardController extends GridPane implements ICustomComponent {
    protected static final Logger log = LoggerFactory.getLogger(CorotationDashboardController.class);
    /**
     * Pulsed by notifyChanged, so listeners see true and then false for each change.
     */
    private BooleanProperty hasChanged = new SimpleBooleanProperty();
    /**
     * Stays null until initComponentWith binds it to the timestamp controller's selected date, so
     * a null value also marks an uninitialised component.
     */
    private ObjectProperty<Date> startDate;

    public Corotation corotation = new Corotation();
    /**
     * Replaced by computeCorotation with the result of the start/end controller, so references
     * taken earlier keep the old result.
     */
    public CorotationEnd corotationEnd = new CorotationEnd();

    @FXML
    protected CorotationDashboardController rootCorotationDashboard;
    @FXML
    protected CarringtonDashboardController carringtonDashboard;
    @FXML
    protected VPlotComponent vPlotComponent;
    @FXML
    protected FluxPlotComponent fluxPlotComponent;
    @FXML
    protected SpectroPlotComponent spectroPlotComponent;
    @FXML
    public CorotationStartEndController corotationStartEndController;

    protected EclipticPlaneController eclipticPlaneController;
    protected TimestampController timestampController;

    /**
     * The result scroll bar runs from 0 to this many steps, and the time and longitude
     * interpolations below divide by it.
     */
    private int NB_STEP = 100;
    /**
     * One Date instance that setResultTime mutates in place and hands to the Carrington and
     * ecliptic views on every scroll.
     */
    private Date resultDate = new Date();
    /**
     * Divides the Carrington longitude extent to get the CIR spread. It stays 2 unless
     * updatingWithBrFactor computes a PFSS-based value.
     */
    private double brFactor = 2.0;

    public CorotationDashboardController() {
        super();
        // The listeners below dereference the injected sub-controllers straight away, so those
        // fields must already be set when this call returns.
        CustomComponent.initCustomComponent(this);

        // Reacts on the true edge of the start/end pulse. It copies the start model into the
        // corotation, refreshes the Carrington map and then tells this dashboard's own listeners.
        corotationStartEndController.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    corotationStartEndController.getStartModel().update(corotation);
                    updateCarringtonFromCorotation();
                    notifyChanged();
                }
            }
        });

        // Reacts on the false edge, once the Carrington pulse has finished. Corotation and start
        // view are updated only when the Carrington dashboard reports a valid CME.
        carringtonDashboard.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (! newValue) {
                    carringtonDashboard.updateCME();
                    if (carringtonDashboard.isValidCME()) {
                        updateCorotationFromCarrington();
                        carringtonDashboard.updateView(corotation, corotationEnd);
                        updateStartView();
                    }
                }
            }
        });

        carringtonDashboard.getHasFieldLinesChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Redraws the ecliptic field lines using the Sun attitude currently held by the
                // corotation model.
                if (! newValue) {
                    log.debug("***CorotDashboardCtrl: CarringtonDashBoard Field lines changed");
                    eclipticPlaneController.updateFieldLinesWith(carringtonDashboard.getFieldLines(), corotation.getSunAttitudeT());
                    carringtonDashboard.setCorotationDashboardController(rootCorotationDashboard);
                }
            }
        });

        carringtonDashboard.getHasGridFieldLinesChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Unlike the neighbouring listeners, this one fires on the true edge of the grid
                // field-line pulse.
                if (newValue) {
                    log.debug("***CorotDashboardCtrl: CarringtonDashBoard Field lines changed");
                    eclipticPlaneController.updateGridFieldLinesWith(carringtonDashboard.getGridFieldLines().getFieldLines(), carringtonDashboard.getGridFieldLines().getFlTimes());
                }
            }
        });

        vPlotComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Takes speed and date from a valid speed plot. Otherwise, an in-situ corotation
                // falls back to the default speed. Either way the start is recomputed in the
                // background.
                if (! newValue) {
                    if (vPlotComponent.getVPlotModel().isValid()) {
                        corotation.setSpeedSolarWind(vPlotComponent.getVPlotModel().getSpeed());
                        // Setting startDate writes the timestamp controller's own selected-date
                        // property, because bindStartDate made them the same object.
                        startDate.set(vPlotComponent.getVPlotModel().getDate());
                    }
                    else if (corotation.isInSitu()) {
                        corotation.setSpeedSolarWind(Corotation.DEFAULT_SPEED);
                    }
                    initCorotationStart();
                }

            }
        });

        spectroPlotComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The spectrogram supplies only a date, never a speed. The start is recomputed
                // even when the model is not valid.
                if (! newValue) {
                    if (spectroPlotComponent.getSpectroPlotModel().isValid()) {
                        startDate.set(spectroPlotComponent.getSpectroPlotModel().getDate());
                    }
                    initCorotationStart();
                }

            }
        });
    }

    public void initComponentWith(EclipticPlaneController eclipticPlaneController, TimestampController timestampController) {
        // The startDate null check makes the wiring run only on the first call. Later calls just
        // refresh the field lines below.
        if (startDate == null) {
            this.timestampController = timestampController;
            this.eclipticPlaneController = eclipticPlaneController;
            // Sets the result scroll bar range to match NB_STEP, which the interpolation in
            // updateResultTime and getResultTime assumes.
            timestampController.initTimeScrollBar(0, NB_STEP);
            carringtonDashboard.initComponent(DrawHelper.DrawingCmeType.SPIRAL);
            carringtonDashboard.setEndTime(corotationEnd.getEndTime().getTime());
            bindStartDate();
            bindStartEndSource();
            // Each scroll position recomputes resultDate and the spiral longitude, then pushes the
            // same Date to both views.
            this.timestampController.getResultTScrollBar().valueProperty().addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue) {
                    updateResultTime(newValue.intValue());
                    carringtonDashboard.setCurrentTime(resultDate);
                    CorotationDashboardController.this.eclipticPlaneController.setCurrentTime(resultDate);
                }
            });
        }
        // Runs on every call, including repeat calls that skip the wiring above.
        this.eclipticPlaneController
                .updateFieldLinesWith(carringtonDashboard.getFieldLines(), corotation.getSunAttitudeT());
    }

    private void bindStartDate(){
        // A one-way bind: the start model's start time follows the timestamp controller and can no
        // longer be set directly.
        corotationStartEndController.getStartModel().getStartTime().bind(timestampController.getStartTimeProperty());
        startDate = timestampController.selectedDateProperty();
        // The plots receive the shared property only if a date is already selected at this point.
        if (startDate.get() != null) {
            carringtonDashboard.setStartDate(startDate);
            vPlotComponent.setStartDate(startDate);
            fluxPlotComponent.setStartDate(startDate);
            spectroPlotComponent.setStartDate(startDate);
        }
    }

    private void bindStartEndSource(){
        vPlotComponent.setStartSource(corotationStartEndController.getStartModel().getStartSource());
        spectroPlotComponent.setStartSource(corotationStartEndController.getStartModel().getStartSource());
        carringtonDashboard.setEndSource(corotationStartEndController.getEndSource(),corotationStartEndController.getEndVisible());
        // Builds the source menu now. The listener below rebuilds it whenever the space element
        // collection finishes a change pulse.
        corotationStartEndController.loadMenu();
        // Reload the menu when the space element collection changes
        SpaceElementCollection.getHasChanged().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (! newValue) {
                    corotationStartEndController.loadMenu();
                    notifyChanged();
                }
            }
        });

        // Keeps the corotation's start element in step with the start source the user picks.
        corotationStartEndController.getStartModel().getStartSource().addListener(new ChangeListener<SpaceElement>() {
            @Override
            public void changed(ObservableValue<? extends SpaceElement> observable, SpaceElement oldValue, SpaceElement newValue) {
                corotation.setStartElement(newValue);
            }
        });

        // Sets the initial start element directly, because the listener above fires only on later
        // changes of the source.
        corotation.setStartElement(new Sun());

    }

    public void setJMapTool(IToolController.JMapTool jMapTool) {
        corotationStartEndController.setJMapTool(jMapTool);
        carringtonDashboard.setJMapTool(jMapTool);
    }

    public void initCorotationStart() {
        // The Task reads startDate and the start model off the FX thread, so the widgets are
        // disabled by waitCursor until it ends.
        Task worker = initCorotationStartWorker();

        // JavaFX delivers Task state changes on the FX Application thread, so this handler may
        // touch controls. It is attached before the thread starts, so no state is missed.
        worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldState, Worker.State newState) {
                if (newState == Worker.State.SUCCEEDED) {
                    endCursor();
                    carringtonDashboard.updateView(corotation, corotationEnd); 
                    updateStartView();
                    // After a successful run the corotation is marked in situ, so the next run
                    // takes the compute branch rather than computeSource.
                    corotation.setInSitu(true);
                }
                else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
                    endCursor();
                    // The source name is read before the start is reset to the Sun, so the warning
                    // names the element that failed.
                    String failElement = corotationStartEndController.getStartModel().getStartSource().get().getName();
                    corotationStartEndController.runStartPoint(new Sun());
                    DialogBox.warn("Position of " + failElement + " at start time has not be found.\nDefault start has been reset to SUN");
                    worker.getException().printStackTrace();
                }
            }
        });

        new Thread(worker).start();
        // When called on the FX thread, the SUCCEEDED handler cannot run before this line, so the
        // cursor is always restored after being set.
        waitCursor();
    }

    private Task<Object> initCorotationStartWorker() {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                // Picks the start model's computation by the in-situ flag, which is set true after
                // each successful start run.
                if (corotation.isInSitu()) {
                    corotationStartEndController.getStartModel().compute(corotation, startDate.get());
                }
                else {
                    corotationStartEndController.getStartModel().computeSource(corotation, startDate.get());
                }
                // The return value is unused. Success or failure is reported through the state
                // listener.
                return true;
            }
        };
    }

    public boolean computeCorotation() throws Exception {
        // Replaces corotationEnd wholesale. updateEcliptic and getBrFactor read the new end source
        // and end time from it.
        corotationEnd = corotationStartEndController.compute(corotation);
        log.debug("CorotationDashboardController.computeCorotation() corotationEnd:"+corotationEnd.getEndSource().getName() );
        return true;
    }

    public void updateStartView() {
        corotationStartEndController.getStartModel().setUpViewWith(corotation);
        notifyChanged();
    }

    public void updateView() {
        // The decision uses the corotation's end element, not corotationEnd, to choose between
        // filling and clearing the end view.
        if (corotation.getEndElement() != null) {
            corotationStartEndController.setUpViewWith(corotationEnd);
        }
        else {
            corotationStartEndController.clearView();
        }
    }

    public void updateEcliptic() {
        // All ecliptic updates here and in updateResultTime are skipped unless the ecliptic plane
        // is showing the corotation tool.
        if (eclipticPlaneController.getTool() == IToolController.Tool.COROTATION) {
            eclipticPlaneController.setStartSource(corotation.getStartElement());
            eclipticPlaneController.setEndSource(corotationEnd.getEndSource());
            // Recomputes the result time and spiral for the scroll bar's current position, then
            // enables the scroll bar.
            updateResultTime((int) timestampController.getResultTScrollBar().valueProperty().get());
            timestampController.updateResultDate();
            timestampController.getResultTScrollBar().setDisable(false);
            eclipticPlaneController
                    .updateFieldLinesWith(carringtonDashboard.getFieldLines(), corotation.getSunAttitudeT());
            carringtonDashboard.setEndTime(corotationEnd.getEndTime().getTime());
        }
    }

    private void updateResultTime(int normalizedTimeStamp) {
        if (eclipticPlaneController.getTool() == IToolController.Tool.COROTATION) {
            setResultTime(normalizedTimeStamp);
            double long1 = corotation.getLongSourceT();
            double long2 = corotationEnd.getLongEndSource();
            // Interpolates the spiral foot longitude linearly from the start longitude towards the
            // end longitude. With long1 = 10, a normalised difference of 40 and step 50, the
            // result is 10 + 40 / 100 * 50 = 30.
            double longResult = long1 + CoordConverter.normalizeLongitude(long2 - long1) / NB_STEP * normalizedTimeStamp;
            eclipticPlaneController.drawSpiral(longResult, corotation.getRotationPeriod(), corotation.getSpeedSolarWind(), corotation.getSpreadCIR());
        }
    }

    private void setResultTime(int normalizedTimeStamp) {
        // Mutates the shared resultDate rather than creating a new Date, so holders of that
        // instance see the new time.
        resultDate.setTime(getResultTime(normalizedTimeStamp));
        timestampController.setResultTime(resultDate);
    }

    private long getResultTime(int normalizedTimeStamp) {
        long start = startDate.get().getTime();
        long end = corotationEnd.getEndTime().getTimeInMillis();
        long resultDate;
        // With start = 0 ms, end = 10,000 ms and step 30, the result is 0 + 100 * 30 = 3,000 ms.
        // Integer division truncates the step size, so step 100 can fall short of end by up to 99
        // ms.
        if (end > start) {
            resultDate = start + (end - start) / NB_STEP * normalizedTimeStamp;
        }
        else {
            // When end precedes start the step is mirrored: step 0 gives end and step 100 gives
            // start, so the scroll bar still runs from the earlier time to the later one.
            normalizedTimeStamp = NB_STEP - normalizedTimeStamp;
            resultDate = start + (end - start) / (NB_STEP) * normalizedTimeStamp;
        }
        return resultDate;
    }

    private void updateCorotationFromCarrington() {
        Double longSource = carringtonDashboard.getLongSource();
        // Null values from the Carrington dashboard leave the matching corotation fields
        // unchanged.
        if (longSource != null) {
            corotation.setLongSource(longSource);
        }
        Double longExtent = carringtonDashboard.getLongExtent();
        if (longExtent != null) {
            // An extent of 60 with brFactor 2 gives a spread of 30. Any positive spread also
            // zeroes the speed error.
            corotation.setSpreadCIR(longExtent /brFactor);
            if (corotation.getSpreadCIR() > 0) {
                corotation.setSpeedError(0d);
            }
        }
        corotationStartEndController.getStartModel().computeFromSource(corotation);
    }

    public void updateCarringtonFromCorotation() {
        // Pushes the corotation's source into the start model before redrawing the Carrington map
        // from it.
        corotationStartEndController.getStartModel().computeSource(corotation);
        carringtonDashboard.updateView(corotation, corotationEnd);
        log.debug("************************** end time:"+corotationEnd.getEndTime().getTime());
    }

    public BooleanProperty getHasChanged() {
        return hasChanged;
    }

    /**
     * Swapping the property object leaves listeners attached to the old one on the old object.
     */
    public void setHasChanged(BooleanProperty hasChanged) {
        this.hasChanged = hasChanged;
    }

    /**
     * Setting true then false makes every listener see both edges, even when the value was already
     * false.
     */
    public void notifyChanged() {
        getHasChanged().set(true);
        getHasChanged().set(false);
    }

    public ObjectProperty<Date> getStartDate() {
        return startDate;
    }

    public void waitCursor() {
        // Disables the panels that can trigger a new computation while a start Task runs.
        // endCursor undoes exactly these steps.
        corotationStartEndController.setDisable(true);
        carringtonDashboard.setDisable(true);
        vPlotComponent.setDisable(true);
        spectroPlotComponent.setDisable(true);
        rootCorotationDashboard.setCursor(Cursor.WAIT);
    }

    public void endCursor() {
        corotationStartEndController.setDisable(false);
        carringtonDashboard.setDisable(false);
        vPlotComponent.setDisable(false);
        spectroPlotComponent.setDisable(false);
        rootCorotationDashboard.setCursor(null);
    }

    public void updatingWithBrFactor() {
        // on utilise le facteur BrFactor lorsque le START = SUN
        // Id 10: SUN
        if (corotationStartEndController.getStartModel().getStartSource().get().getId() == 10) {
            // PFSS mode active or inactive (brFactor set to 2)
            if (carringtonDashboard.isPfssMode()) {
            	log.debug("--- Corotation - PFSS mode ENABLE and Start = SUN ");
                // Calls the PFSS field-line service synchronously, on whatever thread calls this
                // method.
                brFactor = getBrFactor();
            } else {
            	log.debug("--- Corotation - PFSS mode DISABLE and Start = SUN ");
                brFactor = 2.00;
            }  
            // Update brFactor in Carrington dashboard
            carringtonDashboard.setBrFactorCorotation(brFactor);
                log.debug("Triggering on Spread field to update all application " +
                    "(finally calling CorotationController.computeCorotation()).");
            // Pulses the spread flag so the start/end controller's spread listeners recompute with
            // the new factor.
            corotationStartEndController.getHasSpreadChanged().set(true);
            corotationStartEndController.getHasSpreadChanged().set(false);
        }
    }
    //Get brFactor atr 1Rs / Br 2.5Rs [Br2.5Rs corespond au point PFSS provenant de la service]
    public double getBrFactor() {
    	// The local brFactor shadows the field, so this method only returns the value and
    	// updatingWithBrFactor stores it.
    	double brFactor = 0.0, br1Rs = 0.0, br2_5Rs = 0.0;
        List<Position> pos1Undis = new ArrayList<>();
        List<Position> pos2_5Undis = new ArrayList<>();
        // Solar radius in km, used only to scale the logged distances and the radius comparison
        // below.
        double rS = 696340.; // rayon soleil en km
        Date date = startDate.get();
        log.debug("--- Corotation - BrFactor on date :" + date);
        log.debug("--- START:" +corotationStartEndController.getStartModel().getStartSource().get().getName());
        Position position = corotationEnd.getEndSource().getPosition();
        // These spherical coordinates of the end source are computed only for the debug log.
        double longLat[] = CoordConverter.toSpheric(position.getX(),position.getY(),position.getZ());
        log.debug("--- END :" +corotationEnd.getEndSource().getName()+" - Position=("+position.getX()+"/"+position.getY()+"/"+position.getZ());
        log.debug("--- Long="+longLat[0]+" Lat="+longLat[1]+" length="+position.length()+"("+position.length()/rS+" Rs)");
        SpaceElementWrapper spaceElementWrapper = new SpaceElementWrapper();
        // The wrapper holds just the end source, in the list that matches its type. Any other type
        // leaves the wrapper empty.
        if(corotationEnd.getEndSource() instanceof  Probe) {
        	spaceElementWrapper.getProbes().add((Probe)corotationEnd.getEndSource());
        } else if(corotationEnd.getEndSource() instanceof  Planet) {
        	spaceElementWrapper.getPlanets().add((Planet)corotationEnd.getEndSource());
        }else if(corotationEnd.getEndSource() instanceof  Comet) {
        	spaceElementWrapper.getComets().add((Comet)corotationEnd.getEndSource());
        }else {
        	log.debug("--- Unkown element END:" +corotationEnd.getEndSource().getName());
        }
        // Fetches the start source's position at the start date for its attitude, which the
        // field-line request then uses with the current wind speed.
        SpaceElement spSource = ServiceFactory.getPositionService().getPositionElement(corotationStartEndController.getStartModel().getStartSource().get(), startDate.get());
        List<FieldLine> Undisturbed = ServiceFactory.getFieldLineService().getPSPFSSFieldLine(spaceElementWrapper, startDate.get(), corotation.getSpeedSolarWind(), spSource.getAttitude()).getFieldLines();
        log.debug("Nb fieldLines returned:"+ Undisturbed.size());
        if (Undisturbed.size() > 0) {
            for (int i  = 0; i < Undisturbed.size(); i++) {
                FieldLine undisturbedTmp = Undisturbed.get(i);
                log.debug("Nb of points :"+undisturbedTmp.getPoints().size());
                // Of the point after the PFSS index and the last point, the one nearer the Sun is
                // taken as the 1 Rs sample and the farther one as the 2.5 Rs sample.
                if (undisturbedTmp.getPoints().get(undisturbedTmp.getPfssIdx() + 1).length() / rS < undisturbedTmp.getPoints().get(undisturbedTmp.getPoints().size() -1).length() / rS) {
                    br1Rs = undisturbedTmp.getPoints().get(undisturbedTmp.getPfssIdx() + 1).Br();  // pfss point + 1 / 1.0 Rs
                    br2_5Rs = undisturbedTmp.getPoints().get(undisturbedTmp.getPoints().size() -1).Br(); // pfss end point / 2.5 Rs
                }
                else {
                    br1Rs = undisturbedTmp.getPoints().get(undisturbedTmp.getPoints().size() -1).Br(); // pfss end point / 1.0 Rs
                    br2_5Rs = undisturbedTmp.getPoints().get(undisturbedTmp.getPfssIdx() + 1).Br();  // pfss point + 1 / 2.5 Rs
                }
                log.debug("--- Br1Rs = " +br1Rs+" , Br2_5Rs = "+br2_5Rs);
                // Here 6.25 is 2.5 squared. With br1Rs = 10 and br2_5Rs = 0.8, tmp = 10 / 5 = 2.
                double tmp = br1Rs / (6.25 * br2_5Rs);
                log.debug("--- BrFactor = Br1Rs / ((2.5 * 2.5) * Br2.5Rs) = " + tmp);
                // That example gives 2.0 * (1 / 2) = 1. Each pass overwrites brFactor, so the
                // value returned comes from the last field line.
                brFactor = 2.0 * (1.0 / tmp);
            }
        }else {
            //default case when PFSS is down or no data exist for selected date
            log.debug("--- No PFSS data found for this date:"+date);
            log.debug("--- BrFactor = 2 ");
            DialogBox.warn("No PFSS data found for Corotation!");
            // An empty result falls back to the same factor of 2 used when PFSS mode is off.
            brFactor = 2.00;
        }
        return brFactor;
    }
    
}
