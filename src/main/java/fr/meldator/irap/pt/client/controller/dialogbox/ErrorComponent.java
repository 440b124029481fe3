/*
 * Content of an error box: a message label, an image and an OK button. initialize wires the button
 * to close the surrounding DialogComponent, and setDialog supplies that dialog. setMessage returns
 * this, so callers can chain it with show.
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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ErrorComponent extends AnchorPane implements Initializable, IDialogComponent {

    private DialogComponent dialog;

    @FXML
    private Label       msg;

    @FXML
    private ImageView   imgView;

    @FXML
    private Button      okBtn;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The handler reads dialog when it runs, not when it is registered, so setDialog may come
        // after initialize as long as it comes before the button is clicked.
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

    /**
     * Lets a caller replace the icon shown in the box; the other two box kinds have no such
     * setter.
     */
    public void setImage(Image img) {
        imgView.setImage(img);
    }

    public Label getMsg() {
        return msg;
    }

    /**
     * Needs the FXML-injected msg label to be present; with no injection the label is null and
     * this throws.
     */
    public ErrorComponent setMessage(String str) {
        msg.setText(str);
        return this;
    }

    /**
     * Fails with a NullPointerException if setDialog was never called.
     */
    public void show() {
        dialog.show();
    }
}
