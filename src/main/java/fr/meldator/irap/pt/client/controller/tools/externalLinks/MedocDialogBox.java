package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;

import java.util.Date;

/**
 * Holds a single shared instance of the Medoc interface.
 */
public class MedocDialogBox {

    /**
     * Created on the first request and then reused, so field values and the chosen observer remain
     * between openings.
     */
    private static MedocComponent medocController;

    /**
     * Get an unique Medoc Component.
     * @return      MedocComponent
     */
    public static MedocComponent getMedocComponent() {
        if (medocController == null) {
            medocController = new MedocComponent();
            // The new DialogComponent is not kept here. getDialog() below only returns it if the
            // constructor hands itself to setDialog.
            new DialogComponent(medocController, RootController.stage, "MEDOC Interface");
        }
        medocController.getDialog().toFront();
        return medocController;
    }

    /**
     * Initialize and show the MEDOC dialog.
     * @param startTime     The start time of a planned task
     * @param endTime       The end time of a planned task
     */
    public static void show(Date startTime, Date endTime) {
        getMedocComponent().initComponentWith(startTime, endTime);
    }

}
