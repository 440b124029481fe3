/*
 * Keeps one catalogue component for the application. It is created on first request inside a
 * dialog titled for CIR arrival times on the root stage and brought to the front on each request;
 * show resets it with the given date.
 */
package fr.meldator.irap.pt.client.controller.tools.catalog;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;

import java.util.Date;

public class CorotationCatalogDialogBox {

    private static CorotationCatalogComponent catalogController;

    public static CorotationCatalogComponent getCatalogComponent() {
        if (catalogController == null) {
            catalogController = new CorotationCatalogComponent();
            new DialogComponent(catalogController, RootController.stage,"CIR Arrival Times Catalogue");
        }
        catalogController.getDialog().toFront();
        return catalogController;
    }

    public static void show(Date initialDate) {
        getCatalogComponent().initComponentWith(initialDate);
    }
}
