/*
 * Binds the SEP start and end inputs of a JavaFX grid to a SepStartModel, lets the user pick start
 * and end bodies from pop-up menus, and shows a computed SepEnd in the end fields. The model, the
 * end source, the end visibility flag and both change flags are static, so all instances of this
 * controller share them, and each constructor binds its own controls to that shared model. Key
 * filters on the editable fields set hasFieldChanged. When that flag drops to false, or when a
 * particle is chosen, hasChanged gets a brief true-then-false pulse for outside listeners.
 * setJMapTool decides whether start parameters can be edited, and compute sends the current end
 * source to the tool service.
 */
package fr.meldator.irap.pt.client.controller.tools.sep;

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
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.tool.sep.Sep.Particle;
import fr.meldator.irap.tool.sep.SepEnd;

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
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

/**
 * Controller to edit start and end position of SEP tool.
 */
public class SepStartEndController extends GridPane implements ICustomComponent, IStartEndController {

    /**
     * Static, so a model replaced through setStartModel is seen by all instances; the text
     * bindings made in a constructor stay on whichever model object existed when it ran.
     */
    private static SepStartModel sepStartModel = new SepStartModel();
    /**
     * Body at the end of the spiral; resetEndSource restores Earth, and compute and setUpViewWith
     * read it and need it non-null.
     */
    private static ObjectProperty<SpaceElement> endSource = new SimpleObjectProperty<>();
    /**
     * Set true once runEndPoint accepts an end body and false again by resetEndSource; only while
     * it is true does runStartPoint compare the new start with the end source.
     */
    private static BooleanProperty endVisible = new SimpleBooleanProperty();
    /**
     * Default end body restored by resetEndSource.
     */
    private Planet earth = new Planet("EARTH");
    private IToolController.JMapTool jMapTool;

    /**
     * Pulsed true then false, so each event yields a change notification even when events repeat.
     */
    private static BooleanProperty hasChanged = new SimpleBooleanProperty();
    /**
     * Shared by the key filters of all the editable fields; the constructor's listener reacts when
     * it returns to false.
     */
    private static BooleanProperty hasFieldChanged = new SimpleBooleanProperty();

    @FXML
    protected SepStartEndController sepStartEndController;
    @FXML
    private Button startBtn;
    @FXML
    private TextField startTime, speed, deltaSpeed, startLength, rotPeriod, spread;
    @FXML
    private ChoiceBox<Particle> particle;
    @FXML
    private TextField particleEnergy, longStart;
    @FXML
    private Button endBtn;
    @FXML
    private TextField endTime, endLength, deltaLengthMin,deltaLengthMax, deltaTimeMinL,
            deltaTimeMaxL, longEnd, deltaLong;
    @FXML
    private Label  labelError, labelPlus, labelMin, labelErrorAu;

    /**
     * Pop-up menus filled by loadMenu and opened from the start and end buttons in initMenus.
     */
    final MapMenu mapStartMenu = new MapMenu();
    final MapMenu mapEndMenu = new MapMenu();

    /**
     * Default start body used by the constructor and by setJMapTool.
     */
    Sun sun = new Sun();

