/*
 * Keeps one lazily created comet-search dialog and reopens it with a fresh start date on each show
 * call.
 */
package fr.meldator.irap.pt.client.controller.searchComets;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;

import java.util.Date;

public class SearchCometsDialogBox  {
    private static SearchCometsComponent searchCometsController;

    public static SearchCometsComponent getSearchCometsComponent() {
        if(searchCometsController == null) {
            searchCometsController = new SearchCometsComponent();
            // The DialogComponent is not stored here; the next line reaches it through the
            // component's getDialog.
            new DialogComponent(searchCometsController, RootController.stage, "Search Comets");
        }
        searchCometsController.getDialog().toFront();
        return searchCometsController;
    }

    public static void show(Date time) {
        getSearchCometsComponent().initComponentWith(time);

    }


}
