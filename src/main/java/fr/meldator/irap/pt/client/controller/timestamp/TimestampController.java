package fr.meldator.irap.pt.client.controller.timestamp;

import eu.schudt.javafx.controls.calendar.DatePicker;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.Style;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;

import java.net.URL;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * JavaFx controller for a TimestampController FXML Document.
 */
public class TimestampController extends GridPane implements Initializable, ICustomComponent {

    @FXML
    private TimestampController rootTimestamp;

    @FXML
    private TextField resultTField;

    @FXML
    private ScrollBar resultTScrollBar;

    @FXML
    protected final DatePicker datePicker = new DatePicker("startTime");

    private TextField startTimeField;

    private ObjectProperty<Date> resultDate;

    public TimestampController() {
        startTimeField = new TextField();
        resultDate = new SimpleObjectProperty<>();

        // startTimeField and resultDate are created before this call, and datePicker by its field
        // initializer. The listener registered in initialize writes to all three.
        CustomComponent.initCustomComponent(this);

        // Starting at the current date fills both text fields once the invalidation listener is
        // registered.
        datePicker.selectedDateProperty().set(new Date());
    }

    /** {@inheritDoc} */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        setUpDatePicker();
        rootTimestamp.autosize();

        // The bar starts disabled. While it stays disabled, every picker change also updates
        // resultDate (see bindPropertyDatePicker).
        this.resultTScrollBar.setDisable(true);
    }

    public Date getSelectedDate() {
        return datePicker.selectedDateProperty().get();
    }

    public void setSelectedDate(Date date) {
        datePicker.selectedDateProperty().set(date);
        // Setting the property alone does not redraw the picker, so refresh() follows it.
        datePicker.refresh();
    }

    /** Bind, style and place the DatePicker. */
    protected void setUpDatePicker() {
        bindPropertyDatePicker();
        resizeDatePicker();
    }

	public ObjectProperty<Date> selectedDateProperty() {
		return datePicker.selectedDateProperty();
	}
    /** Add a listener for the selectedDateProperty */
    protected void bindPropertyDatePicker() {

        // An InvalidationListener fires again only after the property has been read. The
        // getSelectedDate() calls below make that read, so each later set() triggers this listener
        // again.
        datePicker.selectedDateProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                setStartTime(getSelectedDate());
                setResultTime(getSelectedDate());

                // resultDate follows the picker only while the scroll bar is disabled. Once it is
                // enabled, callers must call updateResultDate themselves.
                if(resultTScrollBar.isDisable())
                    updateResultDate();
            }
        });
    }

    /**
     * Set value, min and max of the timeline slider.
     * 
     * @param min
     *            Minimum value.
     * @param max
     *            Maximum value.
     */
    public void initTimeScrollBar(double min, double max) {
        // The value is reset to 0 whatever the new range is, before min and max change.
        this.resultTScrollBar.setValue(0d);
        this.resultTScrollBar.setMin(min);
        this.resultTScrollBar.setMax(max);
    }

    /**
     * Check if the given parameter is not null.
     * 
     * @param date
     *            Tested object.
     * @return Boolean indicating if the given parameter is valid.
     */
    public static boolean isValidateDate(Date date) {

        // Null is the only rejected value. Any non-null date counts as valid.
        if (date == null) {
            return false;
        } else {
            return true;
        }
    }

    /** Disable the DatePicker of this component. */
    public void disableDatesPickers() {
        this.datePicker.setDisable(true);
    }

    /** Enable the DatePicker into this component. */
    public void enableDatesPickers() {
        this.datePicker.setDisable(false);
    }

    /**
     * Set the style of the datePicker and add it to the root grid.
     */
    protected void resizeDatePicker() {
        setStyleDatePicker(this.datePicker);
        // The picker goes in column 0, row 1 of the root grid.
        this.rootTimestamp.add(this.datePicker, 0, 1);
    }

    /**
     * Set the style of a given Date picker.
     * 
     * @param picker
     *            Date picker to set
     */
    private void setStyleDatePicker(DatePicker picker) {

        picker.getStyleClass().add("lion-default_datePicker");
        picker.setPadding(new Insets(5));
        picker.setAlignment(Pos.CENTER);
        picker.getTextField().setMaxWidth(350);
        picker.getTextField().setPrefWidth(350);
    }

    /** Method that allow to hide the Component Timestamp. */
    public void hideComponent() {
        this.rootTimestamp.setVisible(false);
    }

    /**
     * @return StringProperty corresponding to the property of the start Time
     *         field.
     */
    public StringProperty getStartTimeProperty() {
        return this.startTimeField.textProperty();
    }

    /** Defines the StartTime value to the given Date value. */
    public void setStartTime(Date date) {
        if (isValidateDate(date)) {
            this.startTimeField.setText(Formatter.getSdf().format(date));
        } else {
            // A null date empties the field. A later getStartTime then fails to parse it and shows
            // an error.
            this.startTimeField.setText("");
        }
    }

    /**
     * Return start Time value.
     * 
     * @return Calendar object corresponding to startTimeField value.
     */
    public Calendar getStartTime() {
        Calendar cal = Calendar.getInstance();

        // If parsing fails, for example on empty text, an error dialog is shown. The calendar then
        // keeps the current time instead of throwing.
        try {
            cal.setTime(Formatter.getSdf().parse(this.startTimeField.getText()));

        } catch (ParseException e) {
            DialogBox.error(" Error while parsing time in Time stamp component.");
        }

        // Milliseconds are zeroed on both paths, including the current-time fallback.
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Return the start date.
     * 
     * @return Date from start Calendar.
     */
    public Date getStartDate() {
        return this.getStartTime().getTime();
    }

    /**
     * @return StringProperty corresponding to the property of the result Time
     *         field.
     */
    public StringProperty getResultTimeProperty() {
        return this.resultTField.textProperty();
    }

    /** Defines the ResultTime value to the given Date value. */
    public void setResultTime(Date date) {
        if (isValidateDate(date)) {
            this.resultTField.setText(Formatter.getSdf().format(date));
            // The warning style is cleared only when a valid date is written. A null date leaves
            // it as it was.
            Style.setWarning(resultTField, false);
        } else {
            // Empty text makes a later getResultTime fall back to the current time after an error
            // dialog.
            this.resultTField.setText("");
        }
    }

    /**
     * Return resultTime value.
     * 
     * @return Calendar object corresponding to resultTField value.
     */
    public Calendar getResultTime() {
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(Formatter.getSdf().parse(this.resultTField.getText()));

        } catch (ParseException e) {
        	DialogBox.error(" Error while parsing time in Time stamp component.");
        }
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Return the result date.
     * 
     * @return Date from result Calendar.
     */
    public Date getResultDate() {
        return this.getResultTime().getTime();
    }

    public ScrollBar getResultTScrollBar() {
        return resultTScrollBar;
    }

    public void setResultTScrollBar(ScrollBar resultTScrollBar) {
        this.resultTScrollBar = resultTScrollBar;
    }

    public void updateResultDate() {
        // The value comes from parsing resultTField's text, so it has zero milliseconds. It
        // becomes the current time if that text cannot be parsed.
        resultDate.set(getResultDate());
    }

    public ObjectProperty<Date> getResultDateProperty() {
        return resultDate;
    }
}
