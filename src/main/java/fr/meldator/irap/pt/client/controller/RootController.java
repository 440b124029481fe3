/*
 * The main window's layout. It wires the injected timestamp, ecliptic-plane and menu components
 * together, and it switches between a welcome panel and one of three tools (radial, corotation,
 * SEP). At most one tool is current at a time, and a null currentTool means the welcome panel is
 * shown. The static stage and rootLayout let any code block input and show a wait cursor around
 * long work.
 */
package fr.meldator.irap.pt.client.controller;

import com.sun.glass.ui.Screen;

import fr.meldator.irap.pt.client.controller.eclipticPlane.EclipticPlaneController;
import fr.meldator.irap.pt.client.controller.menu.MenuController;
import fr.meldator.irap.pt.client.controller.timestamp.TimestampController;
import fr.meldator.irap.pt.client.controller.tools.CorotationController;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.controller.tools.RadialController;
import fr.meldator.irap.pt.client.controller.tools.SepController;
import fr.meldator.irap.pt.client.controller.tools.WelcomeComponent;

import java.util.Date;

import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * Composition principale du projet deployé
 */
public class RootController extends AnchorPane
{
    /**
     * FXML fields are injected by fx:id matching the field name before initialize runs.
     */
    @FXML
    protected TimestampController timestampComponent;
    
    @FXML
    protected EclipticPlaneController eclipticPlaneComponent;
    
    @FXML
    protected MenuController menuComponent;
    
    @FXML
    protected WelcomeComponent welcomeComponent;
    
    @FXML
    protected RadialController radialComponent;
    
    @FXML
    protected CorotationController corotationComponent;
    
    @FXML
    protected SepController sepComponent;
    
    @FXML
    protected ScrollPane scrollPane;
    
    /**
     * Both statics are set by EntryApp before the FXML loads, and the static helpers below rely on
     * them.
     */
    public static Stage stage;
    
    public static RootController rootLayout;
    
    /**
     * This field is null while the welcome panel is showing, and it is then used to tell the two
     * states apart.
     */
    private IToolController currentTool;
    
    /**
     * FXMLLoader calls this after injection. The menu starts disabled and all three tools start
     * hidden, and the ecliptic plane must be linked to the timestamp and menu before showWelcome
     * resets its drawing.
     */
    public void initialize()
    {
        menuComponent.initialize(this);
        menuComponent.setDisable(true);
        radialComponent.setVisible(false);
        corotationComponent.setVisible(false);
        sepComponent.setVisible(false);
        eclipticPlaneComponent.initComponentWith(timestampComponent, menuComponent);

        showWelcome();

        timestampComponent.setSelectedDate(new Date());
        timestampComponent.setResultTime(new Date());
        timestampComponent.updateResultDate();
        
        // When the window is taller than the visible screen, it is shrunk to leave 50 pixels; a
        // preferred height of 900 on a screen with 800 visible pixels becomes 750.
        if(rootLayout.getPrefHeight()>Screen.getMainScreen().getVisibleHeight())
        {
            int newHeight=Screen.getMainScreen().getVisibleHeight()-50;
            rootLayout.setPrefHeight(newHeight);
            scrollPane.setPrefHeight(newHeight);
        }
    }
    
    public void showRadial()
    {
        eclipticPlaneComponent.initDrawingElements(IToolController.Tool.RADIAL);
        // A tool that has no JMap mode yet defaults to INSITU before it is shown, so that showTool
        // can pass a non-null mode to the menu.
        if(radialComponent.getJMapTool().get()==null)
        {
            radialComponent.setJMapTool(IToolController.JMapTool.INSITU);
        }
        showTool(radialComponent);
    }
    
    public void showCorotation()
    {
        eclipticPlaneComponent.initDrawingElements(IToolController.Tool.COROTATION);
        if(corotationComponent.getJMapTool().get()==null)
        {
            corotationComponent.setJMapTool(IToolController.JMapTool.INSITU);
        }
        showTool(corotationComponent);
    }
    
    public void showSEP()
    {
        eclipticPlaneComponent.initDrawingElements(IToolController.Tool.SEP);
        showTool(sepComponent);
    }
    
    /**
     * This does nothing while the welcome panel is showing.
     */
    public void setJMapTool(IToolController.JMapTool jMapT)
    {
        if(this.currentTool!=null)
        {
            this.currentTool.setJMapTool(jMapT);
        }
    }
    
    public IToolController.JMapTool getJMapTool()
    {
        if(this.currentTool!=null)
        {
            return this.currentTool.getJMapTool().get();
        }
        return null;
    }
    
    /**
     * Switching to a tool is skipped entirely until the timestamp component has a start time. The
     * old tool, or the welcome panel, is hidden before the new one becomes current. The menu is
     * then synced to the new tool's JMap mode, and the tool is bound to the shared plane and
     * timestamp.
     */
    private void showTool(IToolController tool)
    {
        if(timestampComponent.getStartTime()==null)
        {
            // Nothing to do : waiting to have a calendar initialized
            return;
        }
        if(currentTool!=null)
        {
           currentTool.setVisible(false);
        }
        else
        {
            welcomeComponent.show(false);
        }
        currentTool=tool;
        menuComponent.setJMapMenu(currentTool.getJMapTool().get());
        currentTool.setVisible(true);
        currentTool.initComponentWith(eclipticPlaneComponent, timestampComponent);
    }
    
    /**
     * Returning to welcome clears the current tool and the plane's drawing elements, and it
     * disables the result scrollbar.
     */
    public void showWelcome()
    {
        if(currentTool!=null)
        {
           currentTool.setVisible(false);
        }
        this.currentTool=null;
        this.welcomeComponent.show(true);
        this.eclipticPlaneComponent.initDrawingElements(null);
        timestampComponent.getResultTScrollBar().setDisable(true);
    }
    
    public static void disableComponents()
    {
        rootLayout.setDisable(true);
    }
    
    public static void enableComponents()
    {
        rootLayout.setDisable(false);
    }
    
    /**
     * waitCursor blocks the whole root layout, and it must be paired with endCursor to restore
     * input and the default cursor.
     */
    public static void waitCursor()
    {
        RootController.disableComponents();
        stage.getScene().setCursor(Cursor.WAIT);
    }
    
    public static void endCursor()
    {
        RootController.enableComponents();
        stage.getScene().setCursor(null);
    }
    
}
