/*
 * Turns two groups of toggle buttons into view changes on the root controller: one group picks a
 * propagation mode (radial, corotation, SEP or none) and the other picks a J-map tool. Selecting a
 * mode enables or disables the three J-map buttons and asks RootController to switch view, while
 * the J-map group forwards the chosen tool. The two listeners interact: a cleared J-map selection
 * only stays cleared when the previously selected button is disabled, so buttons are disabled
 * before the group is cleared. initialize(RootController) must be called after loading, since it
 * installs both listeners and the tooltips.
 */
package fr.meldator.irap.pt.client.controller.menu;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.tools.IToolController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

public class MenuController extends GridPane implements Initializable, ICustomComponent {

    @FXML
    private GridPane rootBtns;
    @FXML
    private ToggleGroup toolToggleGroup;
    @FXML
    private ToggleGroup jmapToggleGroup;

    @FXML
    private ToggleButton radialBtn;
    @FXML
    private ToggleButton corotationBtn;
    @FXML
    private ToggleButton sepBtn;
    @FXML
    private ToggleButton inSituBtn;
    @FXML
    private ToggleButton fitBtn;
    @FXML
    private ToggleButton clickBtn;

    /**
     * Receives every view and tool change; null until initialize(RootController) runs, and no
     * listener exists before then.
     */
    private RootController rootController;

    public MenuController() {
        CustomComponent.initCustomComponent(this);
    }

    /**
     * Left empty; all wiring happens in initialize(RootController), which needs the root
     * controller reference.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public void initialize(RootController rootController) {
        this.rootController = rootController;
        bindToggleMenu();
        createToolTips();
    }


    private void createToolTips() {
        radialBtn.setTooltip(new Tooltip("In Radial propagation mode, you have three different types of J-map tools"));
        corotationBtn.setTooltip(new Tooltip("In Corotation mode, you have three different types of J-map tools"));
        sepBtn.setTooltip(new Tooltip("In SEP propagation mode, no J-map can be accessed"));
    }

    /**
     * Syncs the J-map buttons to a tool chosen elsewhere; selecting a button fires the J-map
     * listener, which passes the same tool back to RootController.setJMapTool. For null or any
     * other tool, the in-situ button is selected if it is enabled; otherwise the group is cleared,
     * and because all three buttons are always enabled or disabled together, the listener leaves
     * it cleared.
     */
    public void setJMapMenu(IToolController.JMapTool tool) {
        if (tool == IToolController.JMapTool.INSITU)
            jmapToggleGroup.selectToggle(inSituBtn);
        else if (tool == IToolController.JMapTool.CLICK)
            jmapToggleGroup.selectToggle(clickBtn);
        else if (tool == IToolController.JMapTool.FIT)
            jmapToggleGroup.selectToggle(fitBtn);
        else {
            if (inSituBtn.isDisable()) {
                jmapToggleGroup.selectToggle(null);
            } else {
                jmapToggleGroup.selectToggle(inSituBtn);
            }
        }
    }



    /**
     * Starts with all J-map buttons disabled, since no mode is selected yet.
     */
    private void bindToggleMenu() {
        inSituBtn.setDisable(true);
        fitBtn.setDisable(true);
        clickBtn.setDisable(true);

        // Mode listener: the selected button's fx:id decides the view. Radial and corotation
        // enable the J-map tools; SEP, any unknown id or no selection disable them and clear the
        // J-map group.
        toolToggleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if(newValue != null ) {
                    final String id =  ((ToggleButton) newValue).getId();

                    if( id.equals("radialBtn")) {
                        inSituBtn.setDisable(false);
                        fitBtn.setDisable(false);
                        clickBtn.setDisable(false);
                        rootController.showRadial();
                    } else if( id.equals("corotationBtn")) {
                        inSituBtn.setDisable(false);
                        fitBtn.setDisable(false);
                        clickBtn.setDisable(false);
                        rootController.showCorotation();
                    } else if( id.equals("sepBtn")) {
                        // Disabling comes before the clear below; with the old button still
                        // enabled, the J-map listener would reselect it.
                        inSituBtn.setDisable(true);
                        fitBtn.setDisable(true);
                        clickBtn.setDisable(true);
                        jmapToggleGroup.selectToggle(null);
                        rootController.showSEP();
                    } else  {
                        inSituBtn.setDisable(true);
                        fitBtn.setDisable(true);
                        clickBtn.setDisable(true);
                        jmapToggleGroup.selectToggle(null);
                        rootController.showWelcome();
                    }
                }else {
                    inSituBtn.setDisable(true);
                    fitBtn.setDisable(true);
                    clickBtn.setDisable(true);
                    jmapToggleGroup.selectToggle(null);
                    rootController.showWelcome();
                }
            }
        });

        // Tool listener: maps the selected button id to a JMapTool and forwards it; an
        // unrecognised id resets the tool to null and shows the welcome view.
        jmapToggleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if(newValue != null ) {
                    final String id =  ((ToggleButton) newValue).getId();
                    if( id.equals("inSituBtn")) {
                        rootController.setJMapTool(IToolController.JMapTool.INSITU);
                    } else if( id.equals("fitBtn")) {
                        rootController.setJMapTool(IToolController.JMapTool.FIT);
                    } else if( id.equals("clickBtn")) {
                        rootController.setJMapTool(IToolController.JMapTool.CLICK);
                    }else {
                        rootController.setJMapTool(null);
                        rootController.showWelcome();
                    }
                } else {
                    // keep a J-map tool selected while the buttons are enabled
                    final ToggleButton btn = (ToggleButton) oldValue;
                    // For example, clicking the selected tool button again deselects it and it is
                    // reselected here. When the old button is disabled, as after the SEP branch,
                    // the null selection stands.
                    if (!btn.isDisable()) {
                        jmapToggleGroup.selectToggle(oldValue);
                    }
                }
            }
        });

    }

}
