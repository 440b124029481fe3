/*
 * Content of an info box, with the same layout and behaviour as the error box except that it has
 * no image setter. The OK button closes the DialogComponent given through setDialog. setMessage
 * returns this for chaining with show.
 */
package fr.meldator.irap.pt.client.controller.dialogbox;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.component.IDialogComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class LogComponent extends AnchorPane implements Initializable, IDialogComponent {

    private DialogComponent dialog;

    @FXML
    private Label       msg;

    @FXML
    private ImageView   imgView;

    @FXML
    private Button      okBtn;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Closing goes through the stored dialog, so setDialog must have run before the first
        // click.
        this.okBtn.setOnMouseClicked(new EventHandler<Event>() {

            @Override
            public void handle(Event event) {
                dialog.close();
            }

        });
    }

    @Override
    public void setDialog(DialogComponent dialogComponent) {
        dialog = dialogComponent;
    }

    public Label getMsg() {
        return msg;
    }

    /**
     * Returns this so DialogBox can write setMessage(str).show() in one expression.
     */
    public LogComponent setMessage(String str) {
        msg.setText(str);
        return this;
    }

    /**
     * Depends on setDialog having been called; otherwise dialog is null.
     */
    public void show() {
        dialog.show();
    }
}
