/*
 * Manages a single progress box shared by the whole application. The first call to any method
 * creates the ProgressComponent and its non-modal, undecorated DialogComponent; later calls reuse
 * that same instance. show sets the first line and displays the box, setText2 updates the second
 * line, and hide hides it.
 */
package fr.meldator.irap.pt.client.controller.dialogbox;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;

import javafx.stage.Modality;
import javafx.stage.StageStyle;

public class ProgressDialogBox {

    private static ProgressComponent progressController = null;
    
    public static ProgressComponent getProgressComponent(){

        // Lazy creation: the owner is taken from RootController.stage only at this first call, so
        // changes to the stage afterwards are not picked up.
        if(progressController==null){
            progressController = new ProgressComponent();
            // Modality.NONE leaves the rest of the UI usable while progress is shown, and
            // UNDECORATED removes the title bar.
            new DialogComponent(progressController, RootController.stage,Modality.NONE,StageStyle.UNDECORATED);
        }
        return progressController;
    }

    public static void show(String message){
        getProgressComponent().setMessage(message).show();
    }
    
    public static void hide(){
        // Calling this before any show still creates the component first and then hides it.
        getProgressComponent().hide();
    }
    
   

    /**
     * Updates the second line only; it does not show the box, so it takes effect on screen only
     * while the box is visible.
     */
    public static void setText2(String message){
    	getProgressComponent().setMessage2(message);
    }
    
}
