/*
 * Filters keystrokes in a numeric text field and commits its value. Letters are blocked, and each
 * edit is recorded in a shared hasChanged flag. On TAB, ENTER, or when the bound selection
 * property turns false, the text is parsed, clamped to [minValue, maxValue] and rewritten with the
 * chosen DecimalFormat. The field is styled as in error while its text does not match the numeric
 * pattern.
 */
package fr.meldator.irap.pt.client.controller.common;

import java.text.DecimalFormat;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class FilterKeyEvent implements EventHandler<KeyEvent>
{
    /**
     * This flag is supplied by the caller and may be shared. Validation rewrites the field only
     * while it is true, and it resets the flag afterwards.
     */
    protected BooleanProperty hasChanged;
    protected TextField txtField;
    protected Double defaultValue;
    protected double minValue, maxValue;
    protected String format = "1D";

    private static final String NAN = "[a-zA-Z]";
    /**
     * The pattern allows up to three digits, an optional dot, then at least one digit, so "12.5"
     * and "12345" match, while "1234.5", "-5" and "5." do not.
     */
    private static final String NUMERICO = "(\\d{0,3})([.]{0,1})\\d+";

    private DecimalFormat formatter;

    public FilterKeyEvent(TextField txtField, double defaultValue, double minValue, double maxValue, DecimalFormat form, BooleanProperty hasChanged, ReadOnlyBooleanProperty isSelected)
    {
        this.txtField = txtField;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.hasChanged = hasChanged;
        this.formatter = form;
        // Losing selection commits the field the same way TAB or ENTER does.
        isSelected.addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if(!newValue)
                    validateField();
            }
        });
    }
    
    /**
     * In this variant and the last constructor, the default value doubles as the minimum.
     */
    public FilterKeyEvent(TextField txtField, double defaultValue, double max, DecimalFormat form, BooleanProperty hasChanged, ReadOnlyBooleanProperty isSelected)
    {
        this(txtField, defaultValue, defaultValue, max, form, hasChanged, isSelected);
    }
    
    public FilterKeyEvent(TextField txtField, double defaultValue, double min, double max, BooleanProperty hasChanged, ReadOnlyBooleanProperty isSelected)
    {
        this(txtField, defaultValue, min, max, Formatter.getFormatter1D(), hasChanged, isSelected);
    }

    public FilterKeyEvent(TextField txtField, double defaultValue, double max, BooleanProperty hasChanged, ReadOnlyBooleanProperty isSelected)
    {
        this(txtField, defaultValue, defaultValue, max, hasChanged, isSelected);
    }

    @Override
    public void handle(KeyEvent event)
    {
        // Letter keys are consumed, so they never reach the field.
        if(event.getCharacter().matches(NAN))
        {
            event.consume();
        }
        else if(event.getCharacter().matches(NUMERICO))
        {
            hasChanged.set(true);
        }
        else if(event.getCode().equals(KeyCode.DELETE)||event.getCode().equals(KeyCode.BACK_SPACE))
        {
            hasChanged.set(true);
        }
        else if(event.getCode().equals(KeyCode.TAB)||event.getCode().equals(KeyCode.ENTER))
        {
            validateField();
        }
       
        
        // The error style is recomputed on every key event from the whole text, not only the typed
        // character.
        if(txtField.getText()!=null)
        {
            Style.setOnError(txtField, !txtField.getText().matches(NUMERICO));
        }
    }

    /**
     * The text is parsed with the default as fallback for empty input and then clamped. With min 0
     * and max 10, "15" becomes "10" and "-3" becomes "0". If parsing throws, the value stays the
     * default. Either way the field is reformatted and hasChanged is cleared.
     */
    protected void validateField()
    {
        if(hasChanged.get())
        {
            Double value = this.defaultValue;

            try
            {
                value = Formatter.toDouble(txtField.getText(), this.defaultValue);

                if(value < this.minValue)
                {
                    value = this.minValue;
                }
                else if(value > this.maxValue)
                {
                    value = this.maxValue;
                }
            }
            catch(Exception e)
            {
                // ne rien faire
            }
            txtField.setText(Formatter.toDecimal(value, formatter));
            hasChanged.set(false);
        }
    }

    public double getMinValue()
    {
        return minValue;
    }

    public double getMaxValue()
    {
        return maxValue;
    }

}
