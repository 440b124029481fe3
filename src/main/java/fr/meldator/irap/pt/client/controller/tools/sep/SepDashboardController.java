/*
 * Coordinates the SEP propagation dashboard. It wires the start/end selector, the Carrington
 * dashboard and the speed and spectrogram plots to one shared Sep (start-side state) and one
 * SepEnd (result), and it drives the ecliptic plane and timestamp components. Most changes in a
 * sub-component end in initSepStart, which computes the start on a background Task and then
 * refreshes the Carrington view and the start view, and pulses hasChanged for the parent. The
 * constructor registers listeners that dereference eclipticPlaneComponent, timestampComponent or
 * startDate, which stay null until initComponentWith runs. The result scroll bar maps steps
 * 0..NB_STEP onto the interval from the start date to the end time.
 */
package fr.meldator.irap.pt.client.controller.tools.sep;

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
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.tool.sep.SepEnd;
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
 * Sep Dashboard Controller
 * 
 */
public class SepDashboardController extends GridPane implements ICustomComponent {
    
    /** The logger. */
    protected static final Logger log = LoggerFactory.getLogger(SepDashboardController.class);

    /**
     * Parent views observe this flag, which notifyChanged pulses true then false; setHasChanged
     * can replace the whole property object.
     */
    private BooleanProperty hasChanged = new SimpleBooleanProperty();

    /**
     * Null until bindStartDate stores the timestamp component's selected-date property itself, so
     * set() here changes the timestamp's selection; initComponentWith uses null to mean not
     * initialised yet.
     */
    private ObjectProperty<Date> startDate;

    /**
     * Start-side state that the listeners, the start model and the background start computation
     * all read and mutate.
     */
    public Sep sep = new Sep();
    /**
     * Replaced wholesale by computeSep; until then it is an empty SepEnd whose end time still
     * feeds initComponentWith.
     */
    public SepEnd sepEnd = new SepEnd();

    /** General component sub-controllers */
    @FXML
    protected SepDashboardController rootSepDashboard;
    @FXML
    protected CarringtonDashboardController carringtonDashboard;
    @FXML
    protected VPlotComponent vPlotComponent;
    @FXML
    protected FluxPlotComponent fluxPlotComponent;
    @FXML
    protected SpectroPlotComponent spectroPlotComponent;
    @FXML
    public SepStartEndController sepStartEndController;

    /**
     * Both set only on the first initComponentWith call.
     */
    protected EclipticPlaneController eclipticPlaneComponent;
    protected TimestampController timestampComponent;

    /**
     * Number of scroll-bar steps between the start date and the end time; the result bar is
     * initialised with the range 0..NB_STEP.
     */
    private int NB_STEP = 100;

    /**
     * One Date mutated in place by setResultTime and handed to the Carrington and ecliptic
     * components on every scroll.
     */
    private Date resultDate = new Date();

    /**
     * Divisor that turns the Carrington longitude extent into the CIR spread. It is 2.0 by default
     * and replaced in updatingWithBrFactor.
     */
    private double brFactor = 2.0;

