package fr.meldator.irap.pt.client.controller.tools.corotation;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.FilterKeyEvent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.Style;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.controller.tools.common.IStartEndController;
import fr.meldator.irap.pt.client.controller.tools.common.StartEndItemBuilder;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.corotation.CorotationEnd;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

/**
 * Manage Corotation start and end computation.
 *
 */
public class CorotationStartEndController extends GridPane
                                          implements ICustomComponent, IStartEndController
{
	/**
	 * Common view model contain to share start information between view/and controller POJO of corotation
	 */
	private static CorotationStartModel corotationStartModel = new CorotationStartModel();

	/**
	 * End source of corotation
	 */
	private static ObjectProperty<SpaceElement> endSource = new SimpleObjectProperty<>();


	/**
	 * Shared by all instances. It becomes true once an end has been picked through runEndPoint and
	 * false again after resetEndSource.
	 */
	private static BooleanProperty endVisible = new SimpleBooleanProperty();
	/**
	 * Default end. Each instance creates its own Earth, so only name comparisons treat two of them
	 * as equal.
	 */
	private Planet earth = new Planet("EARTH");

	/**
	 * Current JmapTool
	 */
	private IToolController.JMapTool jMapTool;

	/**
	 * Property that informs that data for corotation must be changed
	 */
	private static BooleanProperty hasChanged = new SimpleBooleanProperty();

	/**
	 * Set by the filters of speed, rotPeriod and longStart. The speed error and spread fields have
	 * their own flags because their edits also reset the other error term.
	 */
	private static BooleanProperty hasFieldChanged = new SimpleBooleanProperty();

	private static BooleanProperty hasDeltaTChanged = new SimpleBooleanProperty();

	private static BooleanProperty hasDeltaVChanged = new SimpleBooleanProperty();

	private static BooleanProperty hasSpreadChanged = new SimpleBooleanProperty();

	/**
	 * Controller
	 */
	@FXML
	protected CorotationStartEndController corotationStartEndController;

	/**
	 * Button to chose the start
	 */
	@FXML
	private Button startBtn;

	/**
	 * Time of T
	 */
	@FXML
	private TextField startTime;

	/**
	 * Velocity of V<sub>sw</sub> in km/s
	 */
	@FXML
	private TextField speed;

	/**
	 * DeltaV in km/s. Error in speed
	 */
	@FXML
	private TextField deltaSpeed;

	/**
	 * Longitudinal spread in degree
	 */
	@FXML
	private TextField spread;

	@FXML
	private TextField rotPeriod;

	/**
	 * HAE longitude of start point
	 */
	@FXML
	private TextField longStart;

	/**
	 * Opens the end menu on a primary click.
	 */
	@FXML
	private Button endBtn;

	/**
	 * Textfield to get no editable end time
	 */
	@FXML
	private TextField endTime;

	/**
	 * Textfield to get no editable min arrival difference in speed
	 */
	@FXML
	private TextField deltaSpeedMin;

	/**
	 * Textfield to get no editable max arrival difference in speed
	 */
	@FXML
	private TextField deltaSpeedMax;

	/**
	 * Textfield to get no editable min arrival difference in spread
	 */
	@FXML
	private TextField deltaSpreadMin;

	/**
	 * Textfield to get no editable max arrival difference in spread
	 */
	@FXML
	private TextField deltaSpreadMax;

	/**
	 * Textfield to get no editable end longitude
	 */
	@FXML
	private TextField longEnd;

	/**
	 * Textfield to get no editable delta longitude
	 */
	@FXML
	private TextField deltaLong;

	/**
	 * Hidden in the constructor.
	 */
	@FXML
	private Label labelError;

	@FXML
	private Label labelPlus;

	/**
	 * Label for field
	 */
	@FXML
	private Label labelHours;

	/**
	 * Map of different start target
	 */
	final MapMenu mapStartMenu = new MapMenu();

	/**
	 * Map of different end target
	 */
	final MapMenu mapEndMenu = new MapMenu();

	/**
	 * Default start, applied in the constructor and on each tool change.
	 */
	Sun sun = new Sun();

	/**
	 * Constructor
	 */
	public CorotationStartEndController()
	{
		// The statements below use the @FXML fields, so this call must come first.
		CustomComponent.initCustomComponent(this);

		this.createToolTips();

		// Runs while jMapTool is still null and endVisible is false, so it only sets the Sun as
		// start and leaves its longitude editable.
		runStartPoint(sun);
		getEndSource().set(earth);

		// The model and the flags are static, so every instance binds its fields to the same
		// properties. bindBidirectional first copies the text field's current value into the model
		// property.
		corotationStartModel.getStartTime().bindBidirectional(startTime.textProperty());
		corotationStartModel.getSpeed().bindBidirectional(speed.textProperty());
		corotationStartModel.getDeltaSpeed().bindBidirectional(deltaSpeed.textProperty());
		corotationStartModel.getSpread().bindBidirectional(spread.textProperty());
		corotationStartModel.getRotPeriod().bindBidirectional(rotPeriod.textProperty());
		corotationStartModel.getLongStart().bindBidirectional(longStart.textProperty());

		speed.addEventFilter(KeyEvent.ANY,
				new FilterKeyEvent(speed, 500.0, 100.0, 9999.0, Formatter.getFormatter(), hasFieldChanged, speed.focusedProperty()));
		deltaSpeed.addEventFilter(KeyEvent.ANY,
				new FilterKeyEvent(deltaSpeed, 0.0, 0.0, 99.0, Formatter.getFormatter(), hasDeltaVChanged, deltaSpeed.focusedProperty()));
		spread.addEventFilter(KeyEvent.ANY,
				new FilterKeyEvent(spread, 22.5, 0.0, 179.0, Formatter.getFormatter(), hasSpreadChanged, spread.focusedProperty()));
		rotPeriod.addEventFilter(KeyEvent.ANY,
				new FilterKeyEvent(rotPeriod, 25.38, 20.0, 50.0, Formatter.getFormatter(), hasFieldChanged, rotPeriod.focusedProperty()));
		longStart.addEventFilter(KeyEvent.ANY,
				new FilterKeyEvent(longStart, 0.0, 359.0, Formatter.getFormatter(), hasFieldChanged, longStart.focusedProperty()));

		// The filters signal a finished edit by turning the flag false; only that transition asks
		// for a recompute.
		hasFieldChanged.addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				if (!newValue)
				{
					// Pulsing true then false always gives two change events and leaves the flag
					// false, so the next pulse fires again. A plain set(true) would stay silent
					// once the flag is already true.
					getHasChanged().set(true);
					getHasChanged().set(false);
				}
			}
		});

		// Resets both error terms before asking for a recompute.
		hasDeltaTChanged.addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{

				if (!newValue)
				{
					corotationStartModel.setDeltaSpeed("0.0");
					corotationStartModel.setSpread("0.0");
					getHasChanged().set(true);
					getHasChanged().set(false);

				}

			}
		});


		// Editing the speed error resets the spread, and editing the spread resets the speed
		// error, so at most one of the two error terms is non-zero after an edit. Writes to the
		// model reach the text fields through the bidirectional bindings.
		hasDeltaVChanged.addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				if (!newValue)
				{
					corotationStartModel.setSpread("0.0");
					getHasChanged().set(true);
					getHasChanged().set(false);

				}

			}
		});

		// Same rule as the speed error listener, the other way round.
		hasSpreadChanged.addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				if (!newValue)
				{
					corotationStartModel.setDeltaSpeed("0.0");
					getHasChanged().set(true);
					getHasChanged().set(false);

				}


			}
		});

		//Init menu
		initMenus();

		//Unused by now
		labelError.setVisible(false);
		labelPlus.setVisible(false);
		deltaSpeed.setVisible(false);
		deltaSpeedMin.setVisible(false);
		deltaSpeedMax.setVisible(false);
		labelHours.setVisible(false);

	}

	/**
	 * Start point point of corotation tool
	 * @param element Planet or In situ point or Sun
	 */
	@Override
	public void runStartPoint(SpaceElement element)
	{
		// Start and end are matched by name, not identity. A start equal to a user-chosen end
		// sends the end back to Earth. While endVisible is false the end is the default Earth and
		// is left as is.
		if(endVisible.get() && element.getName().equals(endSource.get().getName()))
			resetEndSource();
		corotationStartModel.setStartSource(element);
		startBtn.setText("Start : " + element.getName());

		//Solar longitude only editable for the Sun,
		//and never outside insitu mode
		boolean editMode = element instanceof Sun;
		// A null tool means setJMapTool has not run yet, as during construction, so the Sun keeps
		// its longitude editable.
		if(jMapTool != null && !jMapTool.equals(IToolController.JMapTool.INSITU))
			editMode = false;

		Style.setEditMode(longStart, editMode);

	}

	/**
	 *  Run end point point of corotation tool
	 * @param element Planet or Sun
	 */
	@Override
	public void runEndPoint(SpaceElement element)
	{
		// Choosing the current start as end is ignored.
		if (!element.getName().equals(corotationStartModel.getStartSource().get().getName()))
		{
			if (!endVisible.get())
			{
				// The end property compares values by reference, so setting the same object again
				// raises no change event. Clearing it first makes listeners fire even when the
				// chosen end is the object already held, such as the default Earth.
				getEndSource().set(null);
			}
			endVisible.set(true);
			getEndSource().set(element);
		}
	}

	/**
	 * Reset end source to {@link #earth}
	 */
	public void resetEndSource()
	{
		// Same null-then-set step as in runEndPoint, so listeners are notified even when the end
		// is already this Earth instance.
		getEndSource().set(null);
		endVisible.set(false);
		getEndSource().set(earth);
	}

	/**
	 * Fill endPoint of corotation model with result from corotation computation
	 *
	 * @param end Result from Corotation tool. Compute information of impact of {@link #endSource}
	 */
	public void setUpViewWith(CorotationEnd end)
	{
		// The end source must not be null here; the button shows its long name.
		endBtn.setText("End : " + getEndSource().get().getLongName());

		// Only the end time depends on impact. The longitudes and arrival differences are shown
		// either way.
		if (end.isImpacted())
			endTime.setText(Formatter.getSdf().format(end.getEndTime().getTime()));
		else
			endTime.setText("No impact");

		longEnd.setText(Formatter.toDecimal1D(end.getLongEnd()));
		deltaLong.setText(Formatter.toDecimal1D(end.getLongSep()));
		deltaSpeedMin.setText(Formatter.toDecimal(end.getDvMin()));
		deltaSpeedMax.setText(Formatter.toDecimal(end.getDvMax()));
		deltaSpreadMin.setText(Formatter.toDecimal(end.getDphiMin()));
		deltaSpreadMax.setText(Formatter.toDecimal(end.getDphiMax()));


	}

	/**
	 * Reset all fields of endpoint section
	 */
	public void clearView()
	{
		endBtn.setText("End :");
		endTime.setText("");
		longEnd.setText("");
		deltaLong.setText("");
		deltaSpeedMin.setText("");
		deltaSpeedMax.setText("");
		deltaSpreadMin.setText("");
		deltaSpreadMax.setText("");
	}

	/**
	 * Null until setJMapTool is called.
	 */
	public IToolController.JMapTool getJMapTool()
	{
		return jMapTool;
	}

	/**
	 * Set current jMapTool.
	 * Associated current jMapTool with current parameters edition
	 * @param jMapTool Current jMapTool ({@link IToolController.JMapTool})
	 */
	public void setJMapTool(IToolController.JMapTool jMapTool)
	{
		this.jMapTool = jMapTool;

		// Set up the control according to the tool
		if (jMapTool.equals(IToolController.JMapTool.INSITU))
		{
			setDisableStartMenu(false);
			setEditMode(true);
		}
		else
		{
			setDisableStartMenu(true);
			setEditMode(false);
		}
		// Must follow setEditMode, because it decides the longitude field last and overrides the
		// value set just above. It also resets the start to the Sun on every tool change. jMapTool
		// must not be null, since equals is called on it.
		runStartPoint(sun);
	}

	/**
	 * Set edit mode of all TextFields
	 * @param editMode true if all field are editable
	 */
	public void setEditMode(boolean editMode)
	{
		Style.setEditMode(speed, editMode);
		Style.setEditMode(deltaSpeed, editMode);
		Style.setEditMode(spread, editMode);
		Style.setEditMode(rotPeriod, editMode);
		Style.setEditMode(longStart, editMode);
	}

	/**
	 *  {@link #mapStartMenu} and {@link #mapEndMenu} initialization
	 */
	private void initMenus()
	{
		startBtn.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				// Every click is consumed, so it never reaches the grid. Buttons other than
				// primary and secondary do nothing.
				event.consume();
				if (event.getButton() == MouseButton.PRIMARY)
				{
					mapStartMenu.show(startBtn, event.getScreenX(), event.getScreenY());
					event.consume();
				}
				if (event.getButton() == MouseButton.SECONDARY)
				{
					mapStartMenu.hide();
					event.consume();
				}
			}
		});

		endBtn.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				event.consume();
				if (event.getButton() == MouseButton.PRIMARY)
				{
					mapEndMenu.show(endBtn, event.getScreenX(), event.getScreenY());
					event.consume();
				}
				if (event.getButton() == MouseButton.SECONDARY)
				{
					mapEndMenu.hide();
					event.consume();
				}
			}
		});
	}

	/**
	 * Load all MenuItem in menu
	 */
	public void loadMenu()
	{
		// The menus are cleared before adding, so repeated calls do not duplicate items.
		List<Item> menuItems = new ArrayList<Item>();
		menuItems.add(StartEndItemBuilder.getStartingPlanetItem(mapStartMenu.getMap(), this));
		menuItems.add(StartEndItemBuilder.getStartingProbeItem(mapStartMenu.getMap(), this));
		menuItems.add(StartEndItemBuilder.getStartingCometItem(mapStartMenu.getMap(), this));
		menuItems.add(StartEndItemBuilder.getStartingSunItem(mapStartMenu.getMap(), this));
		mapStartMenu.getItems().clear();
		mapStartMenu.addAll(menuItems);

		List<Item> endMenuItems = new ArrayList<Item>();
		endMenuItems.add(StartEndItemBuilder.getEndingPlanetItem(mapEndMenu.getMap(), this));
		endMenuItems.add(StartEndItemBuilder.getEndingProbeItem(mapEndMenu.getMap(), this));
		endMenuItems.add(StartEndItemBuilder.getEndingCometItem(mapEndMenu.getMap(), this));
		endMenuItems.add(StartEndItemBuilder.getEndingSunItem(mapEndMenu.getMap(), this));
		mapEndMenu.getItems().clear();
		mapEndMenu.addAll(endMenuItems);
	}

	/**
	 * Compute {@link Corotation} with end source
	 * @param corotation Object to compute
	 * @return computation result
	 */
	public CorotationEnd compute(Corotation corotation)
	{
		// Uses whichever end source is current, the default Earth included.
		return ServiceFactory.getToolService().computeCorotation(corotation, getEndSource().get());
	}

	/**
	 * Set up tooltip
	 */
	private void createToolTips()
	{
		/////Start Btn
		startBtn.setTooltip(new Tooltip("Click to change START point"));
		endBtn.setTooltip(new Tooltip("Click to change END point"));
		startTime.setTooltip(new Tooltip("Time at START point"));
		speed.setTooltip(new Tooltip("Radial speed"));
		deltaSpeed.setTooltip(new Tooltip("Error in Radial speed"));
		spread.setTooltip(new Tooltip("Longitudinal spread of spiral footpoint"));
		longStart.setTooltip(new Tooltip("HAE Longitude of START point"));
		rotPeriod.setTooltip(new Tooltip("Solar rotation period"));
		endTime.setTooltip(new Tooltip("Time at END point"));
		deltaSpeedMin.setTooltip(new Tooltip("Earliest arrival due to error in speed"));
		deltaSpeedMax.setTooltip(new Tooltip("Latest arrival due to error in speed"));
		deltaSpreadMin.setTooltip(new Tooltip("Earliest arrival time for spread of spiral footpoint"));
		deltaSpreadMax.setTooltip(new Tooltip("Latest arrival time for spread of spiral footpoint"));
		longEnd.setTooltip(new Tooltip("HAE Longitude of END point"));
		deltaLong.setTooltip(new Tooltip("Longitudinal separation of START and END points"));
	}

	/**
	 * @param disable true if menu disabled
	 */
	public void setDisableStartMenu(boolean disable)
	{
		startBtn.setDisable(disable);
	}

	/**
	 * @return {@link #corotationStartModel}
	 */
	public CorotationStartModel getStartModel()
	{
		return corotationStartModel;
	}

	/**
	 * @param corotationStartModel set {@link #corotationStartModel}
	 */
	public void setStartModel(CorotationStartModel corotationStartModel)
	{
		// Replaces the model for all instances. Fields bound in a constructor stay bound to the
		// previous model's properties.
		CorotationStartEndController.corotationStartModel = corotationStartModel;
	}

	/**
	 * @return {@link #hasChanged}
	 */
	public BooleanProperty getHasChanged()
	{
		return hasChanged;
	}

	/**
	 * @param hasChanged set {@link #hasChanged}
	 */
	public void setHasChanged(BooleanProperty hasChanged)
	{
		// The listeners call getHasChanged() when they fire, so later pulses go to the property
		// set here.
		CorotationStartEndController.hasChanged = hasChanged;
	}

	/**
	 * Set label with long name of space element
	 * @param se space element defining label
	 */
	public void setStartLabel(SpaceElement se)
	{
		startBtn.setText("Start : "+ se.getLongName());
	}

	public ObjectProperty<SpaceElement> getEndSource()
	{
		return endSource;
	}


	public boolean isEndVisible()
	{
		return endVisible.get();
	}

	public BooleanProperty getEndVisible()
	{
		return endVisible;
	}

	public BooleanProperty getHasSpreadChanged()
	{
		return hasSpreadChanged;
	}

	public void setHasSpreadChanged(BooleanProperty hasSpreadChanged)
	{
		// The spread filter and listener registered in the constructor keep the property they were
		// given, so they do not observe this new one.
		CorotationStartEndController.hasSpreadChanged = hasSpreadChanged;

	}
}
