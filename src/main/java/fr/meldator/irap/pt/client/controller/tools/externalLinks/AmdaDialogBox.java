/*
 * Keeps one AmdaComponent wrapped in a DialogComponent on the root stage, creates it on first use
 * and reuses it for every show call, which resets its fields to the given dates.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;

import java.util.Date;

public class AmdaDialogBox {

	private static AmdaComponent amdaController;

    /**
     * Get an amdaComponent, used to call Amda
     *
     * @return the AmdaComponent
     */
    @SuppressWarnings("static-access")
	public static AmdaComponent getAmdaComponent() {
        // Only the first call creates the component and its dialog; later calls return the same
        // instance.
        if(amdaController == null) {
        	amdaController = new AmdaComponent();
            new DialogComponent(amdaController, RootController.stage, "CDPP Interface");
        }
        // Raises the dialog on every access, including the first.
        amdaController.getDialog().toFront();
        return amdaController;
    }

    public static void show(Date start, Date end) {
		getAmdaComponent().initComponentWith(start, end);
	}

}
