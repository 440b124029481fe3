/*
 * Builds menu Item trees for the flux plot and puts, in the map the caller supplies, one
 * ISelectedItem per selectable entry, which forwards to an IFluxPlotMenu method. A caller looks up
 * the chosen Item in that map and calls run. Flux entries come from a static table that maps each
 * FluxType to its measures; the table is filled on first use.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.tools.plot.FluxPlotModel.FluxMeasure;
import fr.meldator.irap.pt.client.controller.tools.plot.FluxPlotModel.FluxType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FluxPlotItemBuilder {
	public static final String ZOOM = "Zoom";
	public static final String ZOOM_SET = "Set zoom";
	public static final String ZOOM_RESET = "Reset";
	/**
	 * Shared by every caller and filled once, by initFluxTypeMeasures, on the first getMeasures
	 * call.
	 */
	private static Map<FluxType, List<FluxMeasure>> fluxTypeMeasures = new HashMap<>();
	
	/**
	 * The isEmpty guard stops a second call from refilling the table; all four FluxType constants
	 * get a list.
	 */
	private static void initFluxTypeMeasures() {
		if (fluxTypeMeasures.isEmpty()) {
			List<FluxMeasure> measures = new ArrayList<>();
			measures.add(FluxMeasure.EUV);
			fluxTypeMeasures.put(FluxType.EUV, measures);
			measures = new ArrayList<>();
			measures.add(FluxMeasure.GOES14_05_40A);
			measures.add(FluxMeasure.GOES14_10_80A);
			fluxTypeMeasures.put(FluxType.SOFT_XRAYS, measures);
			measures = new ArrayList<>();
			measures.add(FluxMeasure.HARDXRAYS);
			fluxTypeMeasures.put(FluxType.HARD_XRAYS, measures);
			measures = new ArrayList<>();
			measures.add(FluxMeasure.GAMMA);
			fluxTypeMeasures.put(FluxType.GAMMA, measures);
		}
	}
	
	public static List<FluxMeasure> getMeasures(FluxType fType) {
		if (fluxTypeMeasures.isEmpty()) initFluxTypeMeasures();
		// Gives null for a type that has no entry, which getShowFluxItem handles by leaving that
		// type's submenu empty.
		return fluxTypeMeasures.get(fType);
	}
	
	public static Item getShowFluxItem(Map<Item, ISelectedItem> map, final IFluxPlotMenu flarePlotMenu) {
		Item showFluxItem = new Item("Show/Hide Flux");
		// Each type gets a submenu that starts with an "All" entry, followed by one entry per
		// measure in list order.
		for (final FluxType fType : FluxType.values()) {
			Item typeItem = new Item(fType.getName());
			List<FluxMeasure> measures = getMeasures(fType);
			if (measures != null) {
				Item entryItem;
				entryItem = new Item("All");
				map.put(entryItem, new ISelectedItem() {
					
					@Override
					public void run() {
						flarePlotMenu.runShowAllFlux(fType);
					}
				});
				typeItem.add(entryItem);
				int i = 0;
				for (final FluxMeasure fMeasure : measures) {
					entryItem = new Item(fMeasure.getName());
					// Copied into a final local because the anonymous class must capture a fixed
					// value. For Soft X-Rays, GOES 0.5-4.0 A gets index 0 and GOES 1.0-8.0 A gets
					// index 1.
					final int finalIndex = i;
					map.put(entryItem, new ISelectedItem() {
						
						@Override
						public void run() {
							flarePlotMenu.runShowFlux(fType, fMeasure, finalIndex);
						}
					});
					typeItem.add(entryItem);
					i++;
				}
			}
			// Added even when measures is null, so every FluxType shows up as a submenu.
			showFluxItem.add(typeItem);
		}
		return showFluxItem;
	}
	
	
	public static Item getShowFlaresItem(Map<Item, ISelectedItem> map, final IFluxPlotMenu flarePlotMenu) {
		Item showFlaresItem = new Item("Show/Hide Flares");
		final Item itemAllFlaresClass = new Item("All");
		showFlaresItem.add(itemAllFlaresClass);
		map.put(itemAllFlaresClass, new ISelectedItem() {
			
			@Override
			public void run() {
				flarePlotMenu.runShowAllFlares();
			}
		});
		
		// One entry per flare type, labelled with the constant's toString followed by "-Class",
		// after the "All" entry.
		for (final Flare.FlareType flareType : Flare.FlareType.values()) {
			Item itemFlaresClass = new Item(flareType + "-Class");
			showFlaresItem.add(itemFlaresClass);
			map.put(itemFlaresClass, new ISelectedItem() {
				
				@Override
				public void run() {
					flarePlotMenu.runShowFlares(flareType);
				}
			});
		}			
		return showFlaresItem;
	}

	/**
	 * Two entries, set and reset, forward to the zoom methods of the plot menu.
	 */
	public static Item getZoomItem(Map<Item, ISelectedItem> map, final IFluxPlotMenu flarePlotMenu) {
		Item zoomItem = new Item(ZOOM);
		Item itemZoomSet = new Item(ZOOM_SET);
		zoomItem.add(itemZoomSet);
		map.put(itemZoomSet, new ISelectedItem() {
			
			@Override
			public void run() {
				flarePlotMenu.runSetZoom();
			}
		});
		Item itemResetZoom = new Item(ZOOM_RESET);
		zoomItem.add(itemResetZoom);
		map.put(itemResetZoom, new ISelectedItem() {
			
			@Override
			public void run() {
				flarePlotMenu.runResetZoom();
			}
		});
		return zoomItem;
	}
}
