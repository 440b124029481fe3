/*
 * Hosts the JMap (time–elongation map) panel for the radial propagation tool and connects its edit
 * fields, menus and background computations. The constructor binds the text fields to a
 * JMapRadialModel and chains its JMapCompute and JMapPosition, which are shared with the embedded
 * JMapComponent. Menu actions and property listeners start JavaFX Tasks on new threads, whose
 * state listeners push results back into the map and model and restore the cursor. The inner
 * JMapWorker loads the map image for the current observer and dates, retrying once with a default
 * image on failure. initComponentWith must be called once before images load, and
 * setFitParameterComponent and setFitResultTab before the paths that use those fields run.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.fit.Fit;
import fr.meldator.irap.fit.FitCatalog;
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
import fr.meldator.irap.pt.client.controller.tools.IToolController.JMapTool;
import fr.meldator.irap.pt.client.controller.tools.IToolController.Tool;
import fr.meldator.irap.pt.client.controller.tools.fitParameter.FitParameterComponent;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.radial.RadialEnd;

import java.util.Date;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.concurrent.Worker.State;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMapRadialComponent extends AnchorPane implements IJMapMenu, ICustomComponent {

	/**
	 * Shared by the instance and the inner worker to report failed computations and missing maps.
	 */
	protected final static Logger log = LoggerFactory.getLogger(JMapRadialComponent.class);

	@FXML protected GridPane gridPane;
	@FXML protected JMapComponent jMapComponent;
	@FXML protected TextField cmeType;
	@FXML protected TextField speed;
	@FXML protected TextField extent;
	@FXML protected TextField beta;
	@FXML protected TextField southPa;
	@FXML protected TextField northPa;
	@FXML protected TextField centralPa;
	@FXML protected Label paLabel;
	@FXML protected Label southPaLabel;
	@FXML protected Label northPaLabel;
	@FXML protected Label centralPaLabel;

	/**
	 * Pulsed true then false so that listeners see a rise on every update and the property rests
	 * at false for the next one.
	 */
	private BooleanProperty hasChanged  = new SimpleBooleanProperty();
	/**
	 * Set by the key filter on the beta field; a drop to false triggers a model update and a
	 * hasChanged pulse.
	 */
	private BooleanProperty hasFieldChanged  = new SimpleBooleanProperty();
	/**
	 * Null until initComponentWith runs; its non-null value is what makes that method one-shot.
	 */
	private ObjectProperty<Date> currentDate;
	private Tab fitResultTab;

	private JMapRadialModel jMapRadialModel = new JMapRadialModel();
	private JMapModel jMapModel;
	private JMapPosition jMapPosition;
	private JMapCompute jMapCompute;
	/**
	 * Owns the image loading cycle, including its one retry with a default image.
	 */
	private JMapWorker worker = new JMapWorker();

	private FitParameterComponent fitParameterComponent;
	private EclipticPlaneController eclipticPlaneComponent;

	public JMapRadialComponent() {
		// Must run first: every later line dereferences the @FXML fields.
		CustomComponent.initCustomComponent(this);

		jMapCompute = jMapRadialModel.jMapCompute;
		jMapPosition = jMapCompute.jMapPosition;
		// The map model comes from the embedded component, so changes made here and there affect
		// the same object.
		jMapModel = jMapComponent.jMapModel;

		Sun sun = new Sun();
		// The Sun is the default start source for both the view and the position until
		// setStartSource supplies another.
		jMapComponent.setStartSource(sun);
		jMapPosition.setStartSource(sun);

		this.beta.setTooltip(new Tooltip("Longitudinal separation of OBSERVER and central axis of CME"));
		this.extent.setTooltip(new Tooltip("Longitudinal extent of CME"));
		this.speed.setTooltip(new Tooltip("Radial speed"));

		// Two-way bindings keep the model's string properties and the text fields in step in both
		// directions.
		jMapRadialModel.getSpeed().bindBidirectional(this.speed.textProperty());
		jMapRadialModel.getExtent().bindBidirectional(this.extent.textProperty());
		jMapRadialModel.getBeta().bindBidirectional(this.beta.textProperty());
		jMapRadialModel.getCentralPa().bindBidirectional(this.centralPa.textProperty());
		jMapRadialModel.getSouthPa().bindBidirectional(this.southPa.textProperty());
		jMapRadialModel.getNorthPa().bindBidirectional(this.northPa.textProperty());
		jMapRadialModel.getCmeType().bindBidirectional(this.cmeType.textProperty());

		// Limits beta input to the range 0 to 359 and reports edits through hasFieldChanged.
		this.beta.addEventFilter(KeyEvent.ANY, new FilterKeyEvent(this.beta,0.0,359.0,Formatter.getFormatter(),hasFieldChanged,this.beta.focusedProperty()));

		hasFieldChanged.addListener(new ChangeListener<Boolean>() {
			public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
				// Acts only on the falling edge, so each finished edit triggers one model update.
				if(!new_val) {
					jMapRadialModel.update();
					getHasChanged().set(true);
					getHasChanged().set(false);
				}
			}
		});

		jMapComponent.getHasChanged().addListener(new ChangeListener<Boolean>() {
			public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
				// On a change signal, CLICK mode refits the clicked points and FIT mode loads the
				// selected catalog fit; other tools ignore it.
				if(new_val)
					if(jMapRadialModel.getJMapTool().equals(JMapTool.CLICK))
						computeClick();
					else if(jMapRadialModel.getJMapTool().equals(JMapTool.FIT))
						setFitFromCatalog();
			}
		});
	}

	/**
	 * Stores the ecliptic plane controller and the shared date, sets up the map and its menu, then
	 * starts the first image load.
	 */
	public void initComponentWith(EclipticPlaneController eclipticPlaneComponent,final ObjectProperty<Date> currentDate) {
		// Returning early makes repeated calls no-ops, so listeners are never registered twice.
		if(this.currentDate!=null) return;

		this.eclipticPlaneComponent = eclipticPlaneComponent;
		this.currentDate = currentDate;
		this.currentDate.addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				// When the start date follows the current date, the dates are moved and the image
				// reloaded; otherwise the next change only re-binds the start date and does not
				// reload.
				if(jMapPosition.isBindStartDate()) {
					jMapPosition.setDates(currentDate.get());
					worker.updateImage();
				}
				else
					jMapPosition.bindStartDate();
			}
		});

		final JMapRadialComponent jMapMenu = this;

		jMapPosition.setDates(currentDate.get());
		jMapComponent.initComponent(jMapPosition);
		// The menu is rebuilt from the current tool so its entries match the active mode.
		jMapComponent.initMenu(jMapMenu, jMapRadialModel.getJMapTool(), Tool.RADIAL);

		SpaceElementCollection.getHasChanged().addListener(
				new ChangeListener<Boolean>() {
					public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
						// Rebuilds the menu when the space element collection signals a completed
						// change.
						if(!new_val)
							jMapComponent.initMenu(jMapMenu,jMapRadialModel.getJMapTool(), Tool.RADIAL);
					}
				}
				);

		// Resets the map model before the first load.
		jMapModel.reset();
		worker.updateImage();
	}

	/**
	 * Applies the source's current value right away, then follows its later changes.
	 */
	public void setStartSource(ObjectProperty<SpaceElement> startSource) {
		jMapComponent.setStartSource(startSource.get());
		jMapPosition.setStartSource(startSource.get());

		startSource.addListener(new ChangeListener<SpaceElement>() {
			@Override
			public void changed(ObservableValue<? extends SpaceElement> observable, SpaceElement olValue,SpaceElement newValue) {
				jMapComponent.setStartSource(newValue);
				jMapPosition.setStartSource(newValue);
				// Beta is editable only in INSITU mode when the start source is exactly the Sun
				// class; in every other case it is read-only.
				Style.setEditMode(beta, jMapRadialModel.getJMapTool()==JMapTool.INSITU ? jMapPosition.getStartSource().getClass().equals(Sun.class) : false);
			}
		});
		Style.setEditMode(beta, jMapRadialModel.getJMapTool()==JMapTool.INSITU ? jMapPosition.getStartSource().getClass().equals(Sun.class) : false);

	}

	/**
	 * Switching tools first restores plain fixed-point mode with linkcat off, so a previous
	 * catalog choice does not carry over.
	 */
	public void setJMapTool(JMapTool jMapTool) {
		this.jMapCompute.setLinkcatMode(false);
		this.jMapCompute.setCmeType(CMEType.FIXED_POINT);
		this.jMapRadialModel.setJMapTool(jMapTool);
		this.jMapComponent.setJMapTool(jMapTool, Tool.RADIAL);
		Style.setEditMode(beta, jMapTool==JMapTool.INSITU ? jMapPosition.getStartSource().getClass().equals(Sun.class) : false);
		// The position angle fields are visible only in FIT mode.
		setVisiblePA(jMapTool==JMapTool.FIT);
		jMapModel.updateView(null);
		if(fitParameterComponent!=null)
			fitParameterComponent.reset();

		// INSITU and FIT show computed overlays, so they recompute at once; other tools wait for
		// user input.
		if(jMapRadialModel.getJMapTool()==JMapTool.INSITU) 
			this.computeInSitu();
		else if(jMapRadialModel.getJMapTool()==JMapTool.FIT) 
			this.computeCatalog();
	}

	public void setFitResultTab(Tab fitResultTab) {
		this.fitResultTab = fitResultTab;
		// In CLICK mode the fit result tab is enabled; in other modes it ends up disabled.
		if(this.jMapRadialModel.getJMapTool()==JMapTool.CLICK)
			this.fitResultTab.setDisable(false);
		else {
			this.fitResultTab.setDisable(false);
			this.fitResultTab.setDisable(true);
		}
	}

	public void updateRadial(Radial radial) {
		this.jMapRadialModel.updateRadial(radial);
	}

	/**
	 * Updates the model from the radial and, in INSITU mode, recomputes the in-situ overlay.
	 */
	public void updateView(Radial radial) {
		jMapRadialModel.updateViewFrom(radial);
		if(jMapRadialModel.getJMapTool() == JMapTool.INSITU)
			this.computeInSitu();
	}

	public void updateView(RadialEnd radialEnd,boolean drawEnd) {
		// With drawEnd false the end source and impact time are cleared, so the redrawn view shows
		// no end marker.
		if(drawEnd) {
			jMapPosition.setEndSource(radialEnd.getEndSource());
			jMapPosition.setImpactTime(radialEnd.getEndTime().getTime());
		}
		else {
			jMapPosition.setEndSource(null);
			jMapPosition.setImpactTime(null);
		}
		this.jMapComponent.resetView();
	}

	public JMapRadialModel getModel() {
		return jMapRadialModel;
	}

	public JMapComponent getJMapComponent() {
		return jMapComponent;
	}

	public void updateEclipticFOV() {
		// Passes the map model so the ecliptic plane can redraw the observer's field of view.
		eclipticPlaneComponent.updateFovWith(jMapComponent.jMapModel);
	}

	/**
	 * Shows or hides every position angle field and label together.
	 */
	private void setVisiblePA(boolean isVisible) {
		this.centralPa.setVisible(isVisible);
		this.northPa.setVisible(isVisible);
		this.southPa.setVisible(isVisible);
		this.paLabel.setVisible(isVisible);
		this.centralPaLabel.setVisible(isVisible);
		this.northPaLabel.setVisible(isVisible);
		this.southPaLabel.setVisible(isVisible);
	}


	/* Observer menu *******************************************************************************************************/

	@Override
	public void runShowPlanet(SpaceElement planet) {
		// Toggles the element's visibility on the map.
		this.jMapComponent.showHideElement(planet);
	}
	@Override
	public void runShowAllPlanets() {
		this.jMapComponent.showAllPlanets();
	}

	@Override
	public void runShowStartEnd() {
		this.jMapComponent.showStartEnd();
	}
	@Override
	public void runShowAllProbes() {
		this.jMapComponent.showAllProbes();
	}
	@Override
	public void runShowProbe(SpaceElement probe) {
		this.jMapComponent.showHideElement(probe);
	}
	@Override
	public void runShowAllComets() {
		this.jMapComponent.showAllComets();
	}
	@Override
	public void runShowComet(SpaceElement comet) {
		this.jMapComponent.showHideElement(comet);
	}

	@Override
	public void runZoomP1() {
		this.jMapComponent.zoomP1();
	}
	@Override
	public void runZoomP2() {
		this.jMapComponent.zoomP2();
	}
	@Override
	public void runResetZoom() {
		this.jMapComponent.resetZoom();
	}
	@Override
	public void runReset() {
		// Resets the start and end markers on the map.
		this.jMapComponent.resetStartEnd();
	}

	/* Select CME type menu *******************************************************************************************************/

	@Override
	public void runChooseCatalog(boolean linkcat,CMEType cmeType) {
		this.jMapCompute.setLinkcatMode(linkcat);
		this.jMapCompute.setCmeType(cmeType);

		this.jMapComponent.clearFitSeries();
		this.jMapComponent.clearCatalogSeries();
		this.computeCatalog();
	}

	/* Select point for fit menu *******************************************************************************************************/
	@Override
	public void runSelectFit() {
		// Puts the map into point selection mode for a fit.
		this.jMapComponent.setSelectFitInProgress(true);
	}

	@Override
	public void runRemoveLastPoint() {
		this.jMapComponent.removeLastPoint();
	}

	@Override
	public void runFitPoints() {
		this.jMapComponent.fitPoints();
	}

	/* Click points menu *******************************************************************************************************/
	@Override
	public void runClickPoints() {
		// Clears the model view and resets the fit parameter panel while the map starts collecting
		// new click points.
		this.jMapRadialModel.clearView();
		this.jMapComponent.startClickPoints();
		this.fitParameterComponent.reset();
	}
	@Override
	public void runClickPointsFile() {
		// The view is cleared only when the points file loads.
		if(this.jMapComponent.updloadClickPoints()) {
			this.jMapRadialModel.clearView();
		}
	}
	@Override
	public void runSavePoints() {
		this.jMapComponent.saveClickPoints();
	}


	/* Choose Map menu *******************************************************************************************************/

	@Override
	public void runChooseMap(String source,String type) {
		// Switches the image source and type, then reloads the map image.
		worker.updateImage(source, type);
	}


	/* Workers  *******************************************************************************************************/

	public void computeClick() {
		Task<Object> task = computeClickWorker();
		task.stateProperty().addListener(new ChangeListener<State>() {
			public void changed(ObservableValue<? extends State> ov, State old_val, State new_val)
			{
				if(new_val == Worker.State.SUCCEEDED) {
					// Task state changes arrive on the JavaFX thread, so the UI can be updated
					// here.
					jMapComponent.addFitSeries(jMapCompute.getFitPoints());
					jMapRadialModel.updateView();
					getHasChanged().set(true);
					getHasChanged().set(false);

					try {
						// A failure filling the fit panel is printed but does not stop the cleanup
						// below.
						fitParameterComponent.setFitParam(jMapCompute.getBetaStart(),jMapCompute.getSpeedSolarWind(),jMapCompute.getFitPoints(),jMapCompute.getClickPoints(),jMapCompute.getFitError());
					} catch(Exception e) {
						e.printStackTrace();
					}

					// Clears the click and fit points once they are drawn, so the next run starts
					// empty.
					jMapCompute.setClickPoints(null);
					jMapCompute.setFitPoints(null);

					endCursor();
				}
				else if(new_val == Worker.State.FAILED || new_val == Worker.State.CANCELLED) {
					DialogBox.error("Compute Click has failed  !");
					if(task.getException()!=null)
						log.info("Compute Click failed - " + task.getException().getMessage());
					endCursor();
				}
			}
		});
		// The listener fires on the JavaFX thread, so end handling cannot run before waitCursor
		// returns.
		new Thread(task).start();
		waitCursor();
	}

	private Task<Object> computeClickWorker() {
		return new Task<Object>() {
			@Override protected Object call() {
				// Order matters: points are copied from the map, the click computation runs, the
				// in-situ observer position is set, and only then is the fit computed.
				jMapCompute.setClickPoints(jMapComponent.getClickPoints());
				jMapCompute.computeClick();
				jMapPosition.setPositionObsInSitu();
				jMapCompute.computeFit();
				return true;
			}
		};
	}

	/**
	 * Computes the in-situ fit in the background and draws it on success; on failure it only
	 * restores the cursor.
	 */
	public void computeInSitu() {
		Task<Object> task = computeInSituWorker();
		task.stateProperty().addListener(new ChangeListener<State>() {
			public void changed(ObservableValue<? extends State> ov, State old_val, State new_val)
			{
				if(new_val == Worker.State.SUCCEEDED) {
					jMapRadialModel.updateViewInSitu();
					log.debug("View updated");
					jMapComponent.addFitSeries(jMapCompute.getFitPoints());
					log.debug("Series added: " + jMapComponent.seriesFit.getData().size());
					// Drops the fit points once they are added to the map series.
					jMapCompute.setFitPoints(null);
					endCursor();
				}
				else if(new_val == Worker.State.FAILED || new_val == Worker.State.CANCELLED)
					endCursor();
			}
		});
		new Thread(task).start();
		waitCursor();
	}

	private Task<Object> computeInSituWorker() {
		return new Task<Object>() {
			@Override protected Object call() {
				jMapCompute.computeInSitu();;
				return true;
			}
		};
	}

	/**
	 * Fetches catalog fits for the current time window, CME type and observer, then draws one
	 * series for each fit.
	 */
	public void computeCatalog() {
		Task<Object> task = computeCatalogWorker();
		task.stateProperty().addListener(new ChangeListener<State>() {
			public void changed(ObservableValue<? extends State> ov, State oldState, State newState)
			{
				if(newState == Worker.State.SUCCEEDED) {
					jMapComponent.clearFitSeries();
					jMapComponent.clearCatalogSeries();
					// A null catalog simply draws no series.
					if(jMapCompute.getFitCatalog()!=null)
						for(Fit fit : jMapCompute.getFitCatalog())
							jMapComponent.addCatalogSeries(fit.getFitPoints());

					// The view label is the CME type short name, prefixed with LINKCAT in linkcat
					// mode, e.g. LINKCAT plus the short name.
					jMapModel.updateView((jMapCompute.isLinkcatMode() ? "LINKCAT " : "") + jMapCompute.getCmeType().getShortName());
					// Uses RootController's cursor pair instead of this component's, so the grid
					// pane is not disabled during the fetch.
					RootController.endCursor();

					fitResultTab.setDisable(false);
					fitResultTab.setDisable(true);
				}
				else if(newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					jMapComponent.clearFitSeries();
					jMapComponent.clearCatalogSeries();
					log.info("Compute Catalog failed - " + task.getException().getMessage());
					DialogBox.error("Compute Catalog has failed  !");
					RootController.endCursor();
				}
			}
		});
		new Thread(task).start();
		RootController.waitCursor();
	}
	private Task<Object> computeCatalogWorker() {
		return new Task<Object>() {
			@Override protected Object call() {
				// Runs off the JavaFX thread: the time window T1–T2 and the in-situ observer name
				// select the fits.
				FitCatalog fitCatalog = ServiceFactory.getFitService().fetchFitsCME(jMapPosition.getT1(), jMapPosition.getT2(), jMapCompute.isLinkcatMode(), jMapCompute.getCmeType(),jMapPosition.getObsInSitu().getName());
				jMapCompute.computeFits(fitCatalog.getFits());
				return true;
			}
		};
	}

	/**
	 * Loads the fit selected on the map into the compute object, then refreshes the model view and
	 * pulses hasChanged.
	 */
	public void setFitFromCatalog() {
		Task<Object> task = setFitFromCatalogWorker();
		task.stateProperty().addListener(new ChangeListener<State>() {
			public void changed(ObservableValue<? extends State> ov, State oldState, State newState)
			{
				if(newState == Worker.State.SUCCEEDED) {
					jMapRadialModel.updateViewFromFit(jMapComponent.getSelectedFit());
					getHasChanged().set(true);
					getHasChanged().set(false);
					endCursor();
				}
				else if(newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					log.info("Compute Catalog failed - " + task.getException().getMessage());
					DialogBox.error("Compute Catalog has failed  !");
					endCursor();
				}
			}
		});
		new Thread(task).start();
		waitCursor();
	}
	private Task<Object> setFitFromCatalogWorker() {
		return new Task<Object>() {
			@Override protected Object call() {
				// The selected fit is read on the worker thread, at the time the task runs.
				jMapCompute.updateFromFit(jMapComponent.getSelectedFit());
				jMapPosition.setPositionObsInSitu();
				return true;
			}
		};
	}

	/**
	 * Shows a wait cursor and disables the edit grid while a task runs.
	 */
	private void waitCursor() {
		this.setCursor(Cursor.WAIT);
		this.gridPane.setDisable(true);
	}

	/**
	 * Restores the default cursor and re-enables the edit grid.
	 */
	private void endCursor() {
		this.setCursor(null);
		this.gridPane.setDisable(false);
	}

	public void setFitParameterComponent(FitParameterComponent fitParameterComponent) {
		this.fitParameterComponent = fitParameterComponent;
	}


	public BooleanProperty getHasChanged() {
		return hasChanged;
	}

	public void setHasChanged(BooleanProperty hasChanged) {
		this.hasChanged = hasChanged;
	}




	public void updateFromRadioClickFit(JMapCompute jMapCompute) {
		System.out.println("--- JMapRadialComponent.updateFromRadioClickFit() conversion Radio => JMap : TODO");
		System.out.println("--- JMapRadialComponent.updateFromRadioClickFit() conversion Radio => JMap : TODO");
	}



	/* Worker to update view *******************************************************************************************************/
	private class JMapWorker {
		/**
		 * Written by the task and read by the state listener; null means the last load found no
		 * usable map.
		 */
		private JMap jMap = null;
		/**
		 * Stays null when the observer position lookup fails, which the failure branch treats as
		 * the probe being unavailable.
		 */
		private Probe observer = null;
		/**
		 * True while a retry with the default image is pending or running.
		 */
		private boolean defaultImage;
		/**
		 * True when the source was chosen from the menu, so only then is a missing image reported.
		 */
		private boolean newSource;
		/**
		 * The most recently started task; state changes from older tasks are ignored.
		 */
		private Task<Object> current;

		/**
		 * A menu source change updates the model before loading.
		 */
		public void updateImage(String source,String type) {	
			jMapModel.update(source, type);
			newSource = true;
			this.update();
		}
		/**
		 * A date change clears cached observer and source positions, so they are computed again
		 * for the new dates.
		 */
		public void updateImage() {
			jMapPosition.clearPositionsObservers();
			jMapPosition.clearPositionsSources();
			newSource = false;
			this.update();
		}

		public void update() { 
			Task<Object> task = updateImageWorker();
			current = task;
			task.stateProperty().addListener(new ChangeListener<State>() {
				public void changed(ObservableValue<? extends State> ov, State old_val, State new_val)
				{
					// Ignores tasks superseded by a later update call, so a slow old load cannot
					// overwrite a newer result.
					if(task != current)
						return;
					if(new_val == Worker.State.SUCCEEDED && jMap!=null) {
						defaultImage = false;

						// The model view and in-situ observer are updated only when the component
						// accepts the new image.
						if(jMapComponent.updateImage(jMap)) {
							jMapModel.updateView();
							jMapPosition.setObserverInSitu(jMapModel.getObserver());
						}

						jMapComponent.resetView();
						fitParameterComponent.reset();
						updateEclipticFOV();

						endCursor();

						// Overlays from the old image are cleared; INSITU and FIT then recompute
						// theirs for the new map.
						jMapComponent.clearFitSeries();
						jMapComponent.clearCatalogSeries();

						if(jMapRadialModel.getJMapTool() == JMapTool.INSITU) 
							computeInSitu();
						else if(jMapRadialModel.getJMapTool() == JMapTool.FIT) {
							jMapComponent.clearCatalogSeries();
							computeCatalog();
						}

					}
					else if(new_val == Worker.State.FAILED || new_val == Worker.State.CANCELLED)
					{
						// Failure cases: no observer shows a warning and resets the model; a first
						// failure with an observer arms a default-image retry; a failed retry
						// clears the image. Example: getJMap fails, defaultImage becomes true,
						// update runs getDefaultJMap, and if that fails too the image is cleared
						// and the flag reset.
						if(observer==null) {
							DialogBox.warn(jMapModel.getObserver() + " probe is not available at this date !");
							jMapModel.reset();
						}
						else if(!defaultImage) {
							if(newSource)
								DialogBox.warn("Image not available !");
							// retry once with the default image
							defaultImage = true;
						}
						else {
							defaultImage = false;
							jMapComponent.clearImage();
						}
						if(task.getException()!=null) {
							log.info("Jmap not found - " + task.getException().getMessage());
							task.getException().printStackTrace();
						}
						endCursor();
						// The retry happens only after a first failure with a known observer, so
						// at most one default-image attempt follows each failed load.
						if(defaultImage && observer!=null)
							update();
					}
				}
			});
			new Thread(task).start();
			waitCursor();;
		}

		private Task<Object> updateImageWorker() {
			return new Task<Object>() {
				@Override protected Object call() {
					// Locks on the worker so overlapping tasks do not interleave their writes to
					// observer and jMap.
					synchronized(JMapWorker.this) {
					// Clears the observer first, so a failed position lookup leaves it null for
					// the failure branch.
					observer = null;
					observer = jMapPosition.getPositionObserver(jMapModel.getObserver());
					if(defaultImage)
						jMap = ServiceFactory.getJMapService().getDefaultJMap(observer, jMapModel.getType(),jMapPosition.getT1(), jMapPosition.getT2());
					else
						jMap = ServiceFactory.getJMapService().getJMap(observer, jMapModel.getType(),jMapPosition.getT1(), jMapPosition.getT2());

					// A missing map or header is turned into an exception so that it ends in the
					// FAILED branch, not SUCCEEDED.
					if(jMap==null || jMap.getHeader()==null) {	
						jMap = null;	
						throw new NullPointerException("No JMap Found");
					}
					return true;
					}
				}
			};
		}
	}

}