    /**
     * Creates a new SepDashboardController object.
     */
    public SepDashboardController() {

        // This call must populate the @FXML sub-controllers, because the listener registrations
        // below dereference them straight away.
        CustomComponent.initCustomComponent(this);
        
        // a new start point has been given
        sepStartEndController.getHasChanged().addListener((obs, oldVal, newVal) -> {

            // Acts on the rising edge only, and only once a start element exists; the source is
            // converted first, and the views are refreshed after that.
            if ( newVal && sep.getStartElement()!=null) {
                
                sepStartEndController.getStartModel().update(sep);
                updateCarringtonFromSep();
                updateStartView();
            }
        });

        // Carrington are given
        carringtonDashboard.getHasChanged().addListener((obs, oldVal, newVal) -> {

            // Reacts on the falling edge, matching the true-then-false pulse used for
            // notifications. The CME is rebuilt before its validity is checked.
            if (!newVal) {
                
                carringtonDashboard.updateCME();

                if ( carringtonDashboard.isValidCME()) {

                    // Sep must take the Carrington longitude and spread before the Carrington and
                    // start views are redrawn from it.
                    updateSepFromCarrington();
                    carringtonDashboard.updateView(sep, sepEnd);                    
                    updateStartView();
                }                
            }
        });
  
        // Carrington field line points are given
        carringtonDashboard.getHasFieldLinesChanged().addListener((obs, oldVal, newVal) -> {

            if (!newVal) {
                log.debug("***SepDashboardCtrl: CarringtonDashBoard Field lines changed");
                // Throws NullPointerException if fired before initComponentWith has set
                // eclipticPlaneComponent.
                eclipticPlaneComponent.updateFieldLinesWith(carringtonDashboard.getFieldLines(), sep.getSunAttitudeT());
                carringtonDashboard.setSepDashboardController(rootSepDashboard);
                 
            }
        });
         
        carringtonDashboard.getHasGridFieldLinesChanged().addListener((obs, oldVal, newVal) -> {
            // Unlike the other listeners, this one reacts on the rising edge.
            if (newVal) {
                log.debug("***SepDashboardCtrl: CarringtonDashBoard Field lines changed");
                eclipticPlaneComponent.updateGridFieldLinesWith(carringtonDashboard.getGridFieldLines().getFieldLines(), carringtonDashboard.getGridFieldLines().getFlTimes());
            }
        });
        
        vPlotComponent.getHasChanged().addListener((obs, oldVal, newVal) -> {

            if (!newVal) {
                
                // A valid speed plot supplies both the wind speed and a new start date. An invalid
                // one only resets the speed to the default, and the date is kept.
                if ( vPlotComponent.getVPlotModel().isValid()) {
                    sep.setSpeedSolarWind(vPlotComponent.getVPlotModel().getSpeed());
                    // Because startDate is the timestamp's own property, this also moves the
                    // selected date in the timestamp component.
                    startDate.set(vPlotComponent.getVPlotModel().getDate());
                }
                else {
                    sep.setSpeedSolarWind(Sep.DEFAULT_SPEED);;                    
                }
                
                // The start is recomputed in both branches.
                initSepStart();
            }                
        });

        spectroPlotComponent.getHasChanged().addListener((obs, oldVal, newVal) -> {
            if (!newVal) {
                
                // The spectrogram can only move the start date; the wind speed is left unchanged.
                if ( spectroPlotComponent.getSpectroPlotModel().isValid()) {
                    startDate.set(spectroPlotComponent.getSpectroPlotModel().getDate());
                }
                
                initSepStart();
            }
        });
    }
    
    //-------------------------------------------

    /**
     * Init the component with ecliptic and timestamp component
     *  
     * @param eclipticPlaneComponent
     * @param timestampComponent
     */
    public void initComponentWith(EclipticPlaneController eclipticPlaneComponent, TimestampController timestampComponent) {
        
        // Full wiring happens once. Later calls skip it and only refresh the ecliptic field lines
        // below.
        if ( startDate==null) {
            
            this.timestampComponent = timestampComponent;            
            this.eclipticPlaneComponent = eclipticPlaneComponent;
            // Sets up the result bar with NB_STEP steps, the range that updateResultTime and
            // getResultTime assume.
            timestampComponent.initTimeScrollBar(0d, NB_STEP);

            carringtonDashboard.initComponent(DrawHelper.DrawingCmeType.SPIRAL);
            // On the first call, sepEnd is still the initial empty SepEnd, so its end time is what
            // the Carrington dashboard gets.
            carringtonDashboard.setEndTime((sepEnd.getEndTime()).getTime());

            bindStartDate();
            bindStartEndSource();
            bindParticle();
            
            // when the result time scroll bar moves
            this.timestampComponent.getResultTScrollBar().valueProperty().addListener((obs, oldVal, newVal) -> {

                // Recomputes resultDate first, so the Carrington and ecliptic components receive
                // the date for the new step.
                updateResultTime(newVal.intValue());
                carringtonDashboard.setCurrentTime(resultDate);
                eclipticPlaneComponent.setCurrentTime(resultDate);
            });
        }    
        
        // update field lines
        eclipticPlaneComponent.updateFieldLinesWith(carringtonDashboard.getFieldLines(), sep.getSunAttitudeT());
    }

