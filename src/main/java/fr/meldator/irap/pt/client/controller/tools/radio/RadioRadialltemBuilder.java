/*
 * Builds the radio tool's menus as trees of Item nodes. Each leaf goes into the caller's map
 * paired with an ISelectedItem whose run calls one IRadioMenu method. Parent and group items get
 * no map entry, so only leaves trigger an action when the caller looks up the selected item. Every
 * call creates new Item objects.
 */
package fr.meldator.irap.pt.client.controller.tools.radio;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.tool.radial.CMEType;

import java.util.Map;

public class RadioRadialltemBuilder {

	static final String CHOOSE_MAP = "Choose map";
	static final String CHOOSE_CATALOG = "Choose Catalogue";
	public static final String ZOOM = "Zoom";
	public static final String ZOOM_SET = "Set zoom";
	public static final String ZOOM_RESET = "Reset";
	static final String SELECT_MODEL = "Select density model";
	static final String ADD_FIT = "Add fit points";
	static final String CLICK_POINTS = "Enter points by click";
	static final String REMOVE_LAST_POINT = "Remove last point";
	public static final String CLICK_POINTS_FILE = "Load file of points";
	public static final String SAVE_POINTS_FILE = "Save points";
	public static final String FIT_POINTS = "Fit points";
	public static final String FIT_POINTS_MANN = "Mann 2023";
	public static final String FIT_POINTS_LEBLANC = "Leblanc 1998";

	/**
	 * Private, because the class only offers static builder methods.
	 */
	private RadioRadialltemBuilder ()
	{
	}


	/**
	 * Adds one leaf, labelled with its obs value, for each Instrument whose probe is defined. If
	 * no space element wrapper is set, the returned parent has no children.
	 */
	public static Item getChooseMapItem (Map<Item, ISelectedItem> map, IRadioMenu radioMenu)
	{
		Item item = new Item (CHOOSE_MAP);
		for (RadioRadialModel.Instrument instr: RadioRadialModel.Instrument.values ())
		{
			// only add it if the probe is defined
			if (SpaceElementCollection.getSpaceElementWrapper () != null)
			{
				if (SpaceElementCollection.getSpaceElementWrapper ().getProbe (instr.getObs ()).isDefined ())
				{
					Item it = new Item (instr.getObs ());
					map.put (it, new ISelectedItem () {
						@Override
						public void run () {
							// The listener captures instr, so for WIND_WAVES it calls runChooseMap
							// ("WIND", "WAVES"), with obs first and name second.
							radioMenu.runChooseMap (instr.getObs (), instr.getName ());
						}
					});
					item.add (it);
				}
			}
		}
		return item;
	}


	/**
	 * The parent is labelled for choosing a density model. Its two leaves reuse the Mann and
	 * Leblanc fit labels but call the in-situ line methods, not the fit methods.
	 */
	public static Item getAddInSituItem (Map<Item, ISelectedItem> map, IRadioMenu radioMenu)
	{
		Item item = new Item (SELECT_MODEL);
		 Item item2 = new Item (FIT_POINTS_MANN);
		 item.add (item2);
         map.put(item2, new ISelectedItem() {
             @Override
             public void run ()
             {
                 radioMenu.runMannInSituLine ();
             }
         });
         // item2 can be reassigned here because the previous leaf has already been added and
         // mapped.
         item2 = new Item (FIT_POINTS_LEBLANC);
		 item.add (item2);
         map.put(item2, new ISelectedItem() {
             @Override
             public void run ()
             {
                 radioMenu.runLeblancInSituLine ();
             }
         });
		return item;
	}

	/**
	 * The HIGeoCAT submenu gets one leaf per CMEType, each calling runChooseCatalog with false.
	 * The LINKCAT submenu gets only an SSE leaf, which passes true.
	 */
	public static Item getChooseCatalogItem (Map<Item, ISelectedItem> map, IRadioMenu radioMenu)
	{
		Item item = new Item (CHOOSE_CATALOG);

		Item item1 = new Item ("HELCATS HIGeoCAT");
		item.add (item1);
		for (CMEType type: CMEType.values ())
		{
			Item item2 = new Item (type.getName ());
			map.put (item2, new ISelectedItem () {
				@Override
				public void run () {
					radioMenu.runChooseCatalog (false, type);
				}
			});
			item1.add (item2);
		}
		// linkcat
		item1 = new Item ("HELCATS LINKCAT");
		item.add (item1);
		Item item2 = new Item (CMEType.SSE.getName ());
		map.put (item2, new ISelectedItem () {
			@Override
			public void run () {
				radioMenu.runChooseCatalog (true, CMEType.SSE);
			}
		});
		item1.add (item2);
		return item;
	}


	/**
	 * The four point-handling leaves sit directly under the parent. A nested fit group follows
	 * them.
	 */
	public static Item getAddFitItem (Map<Item, ISelectedItem> map, IRadioMenu radioMenu)
	{
		Item item = new Item (ADD_FIT);
		 Item item2 = new Item (CLICK_POINTS);
		 item.add (item2);
		 map.put(item2, new ISelectedItem() {
			 @Override
			 public void run ()
			 {
				 radioMenu.runClickPoints();
			 }
		 });
		 item2 = new Item (REMOVE_LAST_POINT);
		 item.add (item2);
		 map.put(item2, new ISelectedItem() {
			 @Override
			 public void run ()
			 {
				 radioMenu.runRemoveLastPoint();
			 }
		 });
		 item2 = new Item (CLICK_POINTS_FILE);
		 item.add (item2);
		 map.put(item2, new ISelectedItem() {
			 @Override
			 public void run ()
			 {
				 radioMenu.runClickPointsFile();
			 }
		 });
		 item2 = new Item (SAVE_POINTS_FILE);
		 item.add (item2);
		 map.put(item2, new ISelectedItem() {
			 @Override
			 public void run ()
			 {
				 radioMenu.runSavePoints();
			 }
		 });
		 // item3 is a group with no map entry. Its two leaves are mapped and added to item3 rather
		 // than to item, so the fit choices sit one level deeper.
		 Item item3 = new Item (FIT_POINTS);
		 item.add (item3);
		 item2 = new Item (FIT_POINTS_MANN);
		 map.put(item2, new ISelectedItem() {
			 @Override
			 public void run ()
			 {
				 radioMenu.runMannFitPoints();
			 }
		 });
		 item3.add (item2);
		 
		 item2 = new Item (FIT_POINTS_LEBLANC);
		 map.put(item2, new ISelectedItem() {
			 @Override
			 public void run ()
			 {
				 radioMenu.runLeblancFitPoints();
			 }
		 });
		 item3.add (item2);
		 
		 
		return item;
	}

	/**
	 * Zoom parent with two leaves, one to set the zoom and one to reset it.
	 */
	public static Item getZoomItem (Map<Item, ISelectedItem> map, IRadioMenu radioMenu)
	{
		Item item = new Item (ZOOM);
		 Item item2 = new Item (ZOOM_SET);
		 item.add (item2);
		 map.put(item2, new ISelectedItem() {
			 @Override
			 public void run ()
			 {
				 radioMenu.runSetZoom ();
			 }
		 });
		 item2 = new Item (ZOOM_RESET);
		 item.add (item2);
		 map.put(item2, new ISelectedItem() {
			 @Override
			 public void run ()
			 {
				 radioMenu.runResetZoom ();
			 }
		 });
		return item;
	}

}
