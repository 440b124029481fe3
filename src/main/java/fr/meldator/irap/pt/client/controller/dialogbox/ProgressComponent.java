/*
 * Content of a progress box with two text lines and no buttons. It has no means of closing itself,
 * so the caller controls its lifetime through show and hide. Both setters return this for
 * chaining.
 */
package fr.meldator.irap.pt.client.controller.dialogbox;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.component.IDialogComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class ProgressComponent extends AnchorPane implements Initializable, IDialogComponent{

	
	private DialogComponent dialog;

	
	@FXML
    private Label       msg1;
	
	@FXML
    private Label       msg2;
	

    /**
     * Empty because there is no button or handler to wire; the labels are only written through the
     * setters.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }
    
    @Override
    public void setDialog(DialogComponent dialogComponent) {
        dialog = dialogComponent;
    }
    
    public Label getMsg1() {
        return msg1;
    }
    
    /**
     * Returns the second label, msg2; the first is reached through getMsg1.
     */
    public Label getMsg() {
        return msg2;
    }
    
    public ProgressComponent setMessage(String str) {
    	msg1.setText(str);
        return this;
    }

    public ProgressComponent setMessage2(String str) {
        msg2.setText(str);
        return this;
    }
    
    public void show() {
        dialog.show();
    }
    
    /**
     * Calls hide on the dialog rather than close, unlike the OK buttons of the other boxes, so the
     * same component can be shown again later.
     */
    public void hide() {
        dialog.hide();
    }
}