    private void bindStartDate() {
        
        // One-way binding: the start model's start time follows the timestamp start time, and
        // setting it directly would throw while the binding is active.
        sepStartEndController.getStartModel().getStartTime().bind(timestampComponent.getStartTimeProperty());

        startDate = timestampComponent.selectedDateProperty();
        // The plots and the Carrington dashboard receive the shared date property only if a date
        // is already selected at binding time.
        if ( startDate.get()!=null) {
            
            carringtonDashboard.setStartDate(startDate);
            vPlotComponent.setStartDate(startDate);
            fluxPlotComponent.setStartDate(startDate);
            spectroPlotComponent.setStartDate(startDate);
        }
    }
        
    private void bindStartEndSource() {
        
        // integration in start model 

        vPlotComponent.setStartSource(sepStartEndController.getStartModel().getStartSource());
        // Both plots share the start model's source property, so they follow the same start
        // element.
        spectroPlotComponent.setStartSource(sepStartEndController.getStartModel().getStartSource());

        // integration in end model 
        carringtonDashboard.setEndSource(sepStartEndController.getEndSource(), sepStartEndController.getEndVisible());

        // Fills the start menu once now; the listener below reloads it whenever the element
        // collection signals a change.
        sepStartEndController.loadMenu();

        //if element list is updated
        SpaceElementCollection.getHasChanged().addListener((obs, oldVal, newVal) -> {

            // Falling edge of the collection pulse: reload the menu, then ask the parent to
            // refresh.
            if (!newVal) {

                // start menu update 
                sepStartEndController.loadMenu();

                // update view
                notifyChanged();
            }
        });
        
        // if source start has changed
        sepStartEndController.getStartModel().getStartSource().addListener((obs, oldElement, newElement) -> {
            // Keeps sep's start element in step with the selector without recomputing;
            // recomputation comes from the other listeners.
            sep.setStartElement(newElement);
        });
                
        // init sep start element, and the start fields that update(sep) reads back
        sep.setStartElement(new Sun());
        sepStartEndController.getStartModel().setUpViewWith(sep);
    }

    private void bindParticle() {
        
        // The spectrogram plot shares the start model's particle property.
        spectroPlotComponent.setParticle(sepStartEndController.getStartModel().getParticle());
    }
    
    //-------------------------------------------
    
    /**
     * Set the jMapTool where end propagation must be visible 
     * @param jMapTool
     */
    public void setJMapTool( IToolController.JMapTool jMapTool) {        
        // The same jMapTool goes to both the start/end selector and the Carrington dashboard.
        sepStartEndController.setJMapTool( jMapTool);
        carringtonDashboard.setJMapTool(jMapTool);
    }

    //-------------------------------------------

    /**
     * Init sep start point.
     */
    public void initSepStart() {
        
        // A fresh Task is built on each call, because a JavaFX Task can run only once.
        Task initSepStartWorker = initSepStartWorker();
        
        // The listener is attached before the thread starts, so no terminal state is missed.
        // JavaFX delivers Task state changes on the application thread, so the handler can touch
        // controls.
        initSepStartWorker.stateProperty().addListener( new ChangeListener<Worker.State>() {


            @Override
            public void changed(ObservableValue<? extends Worker.State> arg0, Worker.State oldState, Worker.State newState) {

                // Controls are re-enabled before the views are redrawn from the newly computed
                // start.
                if (newState == Worker.State.SUCCEEDED) {
                    endCursor();
                    carringtonDashboard.updateView(sep, sepEnd);
                    updateStartView();
                }
                else if ( newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
                    endCursor();

                    // The failing element's name is read before the start is reset to the Sun, so
                    // the warning names the element that failed.
                    String name = sepStartEndController.getStartModel().getStartSource().get().getName();
                    sepStartEndController.runStartPoint(new Sun());
                    DialogBox.warn("Position of "+ name +" at start time has not be found."
                            + "\nDefault start has been reset to SUN");

                    initSepStartWorker.getException().printStackTrace();
                }
            }
        });

        // The UI is disabled right after the worker starts; endCursor in the state listener
        // enables it again on success, failure or cancellation.
        new Thread(initSepStartWorker).start();
        waitCursor();
    }

    private Task<Object> initSepStartWorker() {

       return new Task<Object>() {

            @Override
            protected Object call() throws Exception {
                // Runs off the application thread and mutates sep in place; any exception here,
                // including a null start date, leads to the FAILED branch. The returned value is
                // only a completion marker.
                sepStartEndController.getStartModel().compute(sep, startDate.get());
                return true;
            }
        };
    }
    
