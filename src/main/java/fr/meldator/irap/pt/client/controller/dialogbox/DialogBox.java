/*
 * Builds and shows modal-style message boxes of three kinds: error, warning and info. Each getter
 * creates a fresh content component, wraps it in a new DialogComponent with a title, and returns
 * the content. The short methods chain setMessage and show on that result. Overloads without an
 * owner default to RootController.stage.
 */
package fr.meldator.irap.pt.client.controller.dialogbox;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;

import javafx.stage.Window;

public class DialogBox {
    // --- Error --- //

    public static ErrorComponent getErrorComponent() {
        // The owner is read from RootController.stage at call time, so it must already be set
        // before any message is shown.
        return getErrorComponent(RootController.stage);
    }

    public static ErrorComponent getErrorComponent(Window owner) {
        ErrorComponent errorComponent = new ErrorComponent();
        // The DialogComponent is not stored here; the returned component reaches it only through
        // the reference it received in setDialog.
        new DialogComponent(errorComponent, owner, "Error");
        return errorComponent;
    }

    // --- Warning --- //

    public static WarningComponent getWarningComponent() {
        return getWarningComponent(RootController.stage);
    }

    public static WarningComponent getWarningComponent(Window owner) {
        WarningComponent warningcomponent = new WarningComponent();
        new DialogComponent(warningcomponent, owner, "Warning");
        return warningcomponent;
    }

    // --- Info --- //

    public static LogComponent getInfoComponent() {
        return getInfoComponent(RootController.stage);
    }

    public static LogComponent getInfoComponent(Window owner) {
        // Info messages reuse LogComponent as their content; only the title differs from the other
        // two kinds.
        LogComponent infocomponent = new LogComponent();
        new DialogComponent(infocomponent, owner, "Info");
        return infocomponent;
    }

    // --- Show --- //

    public static void error(String str) {
        // A new dialog is built on every call, so two calls give two separate boxes rather than
        // updating one.
        getErrorComponent().setMessage(str).show();
    }

    public static void error(String str, Window owner) {
        getErrorComponent(owner).setMessage(str).show();
    }

    public static void warn(String str) {
        getWarningComponent().setMessage(str).show();
    }

    public static void warn(String str, Window owner) {
        getWarningComponent(owner).setMessage(str).show();
    }

    public static void info(String str) {
        getInfoComponent().setMessage(str).show();
    }

    public static void info(String str, Window owner) {
        getInfoComponent(owner).setMessage(str).show();
    }
}
