/*
 * Maps each Observer to the PlotParam sets offered for it and turns that mapping into nested menu
 * Items whose leaves call IAmda.runChoose. The static map is filled on the first getPlotParam
 * call, keyed by the enum name, and is kept for the life of the class. AmdaComponent calls
 * getObserverItem once per observer to build its menu and to register a callback for each leaf.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.AmdaModel.Observer;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.AmdaModel.PlotParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmdaItemBuilder {

	/**
	 * Keyed by Observer.name(); shared by all callers and filled only once.
	 */
	private static Map<String, List<PlotParam>> probePlotParam = new HashMap<>();

	private static void initProbePlotParam() {
		// The guard keeps a second call from refilling a map that is already populated.
		if (probePlotParam.isEmpty()) {
			// Initialization of items
			List<PlotParam> ACEWINDParam = new ArrayList<>();
			ACEWINDParam.add(PlotParam.PPX);

			List<PlotParam> STEREOParam = new ArrayList<>();
			STEREOParam.add(PlotParam.PPS);
			STEREOParam.add(PlotParam.PP_ST_EP);

			for (Observer obs : Observer.values()) {
				List<PlotParam> list;
				switch (obs) {
				case GEOMAG:
					list = new ArrayList<>();
					list.add(PlotParam.PPG);
					break;
				case MEX:
					list = new ArrayList<>();
					list.add(PlotParam.PPM);
					break;
				case STEREO_A:
				case STEREO_B:
					list = STEREOParam;
					break;
				case VEX:
					list = new ArrayList<>();
					list.add(PlotParam.PPV);
					break;
				case WIND:
					list = new ArrayList<>();
					list.add(PlotParam.PPW);
					break;
				case SOLO:
					list = new ArrayList<>();
					list.add(PlotParam.PP_SO_MAG);
					list.add(PlotParam.PP_SO_EP);
					break;
				case PSP:
					list = new ArrayList<>();
					list.add(PlotParam.PP_PSP_EP);
					break;
				case ROSETTA:
					list = new ArrayList<>();
					list.add(PlotParam.PP_ROSETTA);
					break;
				case JUNO:
					list = new ArrayList<>();
					list.add(PlotParam.PP_JUNO);
					break;
				case CASSINI:
					list = new ArrayList<>();
					list.add(PlotParam.PP_CASSINI);
					break;
				case MGS:
					list = new ArrayList<>();
					list.add(PlotParam.PP_MGS);
					break;
				case MESSENGER:
					list = new ArrayList<>();
					list.add(PlotParam.PP_MESSENGER);
					break;
				// The default branch also catches MAVEN and OMNI, which have no case of their own,
				// so they get PPX.
				case ACE:
				case DSCOVR:
				default:
					list = ACEWINDParam;
					break;

				}
				probePlotParam.put(obs.name(), list);
			}
		}
	}

	/**
	 * Get the plot parameters for the observer
	 * @param obs observer
	 * @return plot parameters
	 */
	public static List<PlotParam> getPlotParam(Observer obs) {
		if (probePlotParam.isEmpty()) {
			initProbePlotParam();
		}
		// Every Observer constant is put into the map, so the lookup returns a list for any
		// non-null observer.
		return probePlotParam.get(obs.name());
	}

	/**
	 * Get the item list for the observer
	 * @param observer observer
	 * @return observer item list
	 */
	public static Item getObserverItem(Observer observer, Map<Item, ISelectedItem> map, IAmda amdaMenu) {
		// The top item shows the observer name; each sub-item shows the parameter set's long list.
		Item item = new Item(observer.getName());
		for (PlotParam plotParam : getPlotParam(observer)) {
			Item subItem = new Item(plotParam.getLongList());
			// The callback captures this observer and parameter set, and the map is the one
			// MapMenu uses to run it when that sub-item is picked.
			map.put(subItem, new ISelectedItem() {
				@Override
				public void run() {
					amdaMenu.runChoose(observer, plotParam);
				}

			});
			item.add(subItem);
		}
		return item;
	}
}
