package fr.meldator.irap.pt.client.controller.common;

import javafx.scene.control.TextField;

/**
 * Style class names used on controls, and helpers that toggle them on text fields.
 */
public class Style {

    public static final String PRESS_BUTTON = "press-btn";
    public static final String LIGHT_ORANGE = "button-light-orange";
    public static final String LIGHT_BLUE = "button-light-blue";
    public static final String VALIDATION_ERROR = "validation-error";
    public static final String VALIDATION_WARNING = "validation-warning";
    public static final String LION_DEFAULT_DATEPICKER = "lion-default_datePicker";

    /**
     * Params have a special behaviour when they are in edit mode or not ! If we must be able to edit parameter :
     * change its style and its editable value
     *
     * @param tf         params to change
     * @param editedMode the params edited behaviour to be set
     */
    public static void setEditMode(final TextField tf, boolean editedMode) {
        // When we click the button edit the colors of Params change
        if (editedMode) {
            // Orange and blue are swapped so only one of them is present; the check avoids adding
            // the class again on repeated calls.
            if (!tf.getStyleClass().contains(LIGHT_BLUE)) {
                tf.getStyleClass().remove(LIGHT_ORANGE);
                tf.getStyleClass().add(LIGHT_BLUE);
            }
        } else {
            if (!tf.getStyleClass().contains(LIGHT_ORANGE)) {
                tf.getStyleClass().remove(LIGHT_BLUE);
                tf.getStyleClass().add(LIGHT_ORANGE);
            }
        }

        // Editability follows the mode even when the style was already right.
        tf.setEditable(editedMode);
    }

    /**
     * Set a SpaceElement params on error value : add or remove the validation error style.
     *
     * @param tf      TextField
     * @param onError boolean use to set the error style or remove it
     */
    public static void setOnError(final TextField tf, boolean onError) {
        if (onError) {
            if (!tf.getStyleClass().contains(VALIDATION_ERROR)) {
                tf.getStyleClass().add(VALIDATION_ERROR);
            }
        } else {
            //Erase only style
            tf.getStyleClass().removeAll(VALIDATION_ERROR);
        }
    }


    /**
     * Set a SpaceElement params warning value : add or remove the validation warning style.
     *
     * @param tf      TextField
     * @param warning boolean use to set the warning style or remove it
     */
    public static void setWarning(final TextField tf, final Boolean warning) {
        // warning is a Boolean, so a null value throws NullPointerException when unboxed.
        if (warning) {
            if (!tf.getStyleClass().contains(Style.VALIDATION_WARNING)) {
                tf.getStyleClass().add(Style.VALIDATION_WARNING);
            }
        } else {
            if (tf.getStyleClass().contains(Style.VALIDATION_WARNING)) {
                // remove drops only the first occurrence of the class.
                tf.getStyleClass().remove(Style.VALIDATION_WARNING);
            }

        }
    }

    /**
     * Test if it is in warning mode.
     *
     * @param tf SpaceElement params TextField
     * @return boolean true if in warning mode
     */
    public boolean isWarning(TextField tf) {
        return tf.getStyleClass().contains(Style.VALIDATION_WARNING);
    }
}
