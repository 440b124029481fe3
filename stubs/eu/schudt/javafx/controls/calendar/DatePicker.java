/*
 * Stand-in: small replacement for the outside calendar control of the same name, which no package
 * registry serves. Written from its callers in this project; it offers only the members they use.
 */
package eu.schudt.javafx.controls.calendar;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * Date and time input: a text field holding "yyyy-MM-dd'T'HH:mm:ss" (default time zone) and a
 * calendar button. Typing a date and time and pressing Enter, or leaving the field, sets the
 * selected date; picking a day in the calendar keeps the time of day already selected.
 */
public class DatePicker extends HBox
{
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The selected date, to the second as the text field shows it. Setting the instant it already
     * holds keeps the held date and tells no listener.
     */
    private final ObjectProperty<Date> selectedDate = new SimpleObjectProperty<>()
    {
        @Override
        public void set(Date date)
        {
            final Date second = date == null ? null : new Date(date.getTime() / 1000 * 1000);
            if(second != null && second.equals(get()))
            {
                return;
            }
            super.set(second);
        }
    };

    private final TextField textField = new TextField();

    private final javafx.scene.control.DatePicker calendar = new javafx.scene.control.DatePicker();

    /** True while the picker writes its own controls, so their listeners do not write back. */
    private boolean updating;

    public DatePicker(String name)
    {
        setId(name);
        setSpacing(2);
        setAlignment(Pos.CENTER_LEFT);
        textField.setPromptText(PATTERN.replace("'", ""));
        textField.setOnAction(event -> checkAndUpdateDate(false));
        textField.focusedProperty().addListener((observable, oldValue, focused) ->
        {
            if(!focused)
            {
                checkAndUpdateDate(false);
            }
        });

        // Only the calendar button of the JavaFX picker shows; the day chosen there is handed on.
        calendar.setEditable(false);
        calendar.getEditor().setVisible(false);
        calendar.setMinWidth(30);
        calendar.setPrefWidth(30);
        calendar.setMaxWidth(30);
        calendar.valueProperty().addListener((observable, oldValue, day) ->
        {
            if(!updating && day != null)
            {
                selectDay(day);
            }
        });

        selectedDate.addListener((observable, oldValue, newValue) -> refresh());
        getChildren().addAll(textField, calendar);
    }

    public ObjectProperty<Date> selectedDateProperty()
    {
        return selectedDate;
    }

    public TextField getTextField()
    {
        return textField;
    }

    /**
     * Shows the selected date in the text field and the calendar.
     */
    public void refresh()
    {
        final Date date = selectedDate.get();
        updating = true;
        textField.setText(date == null ? "" : format().format(date));
        calendar.setValue(date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        updating = false;
        textField.getStyleClass().remove("validation-error");
    }

    /**
     * Reads the typed text into the selected date. Text that is not a date and time of the
     * pattern leaves the selected date unchanged and marks the field; with restoreOnError the
     * field shows the selected date again instead.
     */
    public void checkAndUpdateDate(boolean restoreOnError)
    {
        if(updating)
        {
            return;
        }
        final String text = textField.getText().trim();
        final ParsePosition position = new ParsePosition(0);
        final Date typed = format().parse(text, position);
        if(typed != null && position.getIndex() == text.length())
        {
            // An unchanged text sets the instant already held, which the property ignores.
            selectedDate.set(typed);
            refresh();
        }
        else
        {
            if(restoreOnError)
            {
                refresh();
            }
            else if(!textField.getStyleClass().contains("validation-error"))
            {
                textField.getStyleClass().add("validation-error");
            }
        }
    }

    private void selectDay(LocalDate day)
    {
        final Calendar time = Calendar.getInstance();
        if(selectedDate.get() != null)
        {
            time.setTime(selectedDate.get());
        }
        else
        {
            time.clear();
        }
        time.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        selectedDate.set(time.getTime());
    }

    private static SimpleDateFormat format()
    {
        final SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        format.setLenient(false);
        return format;
    }
}
