/*
 * Drives a Carrington-map dashboard. It wires the embedded CarringtonComponent to three models
 * (map, CME and shock) and forwards every ICarringtonMenu action to that component. Data is loaded
 * by the inner CarringtonWorker: each load runs a service call on its own background Task thread
 * and applies the result from a state listener on the FX thread. Changes are announced through
 * boolean properties that are set and immediately reset, so listeners receive a pulse rather than
 * a lasting state. Every load reads startDate, so setStartDate has to run before any load. An
 * updateView overload then sets the source, CME spread, end time and probe field lines for a
 * radial, corotation or SEP run.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.fieldLine.FieldLineWrapper;
import fr.meldator.irap.fieldLine.FieldPoint;
import fr.meldator.irap.fieldLine.Footpoint;
import fr.meldator.irap.fieldLine.Footpoints;
import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.map.CarringtonMap;
import fr.meldator.irap.map.CarringtonMapType;
import fr.meldator.irap.map.HCSLine;
import fr.meldator.irap.pos.Position;
import fr.meldator.irap.pos.PositionWrapper;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.FilterKeyEvent;
import fr.meldator.irap.pt.client.controller.common.FlareCollection;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.ShockCollection;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.common.Style;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.controller.tools.corotation.CorotationDashboardController;
import fr.meldator.irap.pt.client.controller.tools.sep.SepDashboardController;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.shock.Shock;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.corotation.CorotationEnd;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.radial.RadialEnd;
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.tool.sep.SepEnd;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves both as the GridPane root of the dashboard and as its own menu handler, because
 * initComponent passes itself to the component's menu as the ICarringtonMenu.
 */
public class CarringtonDashboardController extends GridPane implements ICustomComponent, ICarringtonMenu {
	protected static final Logger log = LoggerFactory.getLogger(CarringtonDashboardController.class);
	
	/**
	 * The three models are created here and handed to the component in the constructor, so the
	 * component and this controller share the same instances.
	 */
	private CarringtonModel carringtonModel = new CarringtonModel();
	private CarringtonCMEModel cmeModel = new CarringtonCMEModel();
	private CarringtonShockModel shockModel = new CarringtonShockModel();
	
	/**
	 * Set to this in initComponent and passed to every loadMenu call, including the reload
	 * triggered by SpaceElementCollection.
	 */
	private ICarringtonMenu carringtonMenu;

	/**
	 * Flipped by the PFSS checkbox listener. CarringtonWorker and the probe menu handlers read it
	 * to choose between service-computed lines and local probe computation.
	 */
	private boolean pfssMode = false;
	/**
	 * Pulse property for outside listeners. It is set to true and straight back to false whenever
	 * the component or a CME text field reports a change.
	 */
	private BooleanProperty hasChanged = new SimpleBooleanProperty();
	/**
	 * Passed to the FilterKeyEvent filters of the longitude extent and source fields. Its own
	 * listener reacts only when the value turns false and then pulses hasChanged.
	 */
	private BooleanProperty hasFieldChanged = new SimpleBooleanProperty();
	private BooleanProperty hasFieldLinesChanged = new SimpleBooleanProperty();
	private BooleanProperty hasGridFieldLinesChanged = new SimpleBooleanProperty();
	/**
	 * Passed to the altitude field's FilterKeyEvent. Its listener reacts only when the value turns
	 * false, and then only if the grid box is ticked and the altitude differs from the drawn
	 * grid's.
	 */
	private BooleanProperty hasGridFieldLinesRadiusChanged = new SimpleBooleanProperty();
	/**
	 * Bound both ways to tfPfssGridAlt. The checkbox and radius listeners run Float.parseFloat on
	 * it, so it needs to hold a number whenever those listeners fire.
	 */
	private StringProperty pfssGridAlt = new SimpleStringProperty("2.2");
    /**
     * The observed start-date property given by the caller. Every worker task reads it when it
     * runs, not when it is queued.
     */
    private ObjectProperty<Date> startDate;

    // End Time must be init by the caller by calling setEndTime()
    private Date endDate = null;
    /**
     * The time at which the grid field lines are shown. It starts as the start date and is moved
     * by setCurrentTime.
     */
    private Date currentDate = null;
    /**
     * Set only through setStartSource, which is called from each updateView. The PFSS field-line
     * task also looks up this source's position.
     */
    private SpaceElement startSource;
    /**
     * Follows the end-source property passed to setEndSource. It is null whenever the
     * end-visibility flag was false at the time of the change.
     */
    private SpaceElement endSource;
    /**
     * Solar-wind speed of the current run. It is taken from the radial, corotation or SEP run and
     * passed to the PSP PFSS field-line request.
     */
    private double swSpeed;

    @FXML private CarringtonComponent carringtonComponent;
    @FXML private TextField longExtent;
    @FXML private TextField longSource;
    @FXML private Label timeLabel;
    @FXML private Slider timeSlider;
    @FXML private CheckBox cbxPfssMode;
    @FXML private CheckBox cbxPfssGrid;
    @FXML private TextField tfPfssGridAlt;

    /**
     * One worker instance holds the latest results of each kind of load (map, HCS line, flares,
     * shocks, grid lines). Those fields are overwritten by each new task.
     */
    private CarringtonWorker worker = new CarringtonWorker();
    
    private IToolController.JMapTool jMapTool;
	/**
	 * Multiplier applied to the run's spread to give the CME extent drawn on the map. For example,
	 * a spread of 25 with a factor of 2 gives an extent of 50.
	 */
	private double brFactor_Corotation = 2;
	private double brFactor_SEP = 2;
    
	private CorotationDashboardController corotationDashboardController;
	private SepDashboardController sepDashboardController; 