    //-------------------------------------------

    /**
     * Find which object will be impacted depending of
     * time and source position.
     * 
     * @return true
     * @throws Exception
     */
    public boolean computeSep()  throws Exception {
        
        // Replaces the sepEnd reference; updateView, updateEcliptic and the result-time code read
        // the new object afterwards.
        sepEnd = sepStartEndController.compute(sep);
        log.debug("SepDashboardController.computeSep() sepEnd:" + sepEnd.getEndSource().getName());

        return true;
    }
    

    /**
     * Sends a message on hasChanged to the top manager.
     */
    public void updateStartView() {

        // The start view is refreshed before the parent is notified, so the parent sees the
        // updated fields.
        sepStartEndController.getStartModel().setUpViewWith(sep);
        notifyChanged();
    }

    /**
     * Update view with sepEnd values.
     */
    public void updateView() {
        
        // Chooses between showing the end and clearing it by sep's end element, not by anything
        // held in sepEnd.
        if ( sep.getEndElement() != null) {
            sepStartEndController.setUpViewWith(sepEnd);
        }
        else {
            sepStartEndController.clearView();
        }
    }

    /**
     * Update ecliptic view with spiral and sep values
     * depending on activated tool
     */
    public void updateEcliptic() {
        
        // Does nothing unless SEP is the active tool on the ecliptic plane.
        if (eclipticPlaneComponent.getTool() == IToolController.Tool.SEP) {
            
            eclipticPlaneComponent.setStartSource(sep.getStartElement());
            eclipticPlaneComponent.setEndSource(sepEnd.getEndSource());
            // Redraws the spiral for the current scroll position, using the new end source and
            // sepEnd.
            updateResultTime((int) timestampComponent.getResultTScrollBar().valueProperty().get());

            timestampComponent.updateResultDate();
            timestampComponent.getResultTScrollBar().setDisable(false);
            
            eclipticPlaneComponent.updateFieldLinesWith(carringtonDashboard.getFieldLines(), sep.getSunAttitudeT());
            // Gives the Carrington dashboard the end time of the latest computation.
            carringtonDashboard.setEndTime((sepEnd.getEndTime()).getTime());
        }
    }

    private void updateResultTime(int value) {
        
        // Tool guard: scrolling while another tool is active neither moves the result date nor
        // draws a spiral.
        if (eclipticPlaneComponent.getTool() == IToolController.Tool.SEP) {
            setResultTime(value);
            // The source longitude is null until the start is first computed: a computation that
            // ends before that draws no spiral.
            if (sep.getLongSourceT() == null)
                return;
            // Linear interpolation of longitude across the steps; for example, source longitude
            // 10, deltaLong 200 and step 40 give 10 + 200/100*40 = 90.
            double result = sep.getLongSourceT() + sepEnd.getDeltaLong()/NB_STEP*value;
            eclipticPlaneComponent.drawSpiral(result, sep.getRotationPeriod(),sep.getSpeedSolarWind(), sep.getSpreadCIR());
        }
    }
    
    private void setResultTime( int value) {

        // Mutates the shared resultDate in place instead of creating a new Date.
        resultDate.setTime(getResultTime(value));
        timestampComponent.setResultTime(resultDate);
    }

    private long getResultTime(int value) {

        long start = startDate.get().getTime();
        long end = sepEnd.getEndTime().getTimeInMillis();

        // When the end time is before the start time, the step is mirrored to NB_STEP - value.
        if ( end < start) {
            value = NB_STEP - value;
        }

        // Integer division of the span comes before the multiplication. For example, start 0, end
        // 10000 ms and step 25 give 0 + 100*25 = 2500. A span of 1050 ms reaches only 1000 at step
        // 100.
        return start + ((end-start)/NB_STEP)*value;
    }

    //-------------------------------------------
    
    private void updateSepFromCarrington() {

        Double lonSource= carringtonDashboard.getLongSource();
        // A null value means the dashboard has none to give, and the existing sep value is kept.
        if ( lonSource!=null) {
            sep.setLongSource(lonSource);            
        }

        Double extent = carringtonDashboard.getLongExtent();
        if ( extent!=null) {
            // For example, an extent of 60 with the default brFactor of 2.0 gives a spread of 30.
            sep.setSpreadCIR(extent/brFactor);            
        }

        // Runs only after the longitude and spread are stored, so the start model computes from
        // the updated source.
        sepStartEndController.getStartModel().computeFromSource(sep);
    }

