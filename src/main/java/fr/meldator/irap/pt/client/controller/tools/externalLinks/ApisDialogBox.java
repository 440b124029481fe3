/*
 * Opens the single APIS dialog only for JUPITER, SATURN or URANUS and shows a warning for any
 * other target. The component and its DialogComponent are created on first use and then reused,
 * and each show resets the fields to the given target and end time.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;

import java.util.Date;

public class ApisDialogBox {

	private static ApisComponent apisController;

	public static void show(String target, Date endTime) {
		// The match is exact and case-sensitive, so "Jupiter" gets the warning.
		if (target.equals("JUPITER") || target.equals("SATURN") || target.equals("URANUS")) {
			getApisComponent().initComponentWith(target, endTime);
		} else {
			DialogBox.warn("APIS Interface can only be called for an End giant planet");
		}
    }

    /**
     * Get an apisComponent, used to call Apis
     *
     * @return the ApisComponent
     */
    @SuppressWarnings("static-access")
	public static ApisComponent getApisComponent() {
        // Only the first call creates the component and wraps it in a dialog on the root stage.
        if(apisController == null) {
        	apisController = new ApisComponent();
            new DialogComponent(apisController, RootController.stage, "APIS Interface");
        }
        // Raises the dialog on every access, including the first.
        apisController.getDialog().toFront();
        return apisController;
    }

}