    public CarringtonDashboardController() {
        CustomComponent.initCustomComponent(this);

        carringtonComponent.setModel(carringtonModel);
        carringtonComponent.setCmeModel(cmeModel);
        carringtonComponent.setShockModel(shockModel);

        longExtent.setTooltip(new Tooltip("Longitudinal extent of CME"));
        longSource.setTooltip(new Tooltip("Carrington longitude of central axis of CME"));
        Style.setEditMode(tfPfssGridAlt, true);

        // When the component reports a change, the CME extent is recomputed from the model before
        // outside listeners are pulsed, so they read the updated extent.
        carringtonComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
				log.debug("******** Carrington component changed " + newValue);
				if (newValue) {
	        		cmeModel.updateExtent();
	        		getHasChanged().set(true);
	        		// Need to reset to false as hasChanged is only a notification mechanism
	        		getHasChanged().set(false);
				}
        	}
         });
        // Only a switch to visible matters here. Turning all probes on pulses hasFieldLinesChanged
        // so that listeners redraw the lines.
        carringtonComponent.carringtonElements.getVisibilityAllProbes().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
                log.debug("******** All probes changed " + newValue);
        		if (newValue) {
            		getHasFieldLinesChanged().set(true);
            		getHasFieldLinesChanged().set(false);
            	}
            }
        });
        // Same pulse when a single probe turns visible. Hiding a probe does not pulse here;
        // runShowProbe handles the line removal in that case.
        carringtonComponent.carringtonElements.getVisibilityProbe().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
                log.debug("******** Single probe changed " + newValue);
        		if (newValue) {
            		getHasFieldLinesChanged().set(true);
            		getHasFieldLinesChanged().set(false);
            	}
            }
        });
        
        // Bidirectional bindings keep the text fields and the model strings in step, so typed text
        // and updateViewWith both show in the other.
        cmeModel.getLongExtent().bindBidirectional(longExtent.textProperty());
        cmeModel.getLongSource().bindBidirectional(longSource.textProperty());
        pfssGridAlt.bindBidirectional(tfPfssGridAlt.textProperty());

        // Accepted ranges: extent 1 to 359 and source longitude 0 to 359 degrees, with a grid
        // altitude of 1 to 2.5. Each filter gets the flag property its listener watches.
        longExtent.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(longExtent, 1, 359, Formatter.getFormatter(), hasFieldChanged, longExtent.focusedProperty()));
        longSource.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(longSource, 0, 359, Formatter.getFormatter(), hasFieldChanged, longSource.focusedProperty()));
        tfPfssGridAlt.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(tfPfssGridAlt, 1, 2.5, Formatter.getFormatter(), hasGridFieldLinesRadiusChanged, tfPfssGridAlt.focusedProperty()));

        // Reacts on the fall to false only. A true value set by the key filter is not yet a
        // finished edit.
        hasFieldChanged.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
	        	if (!newValue) {
	        		getHasChanged().set(true);
	        		// Need to reset to false as hasChanged is only a notification mechanism
	        		getHasChanged().set(false);
	        	}
        	}
    	});

        // pfssMode is toggled on each change of the box rather than copied from newValue. The
        // lines of the visible probes are then rebuilt, and the corotation and SEP dashboards,
        // when set, are told to refresh with their br factors.
        cbxPfssMode.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
				pfssMode = !pfssMode;
				updateFieldLinesFromVisibleNodes();
				log.debug("Listen event on cbxPfssMode");
				if (getCorotationDashboardController() != null)
					getCorotationDashboardController().updatingWithBrFactor();
				if (getSepDashboardController() != null)
					getSepDashboardController().updatingWithBrFactor();
        	}
    	});

        // For example, if the grid was drawn at 2.2 and the field now reads 2.0, ticking the box
        // recomputes a 20 by 20 grid at 2.0. Ticking with a matching grid just shows it. Unticking
        // hides the grid and disables the altitude field.
        cbxPfssGrid.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
				// If the user set the checkbox and there is no grid, then compute it
				// If the user set the checkbox but the grid was already present but with wrong distance
				//    then compute it too
				// Otherwise just set it to visible
				if (newValue && (carringtonComponent.getGridFieldLines().getFieldLines().isEmpty() || 
						carringtonComponent.getGridFieldLines().getStartRadius() != Float.parseFloat(pfssGridAlt.getValue())))
					worker.updateGridFieldLines("PFSS", "BEST_OF", 20, 20, Float.parseFloat(pfssGridAlt.getValue()));
				else {
					carringtonComponent.getGridFieldLines().show(currentDate, newValue);
					tfPfssGridAlt.setDisable(!newValue);
				}
        	}
    	});
		
        // Recomputes the grid when an altitude edit finishes while the box is ticked and the new
        // value differs from the drawn grid's start radius.
        hasGridFieldLinesRadiusChanged.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
				// If there is a grid present and the checkbox is set but it has the wrong distance
				// then compute the grid again
				if (cbxPfssGrid.isSelected() && !newValue &&
						carringtonComponent.getGridFieldLines().getStartRadius() != Float.parseFloat(pfssGridAlt.getValue())) {
					worker.updateGridFieldLines("PFSS", "BEST_OF", 20, 20, Float.parseFloat(pfssGridAlt.getValue()));
				}
        	}
    	});

        // The slider value is a shock step index. The shock model redraws that step, and the label
        // shows its date, or is blank if the date lookup throws.
        timeSlider.valueProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> value, Number oldValue, Number newValue) {
				shockModel.updateViewWith(newValue.intValue());
				try {
                    timeLabel.setText(Formatter.getSdf().format(shockModel.getShockDate(newValue.intValue())));
                } catch (Exception e) {
                    timeLabel.setText("");
                }
			}
    	});
    }

    /**
     * The menu is loaded with whatever start source is set so far. A later setStartSource loads it
     * again with the real source.
     */
    public void initComponent(DrawHelper.DrawingCmeType type) {
        carringtonComponent.initCme(type);
        carringtonMenu = this;

        carringtonComponent.loadMenu(carringtonMenu, startSource);

        // When the space-element collection finishes a change (its pulse falls to false), the menu
        // and the drawn elements are rebuilt from it.
        SpaceElementCollection.getHasChanged().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
        		if (!newValue) {
            		carringtonComponent.loadMenu(carringtonMenu, startSource);
            		carringtonComponent.initCarringtonElements();
        		}
        	}
        });

        // Picking an altitude builds a new map type from the current observer, instrument and
        // measurement, with that one altitude as its only radial distance. It then loads it
        // through updateImage(type), whose failure path keeps the altitude choices instead of
        // clearing the image.
        carringtonModel.setAltitudeChange(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> value, String oldValue, String newValue) {
                CarringtonMapType type = new CarringtonMapType();
                type.setProbe(carringtonModel.getObserver().get());
                type.setInstrument(carringtonModel.getInstrument().get());
                type.setMeasurement(carringtonModel.getMeasurement().get());
                type.getRadialDistances().add(newValue);
                worker.updateImage(type);
            }
        });
    }
    
    /**
     * An InvalidationListener fires again only after the value has been read. The loads below call
     * startDate.get or getValue, so each later date change keeps being reported.
     */
    public void setStartDate(ObjectProperty<Date> startDate) {
    	this.startDate = startDate;
    	currentDate = this.startDate.get();
    	log.debug("setStartDate: " + this.startDate);
        // On each date change, the map, flares, HCS line and shocks are reloaded in parallel and
        // the shock slider is hidden until shown again. The probe lines are then rebuilt.
        this.startDate.addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				log.debug("startDate invalidated: date change");
				worker.updateImage();
				worker.updateFlares();
				worker.updateHCSLine();
				worker.updateShocks();
				timeLabel.setVisible(false);
				timeSlider.setVisible(false);

				updateFieldLinesFromVisibleNodes();
			}
        });
		// The same loads run once here so that the first date is drawn without waiting for a
		// change.
		log.debug("setStartDate: init image, flares, hcs, shocks");
    	worker.updateImage();
    	worker.updateFlares();
		worker.updateHCSLine();
		worker.updateShocks();

    	updateFieldLinesFromVisibleNodes();
    }
    
    /**
     * The grid is redrawn at the new time only while the grid box is ticked. Otherwise the time is
     * just stored for the next show.
     */
    public void setCurrentTime(Date currentDate) {
        this.currentDate = currentDate;
    	if (cbxPfssGrid.selectedProperty().get())
    		carringtonComponent.gridFieldLines.show(currentDate, true);
    }
    
    /**
     * An unchanged end keeps the current grid. A new end empties the grid lines and unticks the
     * box, and unticking a ticked box fires its listener, which hides the grid and disables the
     * altitude field.
     */
    public void setEndTime(Date newEndTime) {
    	log.debug("set end time " + newEndTime);
        if (endDate != null && endDate.equals(newEndTime))
        	// no change, nothing to do
        	return;
        endDate = newEndTime;

        // We need to compute grid field lines again
        carringtonComponent.getGridFieldLines().setFieldLines(null, null);
        cbxPfssGrid.setSelected(false);
    }
   
    /**
     * The source longitude is editable only when a start source exists, the tool is null or
     * INSITU, and the source is a Sun. The extent is always editable here.
     */
    public void setJMapTool(IToolController.JMapTool jMapTool) {
        this.jMapTool = jMapTool;
        setSourceEditMode(startSource != null && (jMapTool == null || jMapTool.equals(IToolController.JMapTool.INSITU)) && startSource instanceof Sun);
        setExtentEditMode(true);

        FlareCollection.init();
    }

    /**
     * Calls getName on the new source, so the source has to be non-null. The edit rule matches
     * setJMapTool's without its null check.
     */
    private void setStartSource(SpaceElement startSource) {
        this.startSource = startSource;
        carringtonModel.setStartLabel("START : " + this.startSource.getName());
        setSourceEditMode((jMapTool == null || jMapTool.equals(IToolController.JMapTool.INSITU)) && this.startSource instanceof Sun);
        carringtonComponent.showStartEnd(this.startSource, endSource, true);
        carringtonComponent.loadMenu(carringtonMenu, this.startSource);
    }

    /**
     * A null new value is ignored, leaving the previous end source in place. Otherwise the end is
     * kept only if the visibility flag is true at that moment.
     */
    public void setEndSource(ObjectProperty<SpaceElement> endSourceProperty, BooleanProperty endVisibility) {
        endSourceProperty.addListener(new ChangeListener<SpaceElement>() {
			@Override
			public void changed(ObservableValue<? extends SpaceElement> value, SpaceElement oldValue, SpaceElement newValue) {
        		if (newValue != null) {
		            if (endVisibility.get())
		            	endSource = newValue;
		            else
		            	endSource = null;
		            carringtonComponent.showStartEnd(startSource, endSource, true);
        		}
        	}
		});
    }

    /**
     * The constructor's listeners fetch this property through the getter on each pulse, so a
     * property set through setHasChanged receives the later pulses.
     */
    public BooleanProperty getHasChanged() { return hasChanged; }
    public void setHasChanged(BooleanProperty hasChanged) { this.hasChanged = hasChanged; }

    public void updateCMEWith(double longSource, double extent) { cmeModel.updateViewWith(longSource, extent); }

    /**
     * A probe counts as visible when the node named after it plus "Probe" is visible; for a probe
     * called A that is the node "AProbe". With PFSS on and at least one such probe, the lines come
     * from the worker. In every other case the lines are cleared and each visible probe is
     * recomputed locally, followed by a pulse.
     */
    public void updateFieldLinesFromVisibleNodes() {
        List<CarringtonElement> elements = new ArrayList<>();

  		// Update only visible probes
        for (CarringtonElement carringtonProbe : carringtonComponent.carringtonElements.getCarringtonProbes()) {
            Node node = DrawHelper.findByName(carringtonComponent.carringtonElements.probeNodes.getChildren(), carringtonProbe.getName() + Probe.class.getSimpleName());
            if (node.isVisible()) {
        		log.debug("Found visible node " + carringtonProbe.getName());
            	elements.add(carringtonProbe);
            }
        }

        if (pfssMode && !elements.isEmpty()) {
        	worker.updateFieldLines("PFSS", "BEST_OF", elements);
        }
        else {
			carringtonComponent.setFieldLines(null);
            for (CarringtonElement carringtonProbe : elements) {
			    carringtonProbe.setComputed(false);
			    carringtonProbe.compute();
                carringtonComponent.carringtonElements.refreshProbe(carringtonProbe);
			}
            getHasFieldLinesChanged().set(true);
            getHasFieldLinesChanged().set(false);
        }
    }

    /**
     * The extent is editable only for FIXED_POINT CMEs, and radial runs never offer PFSS. The
     * start source is set before the lines are rebuilt, because the PFSS task looks it up.
     */
    public void updateView(Radial radial, RadialEnd endData) {
    	setExtentEditMode(radial.getCmeType().equals(CMEType.FIXED_POINT));
    	cmeModel.updateViewWith(radial.getLongSource(), radial.getExtentCME().doubleValue());
        carringtonComponent.initCarringtonElements(radial);
        setStartSource(radial.getStartElement());
		swSpeed = radial.getSpeedSolarWind();
        cbxPfssMode.setVisible(false);
        setEndTime(endData.getEndTime().getTime());

        updateFieldLinesFromVisibleNodes();
    }

    /**
     * The extent is the spread times the corotation factor; for example, a spread of 25 times 2
     * gives 50. The PFSS box is offered only for a Sun source.
     */
    public void updateView(Corotation corotation, CorotationEnd endData) {
        cmeModel.updateViewWith(corotation.getLongSource(), corotation.getSpreadCIR()*brFactor_Corotation);
        carringtonComponent.initCarringtonElements(corotation);
        setStartSource(corotation.getStartElement());
		swSpeed = corotation.getSpeedSolarWind();
        if (startSource == null || startSource.getId() == 10) {
			// if source is the Sun (id=10)
			cbxPfssMode.setVisible(true);
		} else {
			cbxPfssMode.setVisible(false);
		}
		setEndTime(endData.getEndTime().getTime());
		
		updateFieldLinesFromVisibleNodes();
    }

    /**
     * Same sequence as the corotation view, but the spread is scaled by the SEP factor instead.
     */
    public void updateView(Sep sep, SepEnd endData) {
        cmeModel.updateViewWith(sep.getLongSource(), sep.getSpreadCIR()*brFactor_SEP);
        carringtonComponent.initCarringtonElements(sep);
        setStartSource(sep.getStartElement());
		swSpeed = sep.getSpeedSolarWind();
        if (startSource == null || startSource.getId() == 10) {
			// if source is the Sun (id=10)
			cbxPfssMode.setVisible(true);
		} else {
			cbxPfssMode.setVisible(false);
		}
		setEndTime(endData.getEndTime().getTime());

	    updateFieldLinesFromVisibleNodes();
    }

    public void updateCME() { cmeModel.updateView(); }

    /**
     * Edit style on the text field and the disable flag on the component are set together, so the
     * map click and the text field agree.
     */
    private void setSourceEditMode(boolean flag) {
        Style.setEditMode(longSource, flag);
        carringtonComponent.setDisableSource(!flag);
    }

    private void setExtentEditMode(boolean flag) {
    	Style.setEditMode(longExtent, flag);
        carringtonComponent.setDisableExtent(!flag);
    }

    /**
     * Any parse failure, including empty text or a null string, yields null instead of an
     * exception. Callers have to handle a missing value.
     */
    public Double getLongSource() {
        Double value = null;
        try {
            value = Double.parseDouble(cmeModel.getLongSource().getValue());
        } catch (Exception ignored) {}
        return value;
    }

    public Double getLongExtent() {
        Double value = null;
        try {
            value = Double.parseDouble(cmeModel.getLongExtent().getValue());
        } catch (Exception ignored) {}
        return value;
    }

    public boolean isValidCME() { return cmeModel.isValid(); }
    public CarringtonCMEModel getCarringtonCME() { return cmeModel; }
	public List<FieldLine> getFieldLines() { return carringtonComponent.getFieldLines().getFieldLines(); }
	public CarringtonGridFieldLines getGridFieldLines() { return carringtonComponent.getGridFieldLines(); }

    @Override
    public void runCMEClickSource() {
        carringtonComponent.setCmeSourceInProgress(true);
    }
    
    @Override
    public void runCMEClickExtent() {
	    carringtonComponent.setCmeExtentInProgress(true);
    }

    @Override
    public void runShowFlares(Flare.FlareType flareType) {
        carringtonComponent.getFlares().showHideBy(flareType);
    }

    @Override
    public void runShowAllFlares() {
        carringtonComponent.getFlares().showHideAll();
    }

    /**
     * After the toggle, the time slider and label take the shocks layer's new visibility, so the
     * slider is shown only alongside the shocks.
     */
    @Override
    public void runShowShocks() {
        carringtonComponent.carringtonShocks.showHide();
        boolean visible = carringtonComponent.carringtonShocks.isVisible();
        timeLabel.setVisible(visible);
        timeSlider.setVisible(visible);
    }

    @Override
    public void runShowHcs() { carringtonComponent.hcsLine.showHide(); }

    @Override
    public void runCarringtonMap(CarringtonMapType cmType) {
    	log.debug("run Carrington map");
    	worker.updateImage(cmType);
    }

    @Override
    public void runShowStartEnd() { carringtonComponent.showStartEnd(startSource, endSource); }

    @Override
    public void runReset() { carringtonComponent.showStartEnd(startSource, endSource, true); }

    @Override
    public void runShowAllPlanets() { carringtonComponent.showAllPlanets(); }

    @Override
    public void runShowPlanet(SpaceElement spaceElement) { carringtonComponent.showPlanet((Planet) spaceElement); }

    @Override
    public void runShowAllProbes() {
    	// In PFSS mode all probes are recomputed when they are about to be shown, and their lines
    	// cleared when they are hidden, then every probe node is toggled.
    	if (!pfssMode)
    		carringtonComponent.showAllProbes();
    	else {
    		// show is the opposite of the current all-probe visibility. Lines are then requested
    		// for every probe, visible or not. The task later shows any node that is still hidden.
    		boolean show = !carringtonComponent.carringtonElements.isVisibleAllProbe();
    		if (show)
    			worker.updateFieldLines("PFSS", "BEST_OF", carringtonComponent.carringtonElements.getCarringtonProbes());
    		else {
    			// As when one probe is hidden, the lines go with the probes.
    			carringtonComponent.setFieldLines(null);
    			hasFieldLinesChanged.set(true);
    			hasFieldLinesChanged.set(false);
    		}
	   		// Runs right away, without waiting for the field-line task. By the time that task
	   		// succeeds, the probe nodes already reflect the new state.
	   		carringtonComponent.carringtonElements.showHideProbes(show);
    	}
    }

    /**
     * Outside PFSS, only the probe is toggled. In PFSS mode, a hidden probe gets its line
     * requested alone, and the task shows the probe on success. A visible probe has its line
     * removed by rebuilding the list from the other visible probes, and only then is it hidden.
     */
    @Override
    public void runShowProbe(SpaceElement spaceElement) {
    	if (!pfssMode)
    		carringtonComponent.showProbe((Probe) spaceElement);
    	else {
    		Node node = DrawHelper.findByName(carringtonComponent.carringtonElements.probeNodes.getChildren(), spaceElement.getName() + Probe.class.getSimpleName());
    		CarringtonElement element = carringtonComponent.carringtonElements.findByName(carringtonComponent.carringtonElements.getCarringtonProbes(), spaceElement.getName());

    		if (!node.isVisible()) {
    			List<CarringtonElement> elements = new ArrayList<>();
    			elements.add(element);
    			worker.updateFieldLines("PFSS", "BEST_OF", elements);
    		}
    		else {
	    		List<FieldLine> fieldLines = new ArrayList<>();
				for (CarringtonElement carringtonElement : carringtonComponent.carringtonElements.getCarringtonProbes()) {
		            Node tmpNode = DrawHelper.findByName(carringtonComponent.carringtonElements.probeNodes.getChildren(), carringtonElement.getElement().getName() + Probe.class.getSimpleName());
                    // Keeps lines of probes that have one, are visible, and are not the probe
                    // being hidden, so the remaining probes keep their lines.
                    if (carringtonElement.getFieldLine() != null && tmpNode.isVisible() && !element.equals(carringtonElement))
                    	fieldLines.add(carringtonElement.getFieldLine());
				}
	    		carringtonComponent.setFieldLines(fieldLines);
	    		hasFieldLinesChanged.set(true);
	    		hasFieldLinesChanged.set(false);
	    		carringtonComponent.showProbe((Probe) spaceElement);
    		}
    	}
    }

    @Override
    public void runShowAllComets() { carringtonComponent.showAllComets(); }

    @Override
    public void runShowComet(SpaceElement spaceElement) { carringtonComponent.showComet((Comet) spaceElement); }

    /**
     * Acts only while the shocks layer reports visible. It then calls showHide and hides the
     * slider and label that belong to it.
     */
    private void hideShocks() {
        if (carringtonComponent.carringtonShocks.isVisible()) {
        	carringtonComponent.carringtonShocks.showHide();
            timeLabel.setVisible(false);
            timeSlider.setVisible(false);
        }
    }

    /**
     * Opens a modal utility dialog whose bar is driven by a separate timed task. The caller closes
     * the dialog when the grid task succeeds.
     */
    private Stage showGridCubeLoadingProgressBar(Task<?> worker, double offsetX, double offsetY)
	{
		Stage dialog = new Stage();
		dialog.initStyle(StageStyle.UTILITY);
		dialog.setResizable(false);
		dialog.initModality(Modality.APPLICATION_MODAL);
		
		// PROGRESS BAR
		final ProgressBar pb = new ProgressBar();
		pb.setPrefWidth(200);
		pb.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
		
		final HBox hb = new HBox();
		hb.setSpacing(5);
		hb.setAlignment(Pos.CENTER);
		hb.getChildren().addAll(pb);
		
		Scene scene = new Scene(hb);
		dialog.setScene(scene);
		dialog.setTitle("Loading PFSS cubes");
		scene.getStylesheets().add(getClass().getResource("/fr/meldator/irap/pt/client/styles/StyleBtn.css").toString());

		// Create a task to update the progress bar
		Task<Void> tmpWorker = new Task<Void>() {
			@Override
			public Void call() throws InterruptedException {
				// Compute time period
				// Start Time = start Date
				// End Time = end Date if defined, otherwise start Date
				long start = startDate.get().getTime();
				long end = start;
				if (endDate != null)
					end = endDate.getTime();
				// Whole days, rounded up: an end 36 hours after the start gives ceil(1.5) = 2.
				// With no end date, the span is zero days.
				int nbDaysCalc = (int) Math.ceil((end - start) / (1000.0 * 60 * 60 * 24));
				// Each day is split into 100 steps of 50 ms, so 2 days take 200 steps, about 10
				// seconds in total.
				long totalTime = 5000L; // 5 s of calculation time per day
				for (int i = 0; i < nbDaysCalc * 100; i++) {
					// Simulated progress: 100 steps per day
					updateProgress(i, nbDaysCalc * 100);
					Thread.sleep(totalTime / 100);
				}

				updateProgress(nbDaysCalc, nbDaysCalc);
				return null;
			}
		};

		// The bar is bound before the thread starts, so it tracks the timed task from its first
		// update.
		pb.progressProperty().bind(tmpWorker.progressProperty());
		dialog.show();
		tmpWorker.setOnSucceeded(e -> {
			dialog.setTitle("Getting Lines ...");
		});
		
		new Thread(tmpWorker).start();
		return dialog;
	}
    
    public BooleanProperty getHasFieldLinesChanged() {
        return hasFieldLinesChanged;
    }
    
    public boolean isPfssMode() {
		return pfssMode;
	}

	public void setPfssMode(boolean pfssMode) {
		this.pfssMode = pfssMode;
	}
	
    public CheckBox getCbxPfssMode() {
		return cbxPfssMode;
	}

	/**
	 * Each update method builds a Task, attaches a state listener, starts it on a new thread and
	 * then calls waitCursor. Task state changes are delivered later on the FX thread, so endCursor
	 * always follows the waitCursor of the same call. The fields are written by the background
	 * call and read only in those listeners.
	 */
	private class CarringtonWorker {
        CarringtonMap carringtonMap;
        HCSLine hcsLine;
        /**
         * The map type last requested. updateImage(type) replaces it, and updateImage() refills
         * the existing instance from the model.
         */
        CarringtonMapType cmType = new CarringtonMapType();

        /**
         * True for a user-chosen map type and false for a date-driven reload. It decides whether a
         * failed load keeps the altitude choices or clears the image.
         */
        boolean actionCancelled;
        List<Flare> flares;
        List<Shock> shocks;
        List<FieldLine> gridFieldLines;
        List<Date> times;

        public void updateImage(CarringtonMapType cmType) {
            this.cmType = cmType;
            actionCancelled = true;
            update();
        }

        public void updateImage() {
            // The model is reset to the date first, so the observer, measurement and instrument
            // copied next are those the reset produced. Radial distances are cleared so that the
            // request carries none.
            carringtonModel.reset(startDate.get());
            cmType.setProbe(carringtonModel.getObserver().get());
            cmType.setMeasurement(carringtonModel.getMeasurement().get());
            cmType.setInstrument(carringtonModel.getInstrument().get());
            cmType.getRadialDistances().clear();
            actionCancelled = false;
            update();
        }

        private void waitCursor() {
            carringtonComponent.setDisable(true);
        	setCursor(Cursor.WAIT);
        }

        private void endCursor() { 
            carringtonComponent.setDisable(false);
        	setCursor(null);
        }

        /**
         * Returns false and warns when the image cannot be built from the loaded map. The caller
         * then leaves the view untouched but still restores the cursor.
         */
        private boolean setUpImage() {
            try {
                carringtonModel.setCarringtonImg(CarringtonHelper.createImage(carringtonMap));
            }
            catch (Exception e) {
            	log.warn("Image not available - " + e.getMessage());
            	DialogBox.warn("Image not available !");
                return false;
            }
            return true;
        }

        private void update() {
            Task<Object> worker = updateImageWorker();
            worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State old_state, Worker.State new_state) {
                    if (new_state == Worker.State.SUCCEEDED) {
		                // The altitude box is reset before the view is set up and filled again
		                // after it, so its choices match the new map type. The rotation label is
		                // "CR" plus the header number, for example CR2250 for rotation 2250.
		                if (setUpImage()) {
		                	carringtonComponent.resetAltCBox(carringtonModel.getAltitudeChange());
		                    carringtonModel.setUpView(cmType);
		                    carringtonComponent.initAltCBox(cmType, carringtonModel.getAltitudeChange());
		                    carringtonModel.setRotationNumber("CR" + carringtonMap.getHeader().getRotationNumber());
		                    carringtonComponent.setCarringtonMap(carringtonMap);
		                }
		                endCursor();
                    }
                    else if (new_state == Worker.State.FAILED || new_state == Worker.State.CANCELLED) {
                    	log.warn("Carrington map not found - " + worker.getException().getMessage());
                    	// A failed user-chosen type warns and updates the model and altitude box
                    	// with that type. A failed date reload clears the image and empties the
                    	// altitude box instead.
                    	if (actionCancelled) {
                    		DialogBox.warn("Image not available !");
                    		carringtonModel.update(cmType);
                        	carringtonComponent.initAltCBox(cmType, carringtonModel.getAltitudeChange());
                    	}
                    	else {
                            carringtonModel.setCarringtonImg(null);
                            carringtonComponent.resetAltCBox(carringtonModel.getAltitudeChange());
                    	}
                        endCursor();
                    }
                }
            });
            new Thread(worker).start();
            waitCursor();
        }

        /**
         * The call stores the map in the worker's field. The returned value is not read by the
         * listener.
         */
        private Task<Object> updateImageWorker() {
            return new Task<Object>() {
                @Override
                protected Object call() {
                    carringtonMap = ServiceFactory.getCarringtonMapService().getCarringtonMap(startDate.getValue(), cmType);
                    return true;
                }
            };
        }
        
        private void updateHCSLine() {
            Task<Object> worker = updateHCSWorker();
            worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
				@Override
				public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
                    // Success draws the new HCS line and failure removes it. Cancellation leaves
                    // the previous line, and each of the three ends the wait cursor.
                    if (newState == Worker.State.SUCCEEDED)
                        carringtonComponent.setHCSLine(hcsLine);
                    else if (newState == Worker.State.FAILED) {
                        carringtonComponent.setHCSLine(null);
                    }
                    else if (newState == Worker.State.CANCELLED) {
                    }
                    if (newState == Worker.State.SUCCEEDED || newState == Worker.State.FAILED || newState == Worker.State.CANCELLED)
                        endCursor();
				}
            });
            new Thread(worker).start();
            waitCursor();
        }

        private Task<Object> updateHCSWorker() {
            return new Task<Object>() {
                @Override
                protected Object call() {
                	log.debug("************ Calling getCarringtonMapService().getHCSLine " + startDate.getValue());
                    hcsLine = ServiceFactory.getCarringtonMapService().getHCSLine(startDate.getValue());
                    return true;
                }
            };
        }

        private void updateFlares() {
            Task<Object> worker = updateFlaresWorker();
            worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
                    // Success draws the new flare list and failure removes the flares. Every end
                    // state restores the cursor.
                    if (newValue == Worker.State.SUCCEEDED) {
                        carringtonComponent.setFlares(flares);
                        endCursor();
                    }
                    else if (newValue == Worker.State.FAILED) {
                        carringtonComponent.setFlares(null);
                        endCursor();
                    }
                    else if (newValue == Worker.State.CANCELLED)
                        endCursor();
                }
            });
            new Thread(worker).start();
            waitCursor();
        }

        private Task<Object> updateFlaresWorker() {
            return new Task<Object>() {
                @Override
                protected Object call() {
                    flares = FlareCollection.getFlaresAround(startDate.getValue());
                    return true;
                }
            };
        }

        private void updateShocks() {
            Task<Object> worker = updateShocksWorker();
            worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldValue, Worker.State newValue) {
                    // On success the shocks layer is hidden and the model is cleared before new
                    // shocks are set. The slider spans 0 to steps minus 1, so 24 steps give the
                    // range 0 to 23, and the label starts at the start date.
                    if (newValue == Worker.State.SUCCEEDED) {
                    	carringtonComponent.carringtonShocks.setVisibility(false);
                        shockModel.clearView();
                        if (!shocks.isEmpty()) {
                            shockModel.setShocks(shocks);
                            shockModel.initView(startDate.get());
                            timeLabel.setText(Formatter.getSdf().format(startDate.get()));
                            timeSlider.setMin(0);
                            timeSlider.setMax(shockModel.getSteps() - 1);
						} else {
							// With no shocks, the slider and label stay hidden. The shocks menu
							// can still show them later, though with nothing to step through.
							timeSlider.setVisible(false);
							timeLabel.setVisible(false);
                        }
                        endCursor();
                    }
                    else if (newValue == Worker.State.FAILED) {
                    	// Failure and cancellation both leave the view empty and hidden, like a
                    	// date with no shocks.
                    	carringtonComponent.carringtonShocks.setVisibility(false);
                        timeSlider.setVisible(false);
                        timeLabel.setVisible(false);
                        shockModel.clearView();
                        endCursor();
                    }
                    else if (newValue == Worker.State.CANCELLED) {
                    	carringtonComponent.carringtonShocks.setVisibility(false);
                        timeSlider.setVisible(false);
                        timeLabel.setVisible(false);
                        shockModel.clearView();
                        endCursor();
                    }
                }
            });
            new Thread(worker).start();
            waitCursor();
        }

        private Task<Object> updateShocksWorker() {
            return new Task<Object>() {
                @Override
                protected Object call() {
                	shocks = ShockCollection.getShocksFrom(startDate.getValue());
                    return true;
                }
            };
        }

        /**
         * The task result is an array of footpoints and field lines. Current CME and component
         * lines are cleared first, so a failed or empty result leaves no stale lines.
         */
        private void updateFieldLines(String model, String source, List<CarringtonElement> pCarringtonElements) {
            Task<Object> worker = updateFieldLinesWorker(model, source, pCarringtonElements);
            worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldValue, Worker.State newValue) {
                    if (newValue == Worker.State.SUCCEEDED) {
                    	Object[] result = (Object[]) worker.getValue();
                    	Footpoints footpoints = (Footpoints) result[0];
                    	@SuppressWarnings("unchecked")
                    	List<FieldLine> taskFieldLines = (List<FieldLine>) result[1];
                    	cmeModel.clearFieldLines();
                    	carringtonComponent.setFieldLines(null);
                    	
                    	if (footpoints != null && footpoints.getFootpoints() != null && !footpoints.getFootpoints().isEmpty()) {
                    		// Only the first footpoint is checked for cartesian coordinates, and
                    		// the branch for the whole set is chosen from it.
                    		if (footpoints.getFootpoints().get(0).getXYZ() == null) {
                    			// Footpoints without cartesian coordinates
	                    		cmeModel.getFieldLines().add(footpoints);
	                    		cmeModel.updateViewWith(1.0);
                    		}
                    		else {
                    			// Get footpoints for each element
                    			int fpIndex = 0;
	                            // In PFSS mode the i-th requested probe takes the i-th footpoint
	                            // and line. The service is therefore expected to return one line
	                            // per probe in request order.
	                            for (int i = 0; i < pCarringtonElements.size() ; i++) {
		                        	CarringtonElement carringtonElement = pCarringtonElements.get(i);
		                        	if (pfssMode) {
 					                    FieldLine fieldLine = taskFieldLines.get(fpIndex);
				            			Footpoint footpoint = footpoints.getFootpoints().get(fpIndex++);
				                        log.info("***Change point for " + carringtonElement.getName() + " " + footpoint.getLon() + "/" + footpoint.getLat());
		                        		// Each probe is moved to its footpoint and its line takes
		                        		// the probe's colour. The probe is marked computed so that
		                        		// local computation does not overwrite it, and it is shown
		                        		// if it was hidden.
		                        		carringtonElement.setLongitude(footpoint.getLon());
		        						carringtonElement.setLatitude(footpoint.getLat());
                                        fieldLine.setColor(carringtonElement.getElement().getColor());
		                        		carringtonElement.setFieldLine(fieldLine);
		        						carringtonElement.setComputed(true);

		        						Node node = DrawHelper.findByName(carringtonComponent.carringtonElements.probeNodes.getChildren(), carringtonElement.getName() + Probe.class.getSimpleName());
		        						if (!node.isVisible())
		        							carringtonComponent.carringtonElements.showHide((Probe) carringtonElement.getElement());
		        						carringtonComponent.carringtonElements.refreshProbe(carringtonElement);
		                        	}
		                    	}
	                            // The drawn list is rebuilt from every visible probe with a line,
	                            // not just the requested ones. Lines computed earlier for other
	                            // probes therefore stay on the map.
	                            if (pfssMode) {
		    						List<FieldLine> fieldLines = new ArrayList<>();
		                            for (CarringtonElement carringtonProbe : carringtonComponent.carringtonElements.getCarringtonProbes()) {
		                                Node node = DrawHelper.findByName(carringtonComponent.carringtonElements.probeNodes.getChildren(), carringtonProbe.getName() + Probe.class.getSimpleName());
		                                if (carringtonProbe.getFieldLine() != null && node.isVisible()) {
		    		        				fieldLines.add(carringtonProbe.getFieldLine());
		                                }
		    						}
		    	            		carringtonComponent.setFieldLines(fieldLines);
		    	            		hasFieldLinesChanged.set(true);
		    	            		hasFieldLinesChanged.set(false);
		                    	}
                			}
                    	}
                   		else {
                    		// Reached when the task returned null or empty footpoints, either
                    		// because the service threw or because no PFSS request was made.
                    		DialogBox.warn("No field lines found !");
                    		System.out.println("Changed => no field lines mode pfss = " + pfssMode);
                    	}
	                    endCursor();
                    }
                    else if (newValue == Worker.State.FAILED) {
                        endCursor();
                    }
                    else if (newValue == Worker.State.CANCELLED) {
                        endCursor();
                    }
                }
            });
            new Thread(worker).start();
            waitCursor();
        }

        /**
         * Callers start this task only with pfssMode set. When it is not set, both results stay
         * null and the listener shows the warning.
         */
        private Task<Object> updateFieldLinesWorker(String model, String source, List<CarringtonElement> pCarringtonElements) {
            return new Task<Object>() {
                @Override
                protected Object call() {
                	Footpoints lFootpoints = null;
                	List<FieldLine> lFieldLines = null;
                	try {
                		log.debug("getting footpoints for " + source + " elements " + carringtonComponent.carringtonElements.getCarringtonProbes().size() + " 1=" + carringtonComponent.carringtonElements.getCarringtonProbes().get(0) + " " + carringtonComponent.carringtonElements.probeNodes.getChildren().size());
                		SpaceElementWrapper spaceElementWrapper;
						if (pfssMode) {
                            spaceElementWrapper = new SpaceElementWrapper();
                        	for (int i = 0; i < pCarringtonElements.size() ; i++) {
	                        	CarringtonElement carringtonElement = pCarringtonElements.get(i);
	        					Position position = carringtonElement.getElement().getPosition();
	                        	log.debug("***Adding probe start point for " + carringtonElement.getName() + " " + position.getX() + "/" + position.getY() + "/" + position.getZ());
	                        	spaceElementWrapper.getProbes().add((Probe) carringtonElement.getElement());
	        		    	}

                            // The start source's position at the start date supplies the attitude
                            // used by the field-line service, along with the probes, the date and
                            // the solar-wind speed.
                            SpaceElement element = ServiceFactory.getPositionService().getPositionElement(startSource, startDate.get());
                            FieldLineWrapper fieldLinesWrapper = ServiceFactory.getFieldLineService().getPSPFSSFieldLine(spaceElementWrapper, startDate.get(), swSpeed, element.getAttitude());
        		    		
                			lFootpoints = new Footpoints();
                            lFieldLines = fieldLinesWrapper.getFieldLines();
                			for (FieldLine fieldLine : fieldLinesWrapper.getFieldLines()) {
		    		    		// The last point of each line is taken as its footpoint. It is
		    		    		// converted to spherical angles for the map, with its cartesian
		    		    		// values kept as well.
		    		    		FieldPoint fPoint = fieldLine.getPoints().get(fieldLine.getPoints().size()-1);
	    		    			double[] coordsSpheric = CoordConverter.toSpheric(fPoint.getX(), fPoint.getY(), fPoint.getZ());
	        					Footpoint footpoint = new Footpoint((float) coordsSpheric[0], (float) coordsSpheric[1]);
	        					// Keep initial cartesian coordinates
	        					footpoint.setXYZ((float) fPoint.getX(), (float) fPoint.getY(), (float) fPoint.getZ());
	        					lFootpoints.getFootpoints().add(footpoint);
		    				}
                		}
               		}
                	catch (Exception e) {
                		log.warn("No field lines found ! " + e.getMessage());
                		log.debug("Worker => no field lines mode pfss = " + pfssMode);
                		e.printStackTrace();
                		// Any exception drops the footpoints but may leave the line list set. The
                		// listener only looks at the footpoints to decide that nothing was found.
                		lFootpoints = null;
                	}
                    return new Object[] { lFootpoints, lFieldLines };
                }
            };
        }
        
        /**
         * Returned grid lines come back as one flat list and are split into sets of pNbLat times
         * pNbLong lines, one set per date in times.
         */
        private void updateGridFieldLines(final String model, final String source, final int pNbLong, final int pNbLat, final float pAlt) {
            Task<Object> worker = updateGridFieldLinesWorker(model, source, pNbLong, pNbLat, pAlt);
            final Stage lDialog = showGridCubeLoadingProgressBar(worker, carringtonComponent.getScene().getX()+50, carringtonComponent.getScene().getY()-50);
            worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldValue, Worker.State newValue) {
                    if (newValue == Worker.State.SUCCEEDED) {
                    	log.debug("gridFieldline returned ok. Found " + gridFieldLines.size() + " lines.");
                        lDialog.close();

                        // times is copied because a later grid task replaces the worker's field
                        // while the component keeps this list.
                        List<Date> timesCopy = new ArrayList<>();
                        timesCopy.addAll(times);
                        
                        List<List<FieldLine>> lsets = new ArrayList<>();
                        
                        // With the 20 by 20 grid the set size is 400. For example, 800 lines over
                        // two dates start a new set at index 400, giving two sets of 400.
                        int set_sizes = pNbLat * pNbLong;
                        
                        List<FieldLine> tmpflset = new ArrayList<>();
                        
                        for (int f_i=0; f_i < gridFieldLines.size(); ++f_i ) {
                        	
                        	// The f_i > 0 test keeps an empty first set from being added. If
                        	// gridFieldLines is empty, lsets ends up holding one empty set.
                        	if(f_i % set_sizes == 0 && f_i > 0) { 
                        		// start of a new set of field lines
                        		lsets.add(tmpflset);
                        		log.debug("WS back gridsFL: add a set of "+tmpflset.size()+" lines");
                        		tmpflset = new ArrayList<>();
                        	}
                        	tmpflset.add(gridFieldLines.get(f_i));
                        }
                        lsets.add(tmpflset); //add the last set

                        carringtonComponent.setGridFieldLines(timesCopy, lsets, pAlt);
                		carringtonComponent.getGridFieldLines().show(currentDate, true);
                		log.debug("*** Change hasGridFieldLinesChanged to true");
                		// Set to false then true, so listeners always see a change to true, and
                		// the flag stays true until the next grid load.
                		hasGridFieldLinesChanged.set(false);
                		hasGridFieldLinesChanged.set(true);
                		tfPfssGridAlt.setDisable(false);
                        endCursor();
                    }
                    else if (newValue == Worker.State.FAILED) {
                        endCursor();
                    }
                    else if (newValue == Worker.State.CANCELLED) {
                        endCursor();
                    }
                }
            });
            new Thread(worker).start();
            waitCursor();
        }

        private Task<Object> updateGridFieldLinesWorker(String model, String source, int pNbLong, int pNbLat, double pAlt) {
            return new Task<Object>() {
                @Override
                protected Object call() {
                	try {
                  		log.info("getting pfss lines for " + pNbLong + " " + pNbLat + " End: " + endDate + " Alt: " + pAlt);
                		ArrayList<PositionWrapper> listPosWrappers = new ArrayList<PositionWrapper>();
                		ArrayList<Date> lTimes = new ArrayList<Date>();

                		// Compute time period
    					// Start Time = start Date
    					// End Time = end Date if defined, otherwise start Date
    					long start = startDate.get().getTime();
    					long end = start;
    					if (endDate != null)
    						end = endDate.getTime();
    					
    					// One date per day from the start to the end inclusive: an end exactly 2
    					// days after the start gives 3 dates, and no end date gives only the
    					// start.
    					long oneDayInMilliSecond = 24*3600*1000;
    					for(long currentDay = start; currentDay <= end; currentDay+=oneDayInMilliSecond) {
    						lTimes.add(new Date(currentDay));
    						log.debug("Adding time {}", currentDay);
    					}
    					times = lTimes;
    					
    					int gridPositionsIndex = 0;
            			// A single wrapper collects every grid position, so gridPositionsIndex
            			// stays 0 and one service call covers the whole grid.
            			listPosWrappers.add(new PositionWrapper());
            			// The compound assignment truncates each step to int. The grid then has
            			// exactly pNbLong longitudes only when 360/pNbLong is a whole number. With
            			// 20 the step is 18, giving 0..342, which is 20 values. The grouping in
            			// updateGridFieldLines relies on that count.
            			for (int dLong = 0; dLong < 360; dLong += 360.0/pNbLong) {
            				// Latitude steps of 180 / 20 = 9 give -90 up to 81, which is 20
            				// values. Together with the 20 longitudes that makes 400 start points
            				// at radius pAlt.
            				for (int dLat = -90; dLat < 90; dLat += 180.0/pNbLat) {

		            			double[] coordsCartesian = CoordConverter.toCartesian(dLong, dLat, pAlt);
		                        listPosWrappers.get(gridPositionsIndex).getPositions().add(new Position(coordsCartesian[0], coordsCartesian[1], coordsCartesian[2]));			            			
		            		}
		            	}

            			long t0 = System.currentTimeMillis();
            			// All dates are sent in one request. The returned lines are expected in
            			// date order, since the grouping splits them by position only.
            			FieldLineWrapper FLWrapper = ServiceFactory.getFieldLineService().getPFSSGridFieldLine(listPosWrappers.get(gridPositionsIndex), times.toArray(new Date[times.size()]));

				    	log.debug("PFSS FL compute lasted " + (System.currentTimeMillis() - t0)/1000.0 + "s");

                		gridFieldLines = FLWrapper.getFieldLines();
                		
                	}
                	catch (Exception e) {
                		log.warn("No field lines found: {} ", e.getMessage(), e);
                		e.printStackTrace();
                		// A failure leaves an empty list and the task still returns normally, so
                		// the success branch runs and draws an empty grid.
                		gridFieldLines = new ArrayList<>();
                	}
                    return true;
                }
            };
        }

    }
    
	/**
	 * The corotation factor is read only in updateView, so a new value takes effect at the next
	 * corotation view.
	 */
	public double getBrFactorCorotation() {
		return brFactor_Corotation;
	}

	public void setBrFactorCorotation(double brFactor_Corotation) {
		this.brFactor_Corotation = brFactor_Corotation;
	}

	/**
	 * The SEP factor is likewise read only when a SEP view is set up.
	 */
	public double getBrFactor_SEP() {
		return brFactor_SEP;
	}

	public void setBrFactor_SEP(double brFactor_SEP) {
		this.brFactor_SEP = brFactor_SEP;
	}

	/**
	 * The PFSS checkbox listener asks this dashboard, when set, to refresh with its br factor.
	 */
	public SepDashboardController getSepDashboardController() {
		return sepDashboardController;
	}

	public void setSepDashboardController(SepDashboardController sepDashboardController) {
		this.sepDashboardController = sepDashboardController;
	}

	public CorotationDashboardController getCorotationDashboardController() {
		return corotationDashboardController;
	}

	public void setCorotationDashboardController(CorotationDashboardController corotationDashboardController) {
		this.corotationDashboardController = corotationDashboardController;
	}

	public BooleanProperty getHasGridFieldLinesChanged() {
		return hasGridFieldLinesChanged;
	}

	/**
	 * The worker writes the field directly on each grid load, so a property set here receives the
	 * later pulses.
	 */
	public void setHasGridFieldLinesChanged(BooleanProperty hasGridFieldLinesChanged) {
		this.hasGridFieldLinesChanged = hasGridFieldLinesChanged;
	}

}
