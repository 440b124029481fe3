/*
 * Declares the commands this tool's menu adds to the shared space-element menu: choosing a map or
 * catalog, clicking and fitting points, zooming, resetting and saving points.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.pt.client.controller.common.ISpaceElementMenu;
import fr.meldator.irap.tool.radial.CMEType;

public interface IJMapMenu extends ISpaceElementMenu {
	void runChooseMap(String source, String type);
	void runChooseCatalog(boolean linkcat, CMEType cmeType);
	void runSelectFit();
	void runClickPoints();
	void runClickPointsFile();
	void runRemoveLastPoint();
	void runFitPoints();
	void runZoomP1();
	void runZoomP2();
	void runResetZoom();
	void runReset();
	void runSavePoints();
}
