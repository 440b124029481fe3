package fr.meldator.irap.pt.client.controller.tools.radio;

import fr.meldator.irap.tool.radial.CMEType;

/**
 * Menu actions of the radio tool. The Mann and Leblanc formulations each have a fit action and an
 * in-situ line action.
 */
public interface IRadioMenu {

	void runChooseCatalog(boolean updateAssocHeliospheric,
						  CMEType cloudType);

	void runChooseMap(String catalogPath, String catalogName);

	void runClickPoints();

	/**
	 * Click points thank to a file
	 */
	void runClickPointsFile();

	void runRemoveLastPoint();

	/**
	 * Save current points into a file
	 */
	void runSavePoints();

	/**
	 * Fit the plot with the Mann formulation.
	 */
	void runMannFitPoints();

	/**
	 * Fit the plot with the Leblanc formulation.
	 */
	void runLeblancFitPoints();

	/**
	 * Compute speed with Mann formulation in slide panel and spreadsheet
	 */
	void runMannInSituLine();

	/**
	 * Compute speed with Leblanc formulation in slide panel and spreadsheet
	 */
	void runLeblancInSituLine();

	void runSetZoom();

	void runResetZoom();

}
