/*
 * Builds the menu Items for the velocity plot view: data source choice, an in-situ catalogue tree
 * and zoom. The data source and zoom children get ISelectedItem entries in the caller's map that
 * forward to IVPlotMenu. The catalogue tree is built without any map entries. The types listed
 * under each catalogue come from a static map that is filled on first use.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.tools.plot.VPlotModel.Catalog;
import fr.meldator.irap.pt.client.controller.tools.plot.VPlotModel.CatalogType;
import fr.meldator.irap.pt.client.controller.tools.plot.VPlotModel.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPlotItemBuilder {
	public static final String DATA_SOURCE = "Choose data source";
	public static final String ZOOM = "Zoom";
	public static final String ZOOM_SET = "Set";
	public static final String ZOOM_RESET = "Reset";
	/**
	 * Keyed by Catalog.name() (e.g. "SHOCK") and shared by every caller. It is filled once, on the
	 * first getCatalogTypes call.
	 */
	private static Map<String, List<CatalogType>> catalogTypes = new HashMap<>();

	public static Item getChooseDataSourceItem(Map<Item, ISelectedItem> map, IVPlotMenu vPlotMenu) {
		Item menu = new Item(DATA_SOURCE);
		Item i1 = new Item(DataSource.REAL.name());
		Item i2 = new Item(DataSource.SIMULATED.name());
		menu.addAll(Arrays.asList(i1, i2));
		map.put(i1, new ISelectedItem() {
			@Override
			public void run() {
				vPlotMenu.runChooseData(DataSource.REAL);
			}
		});
		map.put(i2, new ISelectedItem() {
			@Override
			public void run() {
				vPlotMenu.runChooseData(DataSource.SIMULATED);
			}
		});
		return menu;
	}

	/**
	 * Adds one child per Catalog constant in declaration order: CMEs, CIRs, SEPs, Shocks.
	 */
	public static Item getInSituCatalogItem(Map<Item, ISelectedItem> map, IVPlotMenu itemMenu) {
		Item catalog = new Item("In situ catalogue");
		Catalog[] cats = Catalog.values();
		for (Catalog catalog2 : cats) {
			catalog.add(getCatalogItem(catalog2, map, itemMenu));
		}
		return catalog;
	}

	/**
	 * Only labels are built here. The catalogue Item and its type children get no map entries, so
	 * selecting them triggers no ISelectedItem through the map.
	 */
	private static Item getCatalogItem(Catalog catalog, Map<Item, ISelectedItem> map, IVPlotMenu itemMenu) {
		Item item = new Item(catalog.getName());
		List<CatalogType> catTypes = getCatalogTypes(catalog);
		for (CatalogType catType : catTypes) {
			item.add(new Item(catType.getName()));
		}
		return item;
	}

	/**
	 * The emptiness check triggers the one-time fill. The returned list is the cached instance
	 * itself, so a caller that modifies it changes every later menu.
	 */
	public static List<CatalogType> getCatalogTypes(Catalog catalog) {
		if (catalogTypes.isEmpty()) {
			initCatalogTypes();
		}
		return catalogTypes.get(catalog.name());
	}

	private static void initCatalogTypes() {
		for (Catalog catalog : Catalog.values()) {
			List<CatalogType> list = new ArrayList<>();
			// Shocks get only the Kasper list. Every other catalogue gets the four remaining lists
			// in the order HELCATS, Jian, Lepping, Richardson.
			if (catalog.equals(Catalog.SHOCK)) {
				list.add(CatalogType.KASPER);
			} else {				
				list.add(CatalogType.HELCATS);
				list.add(CatalogType.JIAN);
				list.add(CatalogType.LEPPING);
				list.add(CatalogType.RICHARDSON);
			}
			catalogTypes.put(catalog.name(), list);
		}
	}

	public static Item getZoomItem(Map<Item, ISelectedItem> map, IVPlotMenu vPlotMenu) {
		Item item = new Item(ZOOM);
		Item set = new Item(ZOOM_SET);
		item.add(set);
		map.put(set, new ISelectedItem() {
			@Override
			public void run() {
				vPlotMenu.runSetZoom();
			}
		});

		Item reset = new Item(ZOOM_RESET);
		item.add(reset);
		map.put(reset, new ISelectedItem() {
			@Override
			public void run() {
				vPlotMenu.runResetZoom();
			}
		});
		return item;
	}
}