    public void updateCarringtonFromSep() {

        // The source is computed into sep first, and then the Carrington view is redrawn from it.
        sepStartEndController.getStartModel().computeSource(sep);
        carringtonDashboard.updateView(sep, sepEnd);
    }
    
    //-------------------------------------------
        
    /**
     * Gets the has changed property.
     *
     * @return the has changed that is observable from parent view
     */
    public BooleanProperty getHasChanged() {
        
        return hasChanged;
    }

    /**
     * Set has changed property from top view
     * 
     * @param hasChanged
     */
    public void setHasChanged ( BooleanProperty hasChanged) {
        
        // Listeners registered on the previous property stay on that object and receive no later
        // notifications.
        this.hasChanged = hasChanged;
    }

    /**
     * Notify (top manager) that things has changed.
     */
    public void notifyChanged() {

        // A true-then-false pulse. Resetting to false makes the next notification a real change
        // again; setting an already-true property to true fires nothing.
        getHasChanged().set(true);
        getHasChanged().set(false);
    }

    /**
     * Gets the date property.
     *
     * @return the start date imposed to plots + card
     */
    public ObjectProperty<Date> getStartDate() {
        return startDate;
    }

    //-------------------------------------------

    /**
     * Wait cursor.
     */
    public void waitCursor() {

        // Disables every sub-panel the user could change during the background start computation,
        // and shows the wait cursor on the root.
        sepStartEndController.setDisable(true);
        carringtonDashboard.setDisable(true);
        vPlotComponent.setDisable(true);
        spectroPlotComponent.setDisable(true);
        rootSepDashboard.setCursor(Cursor.WAIT);
    }

    /**
     * End cursor.
     */
    public void endCursor() {

        // Re-enables the same panels; a null cursor removes the wait cursor.
        sepStartEndController.setDisable(false);
        carringtonDashboard.setDisable(false);
        vPlotComponent.setDisable(false);
        spectroPlotComponent.setDisable(false);
        rootSepDashboard.setCursor(null);
    }

    //---------------------------------------

    /**
     * Updates the Br factor when the start is the Sun and triggers
     * the spread field to recompute the propagation.
     */
    public void updatingWithBrFactor() {
        
        long id = sepStartEndController.getStartModel().getStartSource().get().getId();

        // 10 is the Sun id
        if (id == 10) {
            
            // In PFSS mode the factor comes from field lines through getBrFactor; otherwise it
            // returns to the fixed 2.0.
            if (carringtonDashboard.isPfssMode()) {
                log.debug("--- Sep Propagation - PFSS mode ENABLE and Start = SUN ");

                brFactor = getBrFactor();
            }
            else {
                log.debug("--- Sep Propagation - PFSS mode DISABLE and Start = SUN ");

                brFactor = 2.0;
            }

            // The Carrington dashboard receives the factor before the pulse below, so any
            // recomputation it triggers uses the new value.
            carringtonDashboard.setBrFactor_SEP(brFactor);

            log.debug("Triggering on Spread field to update all application (finally calling SepController.computeSep()).");

            // Pulse on a property reached through a static accessor, so it is shared by every
            // dashboard using that class.
            SepStartEndController.getHasFieldChanged().set(true);
            SepStartEndController.getHasFieldChanged().set(false);
        }
    }

