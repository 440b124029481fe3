/*
 * Actions a spectro plot menu passes to its handler: energy and spectrum display, picking, saving
 * and fitting points, and zoom.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

public interface ISpectroPlotMenu {

	void runShowEnergy(int i);

	void runShowAllEnergies();

	void runShowSpectro(SpectroPlotComponent.ESEPPlotTool plot);

	void runClickPoints();

	void runClickPointsFile();

	void runRemoveLastPoint();

	void runSavePoints();

	void runFitPoints();

	void runSetZoom();

	void runResetZoom();

	
}
