/*
 * Actions of the V plot menu: choosing a data source, zoom, and in-situ catalog lookups by mission
 * and instrument ids or by a list of catalogs.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.pt.client.controller.common.Item;

import java.util.List;

public interface IVPlotMenu {
	void runChooseData(VPlotModel.DataSource datasource);
	void runSetZoom();
	void runResetZoom();
	void runInSituCatalog(String missionid, String instrumentid);
	void runInSituCatalogDataRange(Item listCatalog, List<VPlotModel.Catalog> catalogs);
}
