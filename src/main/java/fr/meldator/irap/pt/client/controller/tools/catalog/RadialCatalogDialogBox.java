/*
 * Lazily creates one shared RadialCatalogComponent wrapped in a DialogComponent on the main stage,
 * and show fills it from a Radial.
 */
package fr.meldator.irap.pt.client.controller.tools.catalog;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.tool.radial.Radial;

public class RadialCatalogDialogBox {

	private static RadialCatalogComponent catalogController;

	public static RadialCatalogComponent getCatalogComponent() {
		if (catalogController == null) {
			catalogController = new RadialCatalogComponent();
			new DialogComponent(catalogController, RootController.stage, "CME Arrival Times Catalogue");
		}
		// Brings the existing dialog to the front on every access.
		catalogController.getDialog().toFront();
		return catalogController;
	}

	public static void show(Radial radial) {
		getCatalogComponent().initComponentWith(radial);
	}
}
