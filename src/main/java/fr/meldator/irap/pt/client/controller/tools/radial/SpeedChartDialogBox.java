/*
 * Keeps one SpeedChartComponent for the application, creating it with its dialog over the root
 * stage on first use and bringing that dialog to the front on every access; show hands a radial to
 * it.
 */
package fr.meldator.irap.pt.client.controller.tools.radial;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.tool.radial.Radial;

public class SpeedChartDialogBox {
	private static SpeedChartComponent spcController = null;

	public static SpeedChartComponent getSpeedChartComponent() {
		if (spcController == null) {
			spcController = new SpeedChartComponent();
			// create the dialog box holding the component
			new DialogComponent(spcController,
					RootController.stage, "Speed chart");
		}

		// focus to this dialog
		spcController.getDialog().toFront();

		return spcController;
	}

	public static void show(Radial radial) {
		getSpeedChartComponent().initComponentWith(radial);
	}
}
