/*
 * A JavaFX panel for the corotation J-map tool that binds its parameter fields to a
 * JMapCorotationModel and keeps the map image and overlays in step with the date, the start source
 * and the selected tool. Heavy work runs in javafx Tasks on new threads, and the Task state
 * listeners apply the results. Loading and computing share one JMapCompute and its JMapPosition,
 * so each step reads what the previous step left there. An image load ends by re-running the
 * in-situ or catalog computation for the current tool. setFitParameterComponent is expected before
 * initComponentWith, because a successful image load resets that component without checking for
 * null.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.fit.Fit;
import fr.meldator.irap.fit.FitCatalog;
import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.map.JMap;
import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.FilterKeyEvent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.common.Style;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.eclipticPlane.EclipticPlaneController;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.controller.tools.fitParameter.FitParameterComponent;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.corotation.CorotationEnd;
import fr.meldator.irap.tool.radial.CMEType;

import java.util.Date;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class for jmap corotation
 *
 */
public class JMapCorotationComponent extends AnchorPane implements IJMapMenu, ICustomComponent {
	
	protected static final Logger log = LoggerFactory.getLogger(JMapCorotationComponent.class);
	
	 /**
	  * Read by the constructor right after initCustomComponent, so that call has to populate these
	  * fields first.
	  */
	 @FXML protected GridPane gridPane;
	@FXML protected JMapComponent jMapComponent;
	@FXML protected TextField beta;
	@FXML protected TextField blobsTimeInterval;
	@FXML protected TextField rotPeriod;
	@FXML protected TextField posAngle;
	@FXML protected TextField speed;
	
	/**
	 * Pulsed true then false to tell outside listeners that the corotation result changed; a
	 * listener on the value sees both edges.
	 */
	private BooleanProperty hasChanged = new SimpleBooleanProperty();
	/**
	 * Flipped by the FilterKeyEvent on the beta field; the listener in the constructor acts only
	 * when it returns to false.
	 */
	private BooleanProperty hasBetaChanged = new SimpleBooleanProperty();
	/**
	 * Same role as hasBetaChanged, for the blobs time interval field.
	 */
	private BooleanProperty hasBlobsTimeIntervalChanged = new SimpleBooleanProperty();
	
	private JMapCorotationModel jMapCorotationModel = new JMapCorotationModel();
	private JMapModel jMapModel;
	private JMapPosition jMapPosition;
	private JMapCompute jMapCompute;
	private ObjectProperty<Date> currentDate;
    
    private IJMapMenu jMapMenu;
    private JMapWorker worker = new JMapWorker();
    private FitParameterComponent fitParameterComponent;
    private EclipticPlaneController eclipticPlaneComponent;
	