    public SepStartEndController() {
        // Loads the component so the FXML fields are injected; every later step in the constructor
        // uses them.
        CustomComponent.initCustomComponent(this);

        createToolTips();
        // Runs while jMapTool is still null, so longStart becomes editable here because the start
        // is the Sun. If another instance already made the end visible, the shared end source is
        // compared with the Sun as well.
        runStartPoint(sun);

        endSource.set(earth);
        // bindBidirectional first copies the control's current value into the model property, then
        // keeps the two in step.
        sepStartModel.getStartTime().bindBidirectional(startTime.textProperty());

        sepStartModel.getSpeed().bindBidirectional(speed.textProperty());
        sepStartModel.getDeltaSpeed().bindBidirectional(deltaSpeed.textProperty());
        sepStartModel.getStartLength().bindBidirectional(startLength.textProperty());
        sepStartModel.getRotPeriod().bindBidirectional(rotPeriod.textProperty());
        sepStartModel.getSpread().bindBidirectional(spread.textProperty());
        sepStartModel.getParticle().bindBidirectional(particle.valueProperty());
        sepStartModel.getParticleEnergy().bindBidirectional(particleEnergy.textProperty());
        sepStartModel.getLongStart().bindBidirectional(longStart.textProperty());

        //Add listeners to check field changes
        speed.addEventFilter(KeyEvent.ANY,
                new FilterKeyEvent(speed, 500, 100, 9999, Formatter.getFormatter(), hasFieldChanged, speed.focusedProperty()));
        deltaSpeed.addEventFilter(KeyEvent.ANY,
                new FilterKeyEvent(deltaSpeed, 0, 0, 99, Formatter.getFormatter(), hasFieldChanged, deltaSpeed.focusedProperty()));
        spread.addEventFilter(KeyEvent.ANY,
                new FilterKeyEvent(spread, 22.5, 0, 179, Formatter.getFormatter(), hasFieldChanged, spread.focusedProperty()));
        rotPeriod.addEventFilter(KeyEvent.ANY,
                new FilterKeyEvent(rotPeriod, 25.38, 20, 50, Formatter.getFormatter(), hasFieldChanged, rotPeriod.focusedProperty()));
        particleEnergy.addEventFilter(KeyEvent.ANY,
                new FilterKeyEvent(particleEnergy, 30, 0, 999, Formatter.getFormatter4D(), hasFieldChanged, particleEnergy.focusedProperty()));
        longStart.addEventFilter(KeyEvent.ANY,
                new FilterKeyEvent(longStart, 0, 359, Formatter.getFormatter(), hasFieldChanged, longStart.focusedProperty()));

        // When hasFieldChanged falls back to false, hasChanged is set true and at once false, so
        // listeners on hasChanged see a rising edge for each edit and the flag is left ready for
        // the next one.
        hasFieldChanged.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    getHasChanged().set(true);
                    getHasChanged().set(false);
                }
            }
        });

        // Replaces any items from FXML with every Particle constant in declaration order.
        particle.getItems().clear();
        for (Particle particle : Particle.values()) {
            this.particle.getItems().add(particle);
        }
        // Set before the listener below is added, so this first choice does not pulse hasChanged;
        // the bidirectional binding still pushes it into the shared model.
        this.particle.setValue(Particle.proton);
        sepStartModel.getParticle().addListener(new ChangeListener<Particle>() {
            @Override
            public void changed(ObservableValue<? extends Particle> observable, Particle oldValue, Particle newValue) {

                // A null selection, as when the items are cleared, does not count as a change.
                if (newValue != null) {
                    getHasChanged().set(true);
                    getHasChanged().set(false);
                }
            }
        });

        initMenus();

        // The error labels, the speed error and the spiral-length and arrival-time spread fields
        // start hidden.
        labelError.setVisible(false);
        labelPlus.setVisible(false);
        labelMin.setVisible(false);
        labelErrorAu.setVisible(false);
        deltaSpeed.setVisible(false);
        deltaTimeMinL.setVisible(false);
        deltaTimeMaxL.setVisible(false);
        deltaLengthMin.setVisible(false);
        deltaLengthMax.setVisible(false);
    }


    /**
     * Change the start source for SEP tool calculation
     */
    @Override
    public void runStartPoint(SpaceElement spaceElement) {

        // When the end panel is showing and the new start has the same name as the end body, the
        // end is reset to Earth. With the panel hidden, endSource is not read at all.
        if (this.endVisible.get() && spaceElement.getName().equals(this.endSource.get().getName())) {
            resetEndSource();
        }

        sepStartModel.setStartSource(spaceElement);

        startBtn.setText("Start : " + spaceElement.getLongName());

        // longStart is editable only when the tool is INSITU or not yet set and the start's class
        // is exactly Sun; an INSITU tool with a planet start, or any other tool with the Sun,
        // leaves it read-only.
        Style.setEditMode(longStart, jMapTool == null || jMapTool.equals(IToolController.JMapTool.INSITU) ? spaceElement.getClass().equals(Sun.class) : false);
    }

    @Override
    public void runEndPoint(SpaceElement spaceElement) {

        // An end body with the same name as the current start is ignored, leaving the end source
        // and visibility unchanged.
        if (!spaceElement.getName().equals(sepStartModel.getStartSource().get().getName())) {
            if (!endVisible.get()) {
                //Hack to force update (force -> change)
                endSource.set(null);
            }
            // Visibility is set before the new end source, so listeners on endSource already see
            // the panel as visible.
            endVisible.set(true);
            endSource.set(spaceElement);
        }
    }


    /**
     * Setting null before Earth forces a change notification even when the end source is already
     * Earth; listeners see null briefly, then Earth with visibility already false.
     */
    public void resetEndSource() {
        endSource.set(null);
        endVisible.set(false);
        endSource.set(earth);
    }

    /**
     * Needs a non-null end source for the button label. The end time is formatted with the shared
     * date format only when sepEnd reports an impact, otherwise the field reads No impact.
     * Longitudes use one decimal and the other values the default decimal format.
     */
    public void setUpViewWith(SepEnd sepEnd) {
        endBtn.setText("End : " + endSource.get().getLongName());

        if (sepEnd.isImpacted()) {
            this.endTime.setText(Formatter.getSdf().format(sepEnd.getEndTime().getTime()));
        } else {
            this.endTime.setText("No impact");
        }

        this.longEnd.setText(Formatter.toDecimal1D(sepEnd.getLongEnd()));
        this.deltaLong.setText(Formatter.toDecimal1D(sepEnd.getLongSep()));

        this.endLength.setText(Formatter.toDecimal(sepEnd.getLength()));
        this.deltaTimeMinL.setText(Formatter.toDecimal(sepEnd.getDtMinL()));
        this.deltaTimeMaxL.setText(Formatter.toDecimal(sepEnd.getDtMaxL()));
        this.deltaLengthMin.setText(Formatter.toDecimal(sepEnd.getDlMin()));
        this.deltaLengthMax.setText(Formatter.toDecimal(sepEnd.getDlMax()));
    }

    /**
     * Blanks the end label and every end field without touching endSource or endVisible.
     */
    public void clearView() {
        endBtn.setText("End :");
        this.endTime.setText("");
        this.longEnd.setText("");
        this.deltaLong.setText("");
        this.endLength.setText("");
        this.deltaTimeMinL.setText("");
        this.deltaTimeMaxL.setText("");
        this.deltaLengthMin.setText("");
        this.deltaLengthMax.setText("");
    }

    public IToolController.JMapTool getJMapTool() {
        return jMapTool;
    }

    /**
     * A null tool throws from equals. INSITU enables the start menu and all start fields, and any
     * other tool disables them. The closing runStartPoint(sun) then resets the start to the Sun
     * and sets longStart again, leaving it editable only for INSITU.
     */
    public void setJMapTool(IToolController.JMapTool jMapTool) {
        this.jMapTool = jMapTool;
        if (jMapTool.equals(IToolController.JMapTool.INSITU)) {
            setDisableStartMenu(false);
            setEditMode(true);
        }
        else {
            setDisableStartMenu(true);
            setEditMode(false);
        }

        runStartPoint(sun);
    }

    /**
     * The longStart mode set here is overridden by the next runStartPoint, which applies its own
     * rule.
     */
    public void setEditMode(boolean editMode) {
        Style.setEditMode(speed, editMode);
        Style.setEditMode(deltaSpeed, editMode);
        Style.setEditMode(spread, editMode);
        Style.setEditMode(rotPeriod, editMode);
        Style.setEditMode(particleEnergy, editMode);
        Style.setEditMode(longStart, editMode);
        particle.setDisable(!editMode);
    }

    private void initMenus() {
        // The event is consumed first in every case; a primary click opens the menu at the
        // pointer's screen position and a secondary click closes it.
        startBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
                if (mouseEvent.getButton() == MouseButton.PRIMARY) {
                    mapStartMenu.show(startBtn, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                    mouseEvent.consume();
                }
                if (mouseEvent.getButton() == MouseButton.SECONDARY) {
                    mapStartMenu.hide();
                    mouseEvent.consume();
                }
            }
        });

        // Same handling as the start button, applied to the end menu.
        endBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();

                if(mouseEvent.getButton() == MouseButton.PRIMARY) {
                    mapEndMenu.show(endBtn, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                    mouseEvent.consume();
                }

                if(mouseEvent.getButton() == MouseButton.SECONDARY) {
                    mapEndMenu.hide();
                    mouseEvent.consume();
                }
            }
        });
    }

    /**
     * Rebuilds both menus with planet, probe, comet and Sun items in that order, each built from
     * the menu's map and this controller; clearing first keeps repeated calls from duplicating
     * entries.
     */
    public void loadMenu() {
        List list = new ArrayList<>();

        list.add(StartEndItemBuilder.getStartingPlanetItem(mapStartMenu.getMap(), this));
        list.add(StartEndItemBuilder.getStartingProbeItem(mapStartMenu.getMap(), this));
        list.add(StartEndItemBuilder.getStartingCometItem(mapStartMenu.getMap(), this));
        list.add(StartEndItemBuilder.getStartingSunItem(mapStartMenu.getMap(), this));

        mapStartMenu.getItems().clear();
        mapStartMenu.addAll(list);

        list = new ArrayList<>();
        list.add(StartEndItemBuilder.getEndingPlanetItem(mapEndMenu.getMap(), this));
        list.add(StartEndItemBuilder.getEndingProbeItem(mapEndMenu.getMap(), this));
        list.add(StartEndItemBuilder.getEndingCometItem(mapEndMenu.getMap(), this));
        list.add(StartEndItemBuilder.getEndingSunItem(mapEndMenu.getMap(), this));

        mapEndMenu.getItems().clear();
        mapEndMenu.addAll(list);
    }

    /**
     * Reads the shared end source at call time; the start parameters come only from the given Sep.
     */
    public SepEnd compute(Sep sep) {
        return ServiceFactory.getToolService().computeSep(sep,endSource.get());
    }

    private void createToolTips() {
        startBtn.setTooltip(new Tooltip("Click to change START point"));
        endBtn.setTooltip(new Tooltip("Click to change END point"));
        startTime.setTooltip(new Tooltip("Time at START point"));
        speed.setTooltip(new Tooltip("Radial speed"));
        deltaSpeed.setTooltip(new Tooltip("Error in Radial speed"));
        spread.setTooltip(new Tooltip("Longitudinal spread of spiral footpoint"));
        longStart.setTooltip(new Tooltip("HAE Longitude of START point"));
        startLength.setTooltip(new Tooltip("Length of spiral from Sun to START point"));
        rotPeriod.setTooltip(new Tooltip("Solar rotation period"));
        particleEnergy.setTooltip(new Tooltip("Particle energy (MeV)"));
        endTime.setTooltip(new Tooltip("Time at END point"));
        endLength.setTooltip(new Tooltip("Length of spiral from START to END points"));
        deltaLengthMin.setTooltip(new Tooltip("Length of spiral for speed minus speed error"));
        deltaLengthMax.setTooltip(new Tooltip("Length of spiral for speed plus speed error"));
        deltaTimeMinL.setTooltip(new Tooltip("Earliest arrival time for speed error"));
        deltaTimeMaxL.setTooltip(new Tooltip("Latest arrival time for speed error"));
        longEnd.setTooltip(new Tooltip("HAE Longitude of END point"));
        deltaLong.setTooltip(new Tooltip("Longitudinal separation of START and END points"));

    }

    public void setDisableStartMenu(boolean disable) {
        startBtn.setDisable(disable);
    }

    public SepStartModel getStartModel() {
        return sepStartModel;
    }

    /**
     * Replaces the shared model for every instance; controls bound in earlier constructors stay
     * bound to the old model.
     */
    public void setStartModel(SepStartModel sepStartModel) {
        SepStartEndController.sepStartModel = sepStartModel;
    }

    public BooleanProperty getHasChanged() {
        return hasChanged;
    }

    /**
     * The constructor's listeners fetch hasChanged through getHasChanged at each event, so a
     * replacement set here is the one they pulse.
     */
    public void setHasChanged(BooleanProperty hasChanged) {
        SepStartEndController.hasChanged = hasChanged;
    }

    /**
     * Changes only the button text, not the model's start source.
     */
    public void setStartLabel(SpaceElement spaceElement) {
        startBtn.setText("Start : "+spaceElement.getLongName());
    }

    public ObjectProperty<SpaceElement> getEndSource() {
        return endSource;
    }

    public boolean isEndVisible(){
        return endVisible.get();
    }

    public BooleanProperty getEndVisible() {
        return endVisible;
    }

    public static BooleanProperty getHasFieldChanged() {
        return hasFieldChanged;
    }

    /**
     * Key filters and the listener created in constructors keep the flag object they received, so
     * they do not follow a replacement made here.
     */
    public static void setHasFieldChanged(BooleanProperty hasFieldChanged) {
        SepStartEndController.hasFieldChanged = hasFieldChanged;
    }
}
