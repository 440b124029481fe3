/*
 * Builds the menu trees for the spectrogram plot view out of Item objects. Each public method
 * creates a parent Item, appends child Items in menu order, and for each child puts into the
 * caller's map an ISelectedItem whose run forwards to one ISpectroPlotMenu method. The parent
 * Items never get a map entry. The caller must keep the map and look up the chosen child in it,
 * because the map is the only link between a displayed Item and its action.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;

import java.util.List;
import java.util.Map;

public class SpectroPlotItemBuilder {
	public static final String ZOOM = "Zoom";
	public static final String ZOOM_SET = "Set zoom";
	public static final String ZOOM_RESET = "Reset";

	static final String SELECT_FIT = "Select fit by click";
	static final String ADD_FIT = "Add fit points";
	static final String CLICK_POINTS = "Enter points by click";
	static final String REMOVE_LAST_POINT = "Remove last point";
	static final String CLICK_POINTS_FILE = "Load file of points";
	static final String SAVE_POINTS_FILE = "Save points";
	static final String FIT_POINTS = "Fit points";

	/**
	 * Each Float[] needs at least two elements, since both nrj[0] and nrj[1] are read. Its
	 * position in listStreams becomes the index passed to runShowEnergy. For example,
	 * [[1.0,2.0],[2.0,5.0]] yields "1.0-2.0" with index 0 and "2.0-5.0" with index 1. An empty
	 * list leaves only the show/hide-all entry.
	 */
	public static Item getShowNrjsItem(List<Float[]> listStreams, Map<Item, ISelectedItem> map, ISpectroPlotMenu spectroPlotMenu) {
		Item item = new Item("Show/Hide energies");
		Item all = new Item("Show/hide all energies");
		map.put(all, new ISelectedItem() {
			@Override
			public void run() {
				spectroPlotMenu.runShowAllEnergies();

			}
		});
		item.add(all);

		int i = 0;
		for (Float[] nrj : listStreams) {
			Item nrjItem = new Item(nrj[0] + "-" + nrj[1]);

			// The loop counter i keeps changing, so it is copied into an effectively final local.
			// This way each listener captures the index of its own stream.
			final int index = i;
			map.put(nrjItem, new ISelectedItem() {
				@Override
				public void run() {
					spectroPlotMenu.runShowEnergy(index);
				}
			});
			item.add(nrjItem);
			i++;
		}
		return item;
	}

	/**
	 * The three children differ only in the ESEPPlotTool constant they pass, so each one switches
	 * the plot to a different display mode.
	 */
	public static Item getShowSpectraItem(Map<Item, ISelectedItem> map, ISpectroPlotMenu spectroPlotMenu) {
		Item item = new Item("Display type");
		Item spectro = new Item("Energy spectrogram");
		map.put(spectro, new ISelectedItem() {
			@Override
			public void run() {
				spectroPlotMenu.runShowSpectro(SpectroPlotComponent.ESEPPlotTool.SPECTRA);
			}
		});
		item.add(spectro);

		Item vda = new Item("1/beta spectrogram");
		map.put(vda, new ISelectedItem() {
			@Override
			public void run() {
				spectroPlotMenu.runShowSpectro(SpectroPlotComponent.ESEPPlotTool.VDA);
			}
		});
		item.add(vda);

		Item time = new Item("Time series");
		map.put(time, new ISelectedItem() {
			@Override
			public void run() {
				spectroPlotMenu.runShowSpectro(SpectroPlotComponent.ESEPPlotTool.TIMESERIES);
			}
		});
		item.add(time);

		return item;
	}

	/**
	 * The children appear in the order they are added here: click entry, undo, load, save, then
	 * fit.
	 */
	public static Item getAddFitItem(Map<Item, ISelectedItem> map, ISpectroPlotMenu spectroPlotMenu) {
		Item item = new Item("Add fit points");

		Item clickPoints = new Item("Enter points by click");
		item.add(clickPoints);
		map.put(clickPoints, new ISelectedItem() {
			@Override
			public void run() {
				spectroPlotMenu.runClickPoints();
			}
		});

		Item removePoint = new Item("Remove last point");
		item.add(removePoint);
		map.put(removePoint, new ISelectedItem() {
			@Override
			public void run() {
				spectroPlotMenu.runRemoveLastPoint();
			}
		});

		Item addFile = new Item("Load file of points");
		item.add(addFile);
		map.put(addFile, new ISelectedItem() {
			@Override
			public void run() {
				spectroPlotMenu.runClickPointsFile();
			}
		});

		Item saveFile = new Item("Save points");
		item.add(saveFile);
		map.put(saveFile, new ISelectedItem() {
			@Override
			public void run() {
				spectroPlotMenu.runSavePoints();
			}
		});

		Item fit = new Item("Fit points");
		item.add(fit);
		map.put(fit, new ISelectedItem() {
			@Override
			public void run() {
				spectroPlotMenu.runFitPoints();
			}
		});
		return item;
	}

	/**
	 * The labels come from the public ZOOM constants rather than literals, so other code can refer
	 * to the same strings.
	 */
	public static Item getZoomItem(Map<Item, ISelectedItem> map, ISpectroPlotMenu plotMenu) {
		Item item = new Item(ZOOM);
		Item setZoom = new Item(ZOOM_SET);
		item.add(setZoom);
		map.put(setZoom, new ISelectedItem() {
			@Override
			public void run() {
				plotMenu.runSetZoom();
			}
		});
		Item reset = new Item(ZOOM_RESET);
		item.add(reset);
		map.put(reset, new ISelectedItem() {
			@Override
			public void run() {
				plotMenu.runResetZoom();
			}
		});
		return item;
	}
}