	public JMapCorotationComponent() {		
		CustomComponent.initCustomComponent(this);
		jMapMenu = this;
		// The model, its compute object and the compute object's position all point to shared
		// instances, so changes made here are seen by the model and by the compute object.
		jMapCompute = jMapCorotationModel.jMapCompute;
		jMapPosition = jMapCompute.jMapPosition;
		jMapModel = jMapComponent.jMapModel;
		// The Sun is the start source until setStartSource supplies an observable one.
		Sun sun = new Sun();
		jMapComponent.setStartSource(sun);
		jMapPosition.setStartSource(sun);
		speed.setTooltip(new Tooltip("Radial speed"));
	    rotPeriod.setTooltip(new Tooltip("Solar rotation period"));
	    blobsTimeInterval.setTooltip(new Tooltip("Time interval between each blobs (hours)"));
	    beta.setTooltip(new Tooltip("Longitudinal separation of OBSERVER and central axis of CME"));
	    // Bidirectional bindings keep the model's string properties and the text fields equal in
	    // both directions, so the model reads the typed values without copying them.
	    jMapCorotationModel.getSpeed().bindBidirectional(speed.textProperty());
	    jMapCorotationModel.getRotPeriod().bindBidirectional(rotPeriod.textProperty());
	    jMapCorotationModel.getBlobsTimeInterval().bindBidirectional(blobsTimeInterval.textProperty());
		jMapCorotationModel.getBeta().bindBidirectional(beta.textProperty());
		
		// The numeric arguments go to FilterKeyEvent as given, together with the change flag and
		// the focus property it uses to report edits.
		blobsTimeInterval.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(blobsTimeInterval, 8, 6, 24, Formatter.getFormatter(), hasBlobsTimeIntervalChanged, blobsTimeInterval.focusedProperty()));
		beta.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(beta, 0, 359, Formatter.getFormatter(), hasBetaChanged, beta.focusedProperty()));
		
		 // When a beta edit is reported complete (the flag goes false), the model recomputes and
		 // the hasChanged pulse tells outside listeners.
		 hasBetaChanged.addListener(new ChangeListener<Boolean>() {
	    	  @Override
	          public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
	        		if(!newValue) {
	        			jMapCorotationModel.update();
	        			// Setting true and then false makes every edit fire listeners; setting
	        			// true alone would fire only the first time, since a property that already
	        			// holds true does not notify again.
	        			getHasChanged().set(true);
	            		getHasChanged().set(false);
	        		}
	          }
	    });
		 
		 // A new blob interval invalidates the current fit parameters, so they are reset and the
		 // result is recomputed for the active tool. Any tool other than INSITU or FIT, such as
		 // CLICK, falls through to computeClick.
		 hasBlobsTimeIntervalChanged.addListener(new ChangeListener<Boolean>() {
	    	  @Override
	          public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
	        		if(!newValue) {
	        			jMapCorotationModel.updateBlobsInt();
	        			if(fitParameterComponent != null) {
	        				fitParameterComponent.reset();
	        			}
	        			if(jMapCorotationModel.getJMapTool() == IToolController.JMapTool.INSITU) {
	    					computeInSitu();
	    				} else if (jMapCorotationModel.getJMapTool() == IToolController.JMapTool.FIT) {
	    					setFitFromCatalog();
	    				} else {
	    					computeClick();
	    				}
	        		}
	          }
	    });
	    
	    // The map component signals new clicks or a new fit selection. Only CLICK and FIT react;
	    // in INSITU mode the signal is ignored.
	    jMapComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
	    	  @Override
	          public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
	        		if(newValue) {
	        			if(jMapCorotationModel.getJMapTool().equals(IToolController.JMapTool.CLICK)) {
	        				computeClick();
	        			} else if(jMapCorotationModel.getJMapTool().equals(IToolController.JMapTool.FIT)) {
	        				setFitFromCatalog();
	        			}
	        		}
	          }
	    });
	}
	
	/**
	 * initialization, linked to corotation map tab
	 * @param eclipticPlaneComponent
	 * @param date
	 */
	public void initComponentWith( EclipticPlaneController eclipticPlaneComponent, ObjectProperty<Date> date) {
		// The null check on currentDate makes initialisation run once, so later calls do not
		// register duplicate listeners.
		if(currentDate == null) {
			this.eclipticPlaneComponent = eclipticPlaneComponent;
			currentDate = date;
			// When the start date is bound, a date change moves the position window and reloads
			// the image. Otherwise the change only re-binds the start date, and the reload happens
			// on the next change.
			currentDate.addListener(new InvalidationListener() {
				@Override
				public void invalidated(Observable observable) {
					if(jMapPosition.isBindStartDate()) {
						jMapPosition.setDates(currentDate.getValue());
						worker.updateImage();
					} else {
						jMapPosition.bindStartDate();
					}
				}
			});
			// Dates are set before initComponent so the component starts from this position's time
			// window.
			jMapPosition.setDates(currentDate.get());
			jMapComponent.initComponent(jMapPosition);
			jMapComponent.initMenu(jMapMenu, jMapCorotationModel.getJMapTool(), IToolController.Tool.COROTATION);
			// When the collection of space elements finishes changing (its flag goes false), the
			// menu is rebuilt so it lists the current planets, probes and comets.
			SpaceElementCollection.getHasChanged().addListener(new ChangeListener<Boolean>() {
			  @Override
	          public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
				  if(!newValue) {
						 jMapComponent.initMenu(jMapMenu, jMapCorotationModel.getJMapTool(), IToolController.Tool.COROTATION);
					 }
			  }
			});
			// The model is reset before the first load so the first request uses its reset
			// settings.
			jMapModel.reset();
			worker.updateImage();
		}
	}
	
	/**
	 * The current value is applied at once and then on every change, to both the map component and
	 * the position, so the two always have the same start source.
	 */
	public void setStartSource(ObjectProperty<SpaceElement> startSource) {
		jMapComponent.setStartSource(startSource.get());
		jMapPosition.setStartSource(startSource.get());
		startSource.addListener(new ChangeListener<SpaceElement>() {
			 @Override
	          public void changed(ObservableValue<? extends SpaceElement> observableValue, SpaceElement oldValue, SpaceElement newValue) {
				 jMapComponent.setStartSource(newValue);
				 jMapPosition.setStartSource(newValue);
				 // Beta is editable only in INSITU mode with the Sun as start source; in every
				 // other case the field is locked.
				 Style.setEditMode(beta, jMapCorotationModel.getJMapTool() == IToolController.JMapTool.INSITU ? jMapPosition.getStartSource() instanceof Sun : false);
			  }
		});
		Style.setEditMode(beta, jMapCorotationModel.getJMapTool() == IToolController.JMapTool.INSITU ? jMapPosition.getStartSource() instanceof Sun : false);
	}
	
	/**
	 * set JMap Tool
	 * @param tool
	 */
	public void setJMapTool(IToolController.JMapTool tool) {
		// The model takes the tool first because the compute methods below read the tool back from
		// the model. CLICK starts no computation here; it waits for clicked points.
		jMapCorotationModel.setJMapTool(tool);
		
		jMapComponent.setJMapTool(tool, IToolController.Tool.COROTATION);
		Style.setEditMode(beta, tool == IToolController.JMapTool.INSITU ? jMapPosition.getStartSource() instanceof Sun : false);
		if(fitParameterComponent != null) {
			fitParameterComponent.reset();
		}
		if(jMapCorotationModel.getJMapTool() == IToolController.JMapTool.INSITU) {
			this.computeInSitu();
		} else if (jMapCorotationModel.getJMapTool() == IToolController.JMapTool.FIT) {
			this.computeCatalog();
		}
	}
	
	/**
	 * Fit results have no meaning for in-situ mode, so the tab is disabled there and enabled for
	 * every other tool.
	 */
	public void setFitResultTab(Tab tab) {
		if(jMapCorotationModel.getJMapTool() == IToolController.JMapTool.INSITU) {
			tab.setDisable(true);
		} else {
			tab.setDisable(false);
		}
	}
	
	public void updateCorotation(Corotation c) {
		jMapCorotationModel.updateCorotation(c);
	}
	
	/**
	 * Only INSITU recomputes immediately; the other tools recompute when points or a fit are
	 * supplied.
	 */
	public void updateView(Corotation c) {
		jMapCorotationModel.updateViewFrom(c);
		if(jMapCorotationModel.getJMapTool() == IToolController.JMapTool.INSITU) {
			computeInSitu();
		}
	}
	
	/**
	 * add the end source in jmap 
	 * @param end model which content end tool info
	 * @param addImpact boolean whenever you add end impact color
	 */
	public void updateView(CorotationEnd end, boolean addImpact) {
		// With addImpact the end source and its impact time are shown on the map; without it both
		// are cleared to null. resetView then redraws in either case.
		if(addImpact) {
			jMapPosition.setEndSource(end.getEndSource());
			jMapPosition.setImpactTime(end.getEndTime().getTime());
		} else {
			jMapPosition.setEndSource(null);
			jMapPosition.setImpactTime(null);
		}
		jMapComponent.resetView();
	}
	
	public JMapCorotationModel getModel() {
		return jMapCorotationModel;
	}
	
	public JMapComponent getJMapComponent() {
		return jMapComponent;
	}
	
	/**
	 * Uses the controller stored by initComponentWith, so it needs that call first.
	 */
	public void updateEclipticFOV() {
		eclipticPlaneComponent.updateFovWith(jMapComponent.jMapModel);
	}

	@Override
	public void runShowPlanet(SpaceElement planet) {
		jMapComponent.showHideElement(planet);
	}
	
	@Override
	public void runShowAllPlanets() {
		jMapComponent.showAllPlanets();
	}
	
	@Override
	public void runShowStartEnd() {
		jMapComponent.showStartEnd();
	}

	@Override
	public void runShowAllProbes() {
		jMapComponent.showAllProbes();
	}

	@Override
	public void runShowProbe(SpaceElement probe) {
		jMapComponent.showHideElement(probe);
	}

	@Override
	public void runShowAllComets() {
		jMapComponent.showAllComets();
	}

	@Override
	public void runShowComet(SpaceElement comet) {
		jMapComponent.showHideElement(comet);
	}

	@Override
	public void runZoomP1() {
		jMapComponent.zoomP1();
	}

	@Override
	public void runZoomP2() {
		jMapComponent.zoomP2();
	}

	@Override
	public void runResetZoom() {
		 jMapComponent.resetZoom();
	}

	@Override
	public void runReset() {
		jMapComponent.resetStartEnd();
	}
	
	@Override
	public void runChooseCatalog(boolean linkcat, CMEType cmeType) {
		
	}

	@Override
	public void runSelectFit() {
		jMapComponent.setSelectFitInProgress(true);
	}

	@Override
	public void runRemoveLastPoint() {
		jMapComponent.removeLastPoint();
	}

	@Override
	public void runFitPoints() {
		jMapComponent.fitPoints();
	}

	@Override
	public void runClickPoints() {
		// The previous view is cleared before a new click session starts, and the fit parameters
		// are reset so they do not show the old fit.
		jMapCorotationModel.clearView();    
		jMapComponent.startClickPoints();
		fitParameterComponent.reset();
	}

	@Override
	public void runClickPointsFile() {
		// The view is cleared only when the upload reports success, so a failed upload leaves the
		// current result on screen.
		if(jMapComponent.updloadClickPoints()) {
			jMapCorotationModel.clearView();
		}
	}

	@Override
	public void runSavePoints() {
		jMapComponent.saveClickPoints();
	}

	@Override
	public void runChooseMap(String source, String type) {
		worker.updateImage(source, type);
	}
	
	/**
	 * The task runs on a new thread, and its state listener applies the result once it leaves the
	 * running state.
	 */
	public void computeClick() {
		Task<Object> run = computeClickWorker();
		
		run.stateProperty().addListener( new ChangeListener<Worker.State>() {

			@Override
			public void changed(ObservableValue<? extends Worker.State> oV, Worker.State o, Worker.State n) {
				if(n == Worker.State.SUCCEEDED) {
					// On success the order is: model view, fit curve, blob curves, the hasChanged
					// pulse, then fit parameters. After that the click and fit points are cleared
					// from the shared compute object so the next run starts empty.
					jMapCorotationModel.updateView();
					jMapComponent.addFitSeries(jMapCompute.getFitPoints());
					computeBlobs();
					getHasChanged().set(true);
					getHasChanged().set(false);
					// A failure while filling the fit parameters is printed and does not stop the
					// cursor from being restored.
					try {
						fitParameterComponent.setFitParam(jMapCompute.getBetaStart(), jMapCompute.getSpeedSolarWind(), jMapCompute.getFitPoints(),jMapCompute.getClickPoints(), jMapCompute.getFitError());
					} catch (Exception e) {
						e.printStackTrace();
					}
					jMapCompute.setClickPoints(null);
					jMapCompute.setFitPoints(null);
					endCursor();
				} else if(n == Worker.State.FAILED || n == Worker.State.CANCELLED) {
					DialogBox.error("Compute Click has failed  !");
					if(run.getException() != null) {
						log.info("Compute Click failed - " + run.getException().getMessage());
					}
					endCursor(); 
				}
			} 
		});
		
		// The state listener is added before the thread starts, so no state change is missed.
		new Thread(run).start();
		waitCursor();
		
	}

	/**
	 * The background steps depend on order: the click points are copied from the component, the
	 * click fit is computed, the in-situ observer position is refreshed, and then the fit curve is
	 * computed from those results.
	 */
	private Task<Object> computeClickWorker () {
		return new Task<Object>() {
			@Override
			protected Object call() {
				jMapCompute.setClickPoints(jMapComponent.getClickPoints());
				jMapCompute.computeClick();
				jMapPosition.setPositionObsInSitu();
				jMapCompute.computeFit();
				return true;
			}
		};
	}
	
	
	/**
	 * The blob curves are recomputed and drawn again from scratch: old series are cleared, then
	 * one series is added per blob list, so an empty list leaves no blob curves.
	 */
	private void computeBlobs() {
		jMapCompute.computeBlobs();
		jMapComponent.clearBlobsSeries();
		for(List<FitPoint> blobs: jMapCompute.getBlobs()) {
			jMapComponent.addBlobSeries(blobs);
		}
	}
	
	/**
	 * Unlike computeClick, a failure here shows no dialog and only restores the cursor.
	 */
	public void computeInSitu() {
		Task<Object> run = computeInSituWorker();
			
		run.stateProperty().addListener( new ChangeListener<Worker.State>() {

			@Override
			public void changed(ObservableValue<? extends Worker.State> oV, Worker.State o, Worker.State n) {
				if(n == Worker.State.SUCCEEDED) {
					jMapCorotationModel.updateViewInSitu();
					jMapComponent.addFitSeries(jMapCompute.getFitPoints());
					computeBlobs();
					jMapCompute.setFitPoints(null);
					
				endCursor();
				} else if(n == Worker.State.FAILED || n == Worker.State.CANCELLED) {
					endCursor(); 
				}
			}
		});
		new Thread(run).start();
		waitCursor();	
		
	}

	private Task<Object> computeInSituWorker () {
		return new Task<Object>() {
			@Override
			protected Object call() {
				jMapCompute.computeInSitu();
				return true;
			}
		};
	}
	
	
	/**
	 * Uses the RootController cursor methods rather than the local ones, so the local grid is not
	 * disabled during this load.
	 */
	public void computeCatalog() {		
	    Task<Object>run = computeCatalogWorker();
		
		run.stateProperty().addListener( new ChangeListener<Worker.State>() {

			@Override
			public void changed(ObservableValue<? extends Worker.State> oV, Worker.State o, Worker.State n) {
				if(n == Worker.State.SUCCEEDED) {
					jMapComponent.clearFitSeries();
					jMapComponent.clearCatalogSeries();
					// A null catalog leaves the map without catalog curves after the clears above.
					if(jMapCompute.getFitCatalog() != null) {
						for(Fit fit: jMapCompute.getFitCatalog()) {
							jMapComponent.addCatalogSeries(fit.getFitPoints());
						}
					}
					RootController.endCursor();
				}
				    else if(n == Worker.State.FAILED || n == Worker.State.CANCELLED) {
						log.info("Compute Catalog failed - " + run.getException().getMessage());
						DialogBox.error("Compute Catalog has failed  !");
						RootController.endCursor(); 
					}
			}
		});
		new Thread(run).start();
		RootController.waitCursor();
	}
	
	private Task<Object> computeCatalogWorker() {
		return new Task<Object>() {
			@Override
			protected Object call() {
				// Fetches the CIR fits for the position's T1 to T2 window and the in-situ
				// observer's name. Each fit's points are then computed into the shared compute
				// object for the success handler to draw.
				FitCatalog fitCatalog = ServiceFactory.getFitService().fetchFitsCIR(jMapPosition.getT1(), jMapPosition.getT2(), jMapPosition.getObsInSitu().getName());
				jMapCompute.computeFits(fitCatalog.getFits());
				return true;
			}
		};
	}
	
	/**
	 * Rebuilds the view from the catalog fit currently selected in the map component. The same
	 * selected index is used again on success to pick that fit out of the catalog for the
	 * parameter panel.
	 */
	public void setFitFromCatalog() {
		Task<Object> run = setFitFromCatalogWorker();
	
		run.stateProperty().addListener( new ChangeListener<Worker.State>() {

			@Override
			public void changed(ObservableValue<? extends Worker.State> oV, Worker.State o, Worker.State n) {
				 if(n == Worker.State.SUCCEEDED) {
					jMapCorotationModel.updateView();
					computeBlobs();
					getHasChanged().set(true);
		    		getHasChanged().set(false);
					try {
						fitParameterComponent.setFitParam(jMapPosition.getObsInSitu().getName(), jMapCompute.getFitCatalog().get(jMapComponent.getSelectedFit()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					endCursor();
				} else if(n == Worker.State.FAILED || n == Worker.State.CANCELLED) {
					log.info("Compute Catalog failed - " + run.getException().getMessage());
					DialogBox.error("Compute Catalog has failed  !");
					endCursor(); 
				}

			}
		});
		
		new Thread(run).start();
		waitCursor();	
		
	}

	private Task<Object> setFitFromCatalogWorker () {
		return new Task<Object>() {
			@Override
			protected Object call() {
				jMapCompute.updateFromFit(jMapComponent.getSelectedFit());
				jMapPosition.setPositionObsInSitu();
				return true;
			}
		};
	}
	
	
	
	  
	 /**
	  * Disabling the grid stops parameter edits while a background task reads the shared model;
	  * endCursor re-enables it.
	  */
	 private void waitCursor() {
		 setCursor(Cursor.WAIT);
		 gridPane.setDisable(true);
	 }
	 
	 private void endCursor() {
		 setCursor(null);
		 gridPane.setDisable(false);
	 }
	 
	    
	 /**
	  * Loads the map image in the background and keeps the state used to fall back to a default
	  * image. current holds the newest task, so results of older, slower loads are discarded.
	  */
	 private class JMapWorker {
		 private JMap jMap = null;
		 private Probe observer = null;
		 private boolean defaultImage;
		 private boolean newSource;
		 private Task<Object> current;
		
		/**
		 * A new source or type sets newSource, which allows the "Image not available" warning if
		 * the load fails.
		 */
		public void updateImage(String source, String type) {
			jMapModel.update(source, type);
			newSource = true;
			update();
		}
		/**
		 * A date change clears the cached observer and source positions so they are recomputed for
		 * the new window; no warning is shown on failure.
		 */
		public void updateImage() {
			jMapPosition.clearPositionsObservers();
			jMapPosition.clearPositionsSources();
			newSource = false;
			update();
		}
		
		/**
		 * On failure the fallback runs as follows. With no observer it warns and resets the model.
		 * On a first failure it switches to the default image and retries. If the default image
		 * also fails it clears the image and stops. So a missing image costs at most two requests.
		 */
		public void update() {
			 Task<Object> run = updateImageWorker();
			 current = run;
			 
			 run.stateProperty().addListener( new ChangeListener<Worker.State>() {

					@Override
					public void changed(ObservableValue<? extends Worker.State> oV, Worker.State o, Worker.State n) {
						// Only the latest load is shown.
						if(run != current)
							return;
						if(n == Worker.State.SUCCEEDED) {
							// The flag is cleared after success so the next load tries the real
							// image again.
							defaultImage = false;
							// The model view and in-situ observer are updated only when the
							// component accepts the new image; the reset and overlay clearing
							// below run in either case.
							if(jMapComponent.updateImage(jMap))	{
								jMapModel.updateView();
								jMapPosition.setObserverInSitu(jMapModel.getObserver());
							}
							jMapComponent.resetView();
							fitParameterComponent.reset();
							updateEclipticFOV();
							endCursor();
							jMapComponent.clearBlobsSeries();
							jMapComponent.clearFitSeries();
							jMapComponent.clearCatalogSeries();
							// Fresh overlays for the new image come from the tool's computation;
							// CLICK waits for new clicks.
							if(jMapCorotationModel.getJMapTool() == IToolController.JMapTool.INSITU) {
								computeInSitu();
							} else if(jMapCorotationModel.getJMapTool() == IToolController.JMapTool.FIT) {
								computeCatalog();
							}
						} else if(n == Worker.State.FAILED || n == Worker.State.CANCELLED) {
							
							 boolean retry = false;
							 if(observer == null) {
								 DialogBox.warn(jMapModel.getObserver() + " probe is not available at this date !");
								 jMapModel.reset();
							 } else if (!defaultImage) {
								if(newSource) {
								 DialogBox.warn("Image not available !");
								}
								 defaultImage = true;
								 retry = true;
							 } else {
								 defaultImage = false;
								 jMapComponent.clearImage();
							 }
							 if(run.getException() != null) {
								 log.info("Jmap not found - " + run.getException().getMessage());
							 }
							 if(retry) {
								 update();
							 } else {
								 endCursor();
							 }
					}}
		    });
			 
			 new Thread(run).start();
			 waitCursor();	
			 
			}
		 
		 private Task<Object> updateImageWorker() {
			 return new Task<Object>() {
				 @Override
				 protected Object call() {
					 // Locking on the worker means overlapping load tasks do not write observer
					 // and jMap at the same time.
					 synchronized(JMapWorker.this) {
					 // Clearing observer first means that if getPositionObserver throws, observer
					 // stays null and the failure handler takes the "probe not available" branch.
					 observer = null;
					 observer = jMapPosition.getPositionObserver(jMapModel.getObserver());
					 if(defaultImage) {
						 jMap =  ServiceFactory.getJMapService().getDefaultJMap(observer, jMapModel.getType(), jMapPosition.getT1(), jMapPosition.getT2());
					 } else {
						 jMap =  ServiceFactory.getJMapService().getJMap(observer, jMapModel.getType(), jMapPosition.getT1(), jMapPosition.getT2());
					 }
					 // A map without a header counts as missing. Throwing here puts the task into
					 // FAILED, which drives the fallback in update.
					 if(jMap != null && jMap.getHeader() != null ) {
						return true;
					 } else {
						 jMap = null;
						 throw new NullPointerException("No JMap Found");
					 }
					 }
				 }
			 };
		 }
	}
	 /**
	  * Must be set before the first image load succeeds, since that path resets it without a null
	  * check.
	  */
	 public void setFitParameterComponent(FitParameterComponent component) {
			this.fitParameterComponent = component;
		}
	 
	public BooleanProperty getHasChanged() {
		return hasChanged;
	}
	
	/**
	 * Replacing the property leaves listeners that were attached through getHasChanged on the old
	 * instance; they will not see later pulses.
	 */
	public void setHasChanged(BooleanProperty hasChanged) {
		 this.hasChanged = hasChanged;
	 }
}
