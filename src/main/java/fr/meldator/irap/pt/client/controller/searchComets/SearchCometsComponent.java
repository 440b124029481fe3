/*
 * Backs the comet-search dialog: it collects a time window, a search distance with its unit and a
 * center body, and exposes them through getters. initialize builds the unit choice, the two date
 * pickers and the center menu; initComponentWith then fills in the dates for a given start and
 * shows the dialog. Picking an entry in the center menu calls back runChoose, which records the
 * body and enables OK. The dialog reference must be set through setDialog before initComponentWith
 * or close is called.
 */
package fr.meldator.irap.pt.client.controller.searchComets;

import eu.schudt.javafx.controls.calendar.DatePicker;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.component.IDialogComponent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.utils.CoordConverter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

public class SearchCometsComponent extends AnchorPane implements Initializable, IDialogComponent, ISearchComets {

    private DialogComponent dialog;

    @FXML
    protected GridPane startTimeGridPane;
    @FXML
    protected GridPane endTimeGridPane;
    @FXML
    private TextField distance;
    @FXML
    private MenuButton centerMenuBtn;

    @FXML
    private TextField center;
    @FXML
    private ChoiceBox<String> unitDist;
    @FXML
    public Button okBtn;

    /**
     * Created in code rather than injected; initialize places them into the two grid panes.
     */
    protected final DatePicker datePicker = new DatePicker("startTime");
    protected final DatePicker datePickerEnd = new DatePicker("endTime");

    private MapMenu centerMenu;

    private Date startDate;

    /**
     * Center body used until a menu choice replaces it; its name seeds the center field each time
     * the dialog is shown.
     */
    private SpaceElement startSource = new Sun();
    /**
     * Default window length of ten days in milliseconds: 10*24*60*60*1000 = 864,000,000, which
     * still fits in int arithmetic before widening to long.
     */
    private long searchTime = 10* 24 * 60 * 60 * 1000;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        unitDist.getItems().clear();
        unitDist.getItems().add("km");
        unitDist.getItems().add("AU");
        // Index 1 makes AU the initial unit, so the distance field is read as AU until the user
        // switches.
        unitDist.setValue(unitDist.getItems().get(1));


        datePicker.selectedDateProperty().set(new Date());
        setStyleDate(datePicker);
        startTimeGridPane.add(datePicker, 0, 0);
        datePickerEnd.selectedDateProperty().set(new Date());
        setStyleDate(datePickerEnd);
        endTimeGridPane.add(datePickerEnd, 0, 0);


        centerMenu = new MapMenu();
        final List<Item> itemList = new ArrayList<>();
        // Both builders register their selection actions in the menu's own map, with this
        // component as the runChoose target.
        final Item sunItem = SearchCometsItemBuilder.getSunItem(centerMenu.getMap(), this);
        itemList.add(sunItem);
        final Item planetItem = SearchCometsItemBuilder.getPlanetItem(centerMenu.getMap(), this);
        itemList.add(planetItem);
        centerMenu.addAll(itemList);

        centerMenuBtn.getItems().clear();
        // Primary click opens the center menu at the pointer; secondary click hides it.
        centerMenuBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(final MouseEvent event) {
                event.consume();
                if (event.getButton() == MouseButton.PRIMARY) {
                    centerMenu.show(centerMenuBtn, event.getScreenX(), event.getScreenY());
                    event.consume();
                }
                if (event.getButton() == MouseButton.SECONDARY) {
                    centerMenu.hide();
                    event.consume();
                }
            }
        });
        center.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                event.consume();
                if (event.getButton() == MouseButton.PRIMARY) {
                    // Anchored to the menu button rather than the text field, so clicking either
                    // control opens the same menu in the same place.
                    centerMenu.show(centerMenuBtn, event.getScreenX(), event.getScreenY());
                    event.consume();
                }
                if (event.getButton() == MouseButton.SECONDARY) {
                    centerMenu.hide();
                    event.consume();
                }
            }
        });

        // Rewrites the entered distance in the new unit, AU with four decimals and km with none.
        // It treats the current text as being in the other unit, which holds because the choice
        // box has exactly two entries.
        unitDist.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(newValue.equals("AU")) {
                    distance.setText(Formatter.toDecimal4D(CoordConverter.toAU(Formatter.toDouble(distance.getText()))));
                } else {
                    distance.setText(Formatter.toDecimal0D(CoordConverter.toKm(Formatter.toDouble(distance.getText()))));
                }
            }
        });


    }

    /**
     * Entry point from SearchCometsDialogBox.show: the given date starts the window, and the end
     * is that date plus searchTime.
     */
    public void initComponentWith(Date startDate) {

        this.startDate = startDate;
        center.setText(startSource.getName());


        initComponent();
        dialog.show();

    }

    private void initComponent() {

        // Clearing first makes each set below a change from null, so the pickers receive it even
        // when the same date is shown again.
        datePicker.selectedDateProperty().set(null);
        datePickerEnd.selectedDateProperty().set(null);

        datePicker.selectedDateProperty().set(startDate);
        // Example: a start at t ms gives an end at t + 864,000,000 ms, ten days later.
        datePickerEnd.selectedDateProperty().set(new Date(startDate.getTime() + searchTime ));
    }

    @Override
    public void setDialog(DialogComponent dialog) {
        this.dialog = dialog;
    }

    public DialogComponent getDialog() {
        return dialog;
    }

    public void close() {
        this.dialog.close();
    }


    @Override
    public void runChoose(SpaceElement startSource) {
        this.startSource = startSource;
        this.center.setText(startSource.getName());
        okBtn.setDisable(false);
    }

    /**
     * Always returns kilometres, truncated toward zero: in AU mode the text is first converted
     * with CoordConverter.toKm, and in km mode "1234.9" gives 1234. Non-numeric text makes
     * Double.valueOf throw NumberFormatException, which checkValues catches.
     */
    public long getDistance() {
        if(unitDist.getValue().equals("AU")) {
            return (long) CoordConverter.toKm(Double.valueOf( distance.getText()));
        }
        return Double.valueOf(distance.getText()).longValue();
    }

    public String getCenter() {
        return this.center.getText();
    }

    public SpaceElement getStartSource() {
        return startSource;
    }

    public Date getStartDate() {
        return datePicker.selectedDateProperty().get();
    }
    public Date getEndDate() {
        return datePickerEnd.selectedDateProperty().get();
    }

    /**
     * Validates only the distance, by calling getDistance and catching any exception; the user
     * sees a warning with its message and false is returned.
     */
    public boolean checkValues() {

        try {
            getDistance();
        } catch (Exception e) {
            DialogBox.warn("invalid values : " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Fixes each picker's text field at 350 by 20 pixels.
     */
    private static void setStyleDate(final DatePicker date) {
        date.getTextField().setMaxWidth(350);
        date.getTextField().setPrefWidth(350);
        date.getTextField().setMaxHeight(20);
        date.getTextField().setPrefHeight(20);
        date.autosize();
    }


}
