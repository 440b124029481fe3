/*
 * Builds one ApisImagesComponent wrapped in a DialogComponent with the given title on first use,
 * then hands it each new granule list to display.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import eu.omp.irap.vespa.epntapclient.granule.Granule;

import fr.meldator.irap.pt.client.component.DialogComponent;

import java.util.List;

public class ApisImagesDialogBox {
	
	private ApisImagesComponent apisImagesController;
	private String title;
	
	public ApisImagesDialogBox(String title) {
		this.title = title;
	}
	
	public ApisImagesComponent getApisImagesComponent() {
		// Created only on the first call, so later show calls refill the same component and
		// dialog.
		if (apisImagesController==null){
			apisImagesController = new ApisImagesComponent();
			new DialogComponent(apisImagesController, ApisComponent.dialog,
					title);
		}
		return apisImagesController;
	}
	
	public void show(List<Granule> granules) {
		this.getApisImagesComponent().initComponentWith(granules);
	}
}
