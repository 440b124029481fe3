/*
 * A JavaFX grid panel that edits the start conditions of a radial run and shows the end result
 * computed from them. Its text fields and drag checkbox are bound both ways to one
 * RadialStartModel. The start and end elements are picked through two popup MapMenus that loadMenu
 * fills. compute keeps the Radial it receives and passes it, with the current end element, to the
 * tool service, and setUpViewWith then shows the returned RadialEnd. The model, the end element
 * and the change flags are static and so shared by all instances. Edits travel through those flags
 * to refresh an open speed chart.
 */
package fr.meldator.irap.pt.client.controller.tools.radial;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.FilterKeyEvent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.Style;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.controller.tools.common.IStartEndController;
import fr.meldator.irap.pt.client.controller.tools.common.StartEndItemBuilder;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.radial.RadialEnd;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

/**
 * Each constructed instance adds its own listeners to the static properties below, so listeners
 * accumulate when more than one instance is built.
 */
public class RadialStartEndController extends GridPane
					implements ICustomComponent, IStartEndController {

	/**
	 * Shared by all instances; the constructor binds this instance's fields to whichever model is
	 * set at that moment.
	 */
	private static RadialStartModel radialStartModel = new RadialStartModel();

	/**
	 * The end element handed to the tool service in compute; resetEndSource puts it back to earth.
	 */
	private static ObjectProperty<SpaceElement> endSource = new SimpleObjectProperty<>();
	/**
	 * Set true by runEndPoint and false by resetEndSource; runStartPoint only checks for a clash
	 * with the end element while this is true.
	 */
	private static BooleanProperty endVisible = new SimpleBooleanProperty();

	private Planet earth = new Planet ("EARTH");
	/**
	 * The radial last passed to compute, null until then; the speed chart receives it on refresh
	 * and from the plot button.
	 */
	private Radial currentRadial = null;

	/**
	 * Null until setJMapTool runs; while it is null, runStartPoint makes the start longitude
	 * editable only for a Sun start and keeps the drag model off.
	 */
	private IToolController.JMapTool jMapTool;

	/**
	 * Pulsed true then false after each accepted change, so that its listeners hear about every
	 * change.
	 */
	private static BooleanProperty hasChanged = new SimpleBooleanProperty ();
	/**
	 * Handed to the filters of every field except the drag parameter; its listener treats a drop
	 * to false as a finished edit.
	 */
	private static BooleanProperty hasFieldChanged = new SimpleBooleanProperty ();
	/**
	 * Kept apart from hasFieldChanged so that editing the drag parameter does not reset it to 0.0.
	 */
	private static BooleanProperty hasDragParamChanged = new SimpleBooleanProperty ();

	@SuppressWarnings("unused")
	@FXML
	protected RadialStartEndController radialStartEndComponent;

	@SuppressWarnings("unused")
	@FXML
	private Button startBtn;
	@SuppressWarnings("unused")
	@FXML
	private TextField startTime;
	@SuppressWarnings("unused")
	@FXML
	private TextField speed;
	@SuppressWarnings("unused")
	@FXML
	private TextField deltaSpeed;
	@SuppressWarnings("unused")
	@FXML
	private TextField longStart;

	@SuppressWarnings("unused")
	@FXML
	private CheckBox dragModel;
	@SuppressWarnings("unused")
	@FXML
	private Button dragPlotBtn;
	@SuppressWarnings("unused")
	@FXML
	private TextField innerBoundary;
	@SuppressWarnings("unused")
	@FXML
	private TextField asymptoticSpeed;
	@SuppressWarnings("unused")
	@FXML
	private TextField dragParam;
	@SuppressWarnings("unused")
	@FXML
	private Label dragParamLabel;

	@SuppressWarnings("unused")
	@FXML
	private Label labelError;
	@SuppressWarnings("unused")
	@FXML
	private Label labelPlus;

	@SuppressWarnings("unused")
	@FXML
	private Label labelHours;

	@SuppressWarnings("unused")
	@FXML
	private Button endBtn;
	@SuppressWarnings("unused")
	@FXML
	private TextField endTime;
	@SuppressWarnings("unused")
	@FXML
	private TextField deltaSpeedMin;
	@SuppressWarnings("unused")
	@FXML
	private TextField deltaSpeedMax;
	@SuppressWarnings("unused")
	@FXML
	private TextField longEnd;
	@SuppressWarnings("unused")
	@FXML
	private TextField deltaLong;

	final MapMenu mapStartMenu = new MapMenu ();
	final MapMenu mapEndMenu = new MapMenu ();

	/**
	 * Default start element, applied again by the constructor and by setJMapTool.
	 */
	Sun sun = new Sun ();

	public RadialStartEndController() {
		// Fills the @FXML fields, so it must run before any of them is used below.
		CustomComponent.initCustomComponent (this);
		createToolTips ();

		// Runs before any binding exists and with jMapTool still null, so the start is the Sun,
		// the longitude is editable and the drag model is off.
		runStartPoint (sun);
		// The end starts as earth without being marked visible.
		endSource.set(earth);

		dragParamLabel.setText ("Drag Parameter\n   (10\u207b\u2077/km)");

		// At bind time JavaFX copies the field's current text into the model property, so the
		// field wins over any earlier model value; after that, changes flow both ways.
		radialStartModel.getStartTime ().bindBidirectional (startTime.textProperty ());

		radialStartModel.getSpeed ().bindBidirectional (speed.textProperty ());
		radialStartModel.getDeltaSpeed ().bindBidirectional (deltaSpeed.textProperty ());
		radialStartModel.getLongStart ().bindBidirectional (longStart.textProperty ());

		radialStartModel.getDragModel ().bindBidirectional (dragModel.selectedProperty ());
		radialStartModel.getInnerBoundary ().bindBidirectional (innerBoundary.textProperty ());
		radialStartModel.getAsymptoticSpeed ().bindBidirectional (asymptoticSpeed.textProperty ());
		radialStartModel.getDragParam ().bindBidirectional (dragParam.textProperty ());

		// Each filter gets the field, its own numeric arguments, the shared formatter, a flag to
		// report through and the field's focus property; longStart takes the two-number form.
		speed.addEventFilter (KeyEvent.ANY, new FilterKeyEvent(speed, 500d, 100d, 9999d, Formatter.getFormatter (), hasFieldChanged, speed.focusedProperty ()));
		deltaSpeed.addEventFilter (KeyEvent.ANY, new FilterKeyEvent(deltaSpeed, 0d, 0d, 99d, Formatter.getFormatter (), hasFieldChanged, deltaSpeed.focusedProperty ()));
		longStart.addEventFilter (KeyEvent.ANY, new FilterKeyEvent(longStart, 0d, 359d, Formatter.getFormatter (), hasFieldChanged, longStart.focusedProperty ()));

		innerBoundary.addEventFilter (KeyEvent.ANY, new FilterKeyEvent(innerBoundary, 10d, 0d, 999d, Formatter.getFormatter (), hasFieldChanged, innerBoundary.focusedProperty ()));
		asymptoticSpeed.addEventFilter (KeyEvent.ANY, new FilterKeyEvent(asymptoticSpeed, 500d, 100d, 9999d, Formatter.getFormatter (), hasFieldChanged, asymptoticSpeed.focusedProperty ()));
		dragParam.addEventFilter (KeyEvent.ANY, new FilterKeyEvent(dragParam, 0d, 0d, 999d, Formatter.getFormatter (), hasDragParamChanged, dragParam.focusedProperty ()));

		hasFieldChanged.addListener (new ChangeListener<Boolean> () {

			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newVal) {
				// Only a drop to false counts. Any field edit other than the drag parameter resets
				// the drag parameter text to 0.0, which the tooltip describes as letting the drag
				// model calculate it.
				if (!newVal) {
					radialStartModel.setDragParam ("0.0");
					// Setting true and then false always produces change events. A lone set(true)
					// would fire nothing if the flag were already true, and ending on false keeps
					// the next pulse effective.
					getHasChanged ().set (true);
					getHasChanged ().set(false);
				}
			}
		});

		hasDragParamChanged.addListener (new ChangeListener<Boolean> () {

			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newVal) {
				if (!newVal) {
					getHasChanged ().set (true);
					getHasChanged ().set(false);
				}
			}
		});

		radialStartModel.getDragModel ().addListener(new ChangeListener<Boolean> () {

			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newVal) {
				// Keeps the four drag inputs in step with the box, including when runStartPoint or
				// setEditMode unchecks it.
				setDragEditMode (newVal);
				getHasChanged ().set (true);
				getHasChanged ().set(false);
			}
		});

		radialStartModel.getStartTime ().addListener(new ChangeListener<String> () {

			@Override
			public void changed (ObservableValue<? extends String> value, String oldValue, String newVal) {
				// A new start time closes an open chart instead of refreshing it.
				if (SpeedChartDialogBox.getSpeedChartComponent ().getDialog ().isShowing ()) {
					SpeedChartDialogBox.getSpeedChartComponent ().getDialog ().close ();
				}
			}
		});

		getHasChanged ().addListener (new ChangeListener<Boolean> () {

			@Override
			public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newVal) {
				// Refreshes only an open chart that is not in the middle of a computation. The new
				// value is ignored, so each pulse triggers this listener on both its edges.
				if (SpeedChartDialogBox.getSpeedChartComponent ().getDialog ().isShowing ()
						&& !SpeedChartDialogBox.getSpeedChartComponent ().isComputing ()) {
					// currentRadial may still be null if compute has not run yet.
					SpeedChartDialogBox.getSpeedChartComponent ().setRadial (currentRadial);
					SpeedChartDialogBox.getSpeedChartComponent ().updatePlotFromData ();
				}
			}
		});

		// Drag inputs start disabled, matching the box unchecked by runStartPoint above.
		setDragEditMode (false);
		initMenus ();

		// The error and plus labels, the speed-error fields and the hours label all start hidden.
		labelError.setVisible(false);
		labelPlus.setVisible(false);
		deltaSpeed.setVisible (false);
		deltaSpeedMin.setVisible (false);
		deltaSpeedMax.setVisible (false);
		labelHours.setVisible(false);
	}

	/* (non-Javadoc)
	 * @see fr.meldator.irap.pt.client.controller.tools.common.IStartEndController#runStartPoint(fr.meldator.irap.spaceElement.SpaceElement)
	 */
	@Override
	public void runStartPoint (SpaceElement elem) {
		// Compared by name: when a visible end is the same element as the new start, the end falls
		// back to earth.
		if (endVisible.get() && elem.getName ().equals (endSource.get ().getName ())) {
			resetEndSource ();
		}
		radialStartModel.setStartSource (elem);
		startBtn.setText ("Start : " + elem.getLongName ());
		// With no tool or the INSITU tool, the longitude is editable only for a Sun start; any
		// other tool locks it. For example INSITU with a planet gives false, and a null tool with
		// the Sun gives true.
		Style.setEditMode (longStart, (jMapTool != null && !jMapTool.equals(IToolController.JMapTool.INSITU)) ? false : elem instanceof Sun);
		if (jMapTool != null && jMapTool.equals(IToolController.JMapTool.INSITU) && elem instanceof Sun) {
			dragModel.setDisable (false);
		} else {
			// If the box was checked, unchecking it fires the drag model listener, which disables
			// the drag inputs and pulses hasChanged.
			radialStartModel.setDragModel (false);
			dragModel.setDisable (true);
		}
	}

	/* (non-Javadoc)
	 * @see fr.meldator.irap.pt.client.controller.tools.common.IStartEndController#runEndPoint(fr.meldator.irap.spaceElement.SpaceElement)
	 */
	@Override
	public void runEndPoint (SpaceElement elem) {
		// An end element with the same name as the start is ignored.
		if (!elem.getName ().equals (radialStartModel.getStartSource ().get ().getName ())) {
			if (!endVisible.get ()) {
				// Clearing first means listeners see a change even when elem equals the hidden
				// default, such as earth. Visibility is also set true before the new element
				// arrives.
				endSource.set (null);
			}
			endVisible.set (true);
			endSource.set (elem);
		}
	}

	/**
	 * Passing through null makes listeners get a change even if earth was already set; the end is
	 * hidden before earth comes back.
	 */
	public void resetEndSource () {
		endSource.set (null);
		endVisible.set (false);
		endSource.set (earth);
	}

	/**
	 * The end time shows the formatted arrival date only when the result reports an impact.
	 * Longitudes use one decimal, and the speed-error bounds use Formatter.toDecimal.
	 */
	public void setUpViewWith (RadialEnd radEnd) {
		endBtn.setText ("End : "+endSource.get ().getLongName ());
		if (radEnd.isImpacted()) {
			endTime.setText (Formatter.getSdf ().format(radEnd.getEndTime().getTime ()));
		} else {
			endTime.setText ("No impact");
		}
		longEnd.setText (Formatter.toDecimal1D (radEnd.getLongEnd ()));
		deltaLong.setText (Formatter.toDecimal1D (radEnd.getLongSep ()));

		deltaSpeedMin.setText (Formatter.toDecimal (radEnd.getDvMin ()));
		deltaSpeedMax.setText (Formatter.toDecimal (radEnd.getDvMax ()));
	}

	/**
	 * Blanks the end display only; endSource and endVisible keep their values.
	 */
	public void clearView () {
		endBtn.setText ("End :");
		endTime.setText ("");
		longEnd.setText ("");
		deltaLong.setText ("");

		deltaSpeedMin.setText ("");
		deltaSpeedMax.setText ("");
	}

	public IToolController.JMapTool getJMapTool() {
		return jMapTool;
	}

	/**
	 * Must not be null, since equals is called on it. INSITU unlocks the start menu and speed
	 * fields, and any other tool locks them. The start is then reset to the Sun, so the longitude
	 * and drag box states follow the new tool.
	 */
	public void setJMapTool (IToolController.JMapTool jMapTool) {
		this.jMapTool = jMapTool;
		if (jMapTool.equals(IToolController.JMapTool.INSITU)) {
			setDisableStartMenu (false);
			setEditMode (true);
		} else {
			setDisableStartMenu (true);
			setEditMode (false);
		}
		runStartPoint (sun);
	}

	/**
	 * The drag box is enabled here only when editing, under INSITU, with a Sun start; every other
	 * case unchecks and disables it. When called from setJMapTool, runStartPoint then applies its
	 * own rule to longStart.
	 */
	public void setEditMode (boolean editMode) {
		Style.setEditMode (speed, editMode);
		Style.setEditMode (deltaSpeed, editMode);
		Style.setEditMode (longStart, editMode);

		if (editMode && jMapTool != null && jMapTool.equals(IToolController.JMapTool.INSITU)
				&& radialStartModel.startIsSun ()) {
			dragModel.setDisable (false);
		} else {
			radialStartModel.setDragModel (false);
			dragModel.setDisable (true);
		}
	}

	/**
	 * Sets only the enabled state of the drag inputs; the checkbox's own disabled state is handled
	 * elsewhere.
	 */
	public void setDragEditMode (boolean editMode) {
		innerBoundary.setDisable (!editMode);
		asymptoticSpeed.setDisable (!editMode);
		dragParam.setDisable (!editMode);
		dragPlotBtn.setDisable (!editMode);
	}

	@FXML
	void dragPlotBtnAction (ActionEvent e) {
		// Opens the chart with the radial from the last compute, which is null if there has been
		// none.
		SpeedChartDialogBox.show (this.currentRadial);
	}

	private void initMenus () {
		// The event is consumed before the button checks, so no click goes further. A primary
		// click opens the menu at the pointer's screen position, and a secondary click closes it.
		startBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                event.consume ();
                if (event.getButton() == MouseButton.PRIMARY) {
                    mapStartMenu.show (startBtn, event.getScreenX(), event.getScreenY());
                    event.consume ();
                }
                if (event.getButton() == MouseButton.SECONDARY) {
                	mapStartMenu.hide();
                    event.consume ();
                }
            }
		});

		endBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                event.consume ();
                if (event.getButton() == MouseButton.PRIMARY) {
                	mapEndMenu.show (endBtn, event.getScreenX(), event.getScreenY());
                    event.consume ();
                }
                if (event.getButton() == MouseButton.SECONDARY) {
                	mapEndMenu.hide();
                    event.consume ();
                }
            }
		});
	}

	/**
	 * Rebuilds both menus: existing items are cleared before the four new ones are added, so
	 * repeated calls don't duplicate entries. Each builder receives the menu's map and this
	 * controller.
	 */
	public void loadMenu () {
		List itemStartList = new ArrayList<> ();
		List itemEndList = new ArrayList<> ();

		itemStartList.add (StartEndItemBuilder.getStartingPlanetItem (mapStartMenu.getMap (), this));
		itemStartList.add (StartEndItemBuilder.getStartingProbeItem (mapStartMenu.getMap (), this));
		itemStartList.add (StartEndItemBuilder.getStartingCometItem (mapStartMenu.getMap (), this));
		itemStartList.add (StartEndItemBuilder.getStartingSunItem (mapStartMenu.getMap (), this));
		mapStartMenu.getItems().clear ();
		mapStartMenu.addAll (itemStartList);

		itemEndList.add (StartEndItemBuilder.getEndingPlanetItem (mapEndMenu.getMap (), this));
		itemEndList.add (StartEndItemBuilder.getEndingProbeItem (mapEndMenu.getMap (), this));
		itemEndList.add (StartEndItemBuilder.getEndingCometItem (mapEndMenu.getMap (), this));
		itemEndList.add (StartEndItemBuilder.getEndingSunItem (mapEndMenu.getMap (), this));
		mapEndMenu.getItems().clear ();
		mapEndMenu.addAll (itemEndList);
	}

	/**
	 * Stores the radial first so that later chart refreshes and the plot button use it. It then
	 * computes against the current end element, which is earth by default.
	 */
	public RadialEnd compute (Radial radial) {
		this.currentRadial = radial;
		return ServiceFactory.getToolService ().computeRadial (radial, endSource.get ());
	}

	private void createToolTips () {
		startBtn.setTooltip (new Tooltip ("Click to change START point"));
		endBtn.setTooltip (new Tooltip ("Click to change END point"));

		startTime.setTooltip (new Tooltip ("Time at START point"));
		speed.setTooltip (new Tooltip ("Radial speed"));
		deltaSpeed.setTooltip (new Tooltip ("Error in Radial speed"));
		longStart.setTooltip (new Tooltip ("HAE Longitude of START point"));

		dragModel.setTooltip (new Tooltip ("Drag model use"));
		innerBoundary.setTooltip (new Tooltip ("Radial distance from the sun from which drag model starts"));
		asymptoticSpeed.setTooltip (new Tooltip ("Solar wind ambiant speed used by drag model"));
		dragParam.setTooltip (new Tooltip ("Drag parameter (gamma):\n - > 0 : used by drag model\n - = 0 : calculated by drag model"));

		endTime.setTooltip (new Tooltip ("Time at END point"));
		deltaSpeedMin.setTooltip (new Tooltip ("Earliest arrival due to error in speed"));
		deltaSpeedMax.setTooltip (new Tooltip ("Latest arrival due to error in speed"));
		longEnd.setTooltip (new Tooltip ("HAE Longitude of END point"));
		deltaLong.setTooltip (new Tooltip ("Longitudinal separation of START and END points"));
	}

	public void setDisableStartMenu (boolean disabled) {
		startBtn.setDisable (disabled);
	}

	public RadialStartModel getStartModel() {
		return radialStartModel;
	}

	/**
	 * Replaces the shared model for all instances. Fields and listeners attached in earlier
	 * constructors stay on the previous model.
	 */
	public void setStartModel(RadialStartModel radialModel) {
		RadialStartEndController.radialStartModel = radialModel;
	}

	public BooleanProperty getHasChanged() {
		return hasChanged;
	}

	/**
	 * Replaces the shared flag; listeners added in earlier constructors stay on the old property,
	 * while pulses sent through getHasChanged go to the new one.
	 */
	public void setHasChanged(BooleanProperty hasChanged) {
		RadialStartEndController.hasChanged = hasChanged;
	}

	/**
	 * Changes only the button text; the model's start element is left as it is.
	 */
	public void setStartLabel (SpaceElement elem) {
		startBtn.setText ("Start : " + elem.getLongName ());
	}

	public ObjectProperty<SpaceElement> getEndSource() {
		return endSource;
	}

	public boolean isEndVisible() {
		return endVisible.get();
	}

	public BooleanProperty getEndVisible() {
		return endVisible;
	}
}