    /**
     * Gets the br factor.
     *
     * @return the br factor
     */
    public double getBrFactor() {
        
        // Stays 0 only if the loop runs without assigning; each iteration overwrites it, so the
        // value from the last field line is returned.
        double brFactorVal = 0;

        List<FieldLine> listFL = new ArrayList<>();
        List<FieldPoint> listFP = new ArrayList<>();
        // Used only to express lengths in solar radii, for the comparison and the logs.
        double sunRayon = 696340;  //km
        Date date = startDate.get();

        log.debug("--- SEP Propagation - BrFactor on date :" + date);
        log.debug("--- START:" + sepStartEndController.getStartModel().getStartSource().get().getName());

        Position posEnd = sepEnd.getEndSource().getPosition();

        // The spherical coordinates are only logged.
        double[] d = CoordConverter.toSpheric(posEnd.getX(), posEnd.getY(), posEnd.getZ());
        log.debug("--- END :" + sepEnd.getEndSource().getName()
        	 + " - Position=("+posEnd.getX()+"/"+posEnd.getY()+"/"+posEnd.getZ());
        log.debug("--- Long="+d[0]+" Lat="+d[1] + " length="+posEnd.length() + "("+posEnd.length()/sunRayon+" Rs)");

        // The wrapper holds only the end element. An end source that is not a probe, planet or
        // comet leaves it empty.
        SpaceElementWrapper sew = new SpaceElementWrapper();

        // CREATE an element wrapper CONTAINING ONLY THE END SPACEELEMENT
        if (sepEnd.getEndSource() instanceof Probe){
        	sew.getProbes().add((Probe)sepEnd.getEndSource());
        } else if (sepEnd.getEndSource() instanceof Planet){
        	sew.getPlanets().add((Planet)sepEnd.getEndSource());
        } else if (sepEnd.getEndSource() instanceof Comet){
        	sew.getComets().add((Comet)sepEnd.getEndSource());
        } else {
        	log.debug("--- Unkown element END:" + sepEnd.getEndSource().getName());
        }

        // The start source is positioned at the start date only to get its attitude for the
        // field-line request.
        SpaceElement spaceElem = ServiceFactory.getPositionService().getPositionElement(sepStartEndController.getStartModel().getStartSource().get(), startDate.get());
        listFL = ServiceFactory.getFieldLineService().getPSPFSSFieldLine(sew, startDate.get(),sep.getSpeedSolarWind(), spaceElem.getAttitude()).getFieldLines();
        log.debug("Nb fieldLines returned:"+listFL.size());

        if(listFL.size()>0) {
        	for (int i=0; i<listFL.size(); i++)
        	{
        		FieldLine fl = listFL.get(i);

        		log.debug("Nb of points :" + fl.getPoints().size());

        		double Br1Rs = 0;
        		double Br2_5Rs = 0;

        		// Compares the point just after the PFSS index with the last point. Both lengths
        		// are divided by the same constant, so this is a plain length comparison. The
        		// nearer point goes into Br1Rs and the farther one into Br2_5Rs.
        		if ((listFL.get(i).getPoints().get((listFL.get(i).getPfssIdx()+1)).length()/sunRayon)<(listFL.get(i).getPoints().get(listFL.get(i).getPoints().size()-1).length()/sunRayon))
        		{
        			Br1Rs = listFL.get(i).getPoints().get((listFL.get(i).getPfssIdx()+1)).Br();
        			Br2_5Rs = listFL.get(i).getPoints().get((listFL.get(i).getPoints().size()-1)).Br();
        		}
        		else
        		{
        			Br1Rs = listFL.get(i).getPoints().get((listFL.get(i).getPoints().size()-1)).Br();
        			Br2_5Rs = listFL.get(i).getPoints().get((listFL.get(i).getPfssIdx()+1)).Br();
        		}
        		
        		log.debug("--- Br1Rs = "+ Br1Rs +" , Br2_5Rs = " +Br2_5Rs);            
        		// Ratio of the inner Br to the outer Br scaled by 2.5 squared; for example, Br1Rs
        		// 10 and Br2_5Rs 0.8 give 10/(6.25*0.8) = 2.
        		brFactorVal = Br1Rs / (2.5 * 2.5 * (Br2_5Rs));
        		log.debug("--- BrFactor = Br1Rs / ((2.5 * 2.5) * Br2.5Rs) = " + brFactorVal); 
        		
        		// Inverted and doubled, so the example ratio of 2 gives a factor of 1; overall the
        		// result is 2*6.25*Br2_5Rs/Br1Rs.
        		brFactorVal = 2.*(1/brFactorVal);
        	}            
        }
        else {
            log.debug("--- No PFSS data found for this date:"+date);     
            
            log.debug("--- BrFactor = 2 ");             
            // With no field lines, the factor falls back to the same 2.0 used outside PFSS mode,
            // and the user is warned.
            brFactorVal = 2.0;
            
            DialogBox.warn("No PFSS data found for SEP Propagation!");
        }
                
        return brFactorVal;
    }
}
