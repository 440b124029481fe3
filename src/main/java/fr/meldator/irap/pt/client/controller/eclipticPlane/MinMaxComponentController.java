/*
 * Controller of an FXML dialog for entering a min and max value. The caller can fill both fields,
 * and isValidated later tells whether the window was closed through OK. OK closes the window and
 * validates only when min is not greater than max. Otherwise an error alert is shown and the
 * dialog stays open. Cancel closes the window with validated set to false.
 */
package fr.meldator.irap.pt.client.controller.eclipticPlane;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class MinMaxComponentController implements Initializable {
    @FXML
    private TextField minField;
    @FXML
    private TextField maxField;
    @FXML
    private Label lblMsg;
    private boolean validated = false;

    public void initialize(URL url, ResourceBundle rb) {
        // don't delete
    }

    public double getMinValue() {
        // Parses the field text on each call, so non-numeric text throws NumberFormatException
        // here and in okMinMaxColor.
        return Double.parseDouble(minField.getText());
    }

    public double getMaxValue() {
        return Double.parseDouble(maxField.getText());
    }

    public void setMinField(double value) {
        minField.setText(String.valueOf(value));
    }

    public void setMaxField(double value) {
        maxField.setText(String.valueOf(value));
    }

    public void okMinMaxColor() {
        // Equal values are accepted, and only a min strictly above max is refused.
        if(getMinValue() > getMaxValue())  {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Data Error");
            alert.setHeaderText("Error min/max value");
            alert.setContentText("The min value must be lower than the max value.");
            alert.showAndWait().ifPresent(type -> {
                if (type == ButtonType.OK) {
                }
            });
        } else {
            validated = true;
            closeWindowMinMaxColor();
        }
    }

    public void cancelMinMaxColor() {
        validated = false;
        closeWindowMinMaxColor();
    }

    private void closeWindowMinMaxColor() {
        // Closing looks up the window holding minField, so the fields must belong to a shown
        // scene.
        Stage stage = (Stage) minField.getScene().getWindow();
        stage.close();
    }

    public boolean isValidated() {
        return validated;
    }

    public String getLblMsg() {
        return lblMsg.getText();
    }

    public void setLblMsg(String msg) {
        this.lblMsg.setText(msg);
    }
}
