/*
 * Builds the two top-level entries of the center menu and records, in the caller's map, what runs
 * when an entry is chosen; each action calls runChoose on the supplied ISearchComets.
 */
package fr.meldator.irap.pt.client.controller.searchComets;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.spaceElement.SpaceElement;

import java.util.Map;

/**
 * Builds center-menu items and registers in map the action run when each is selected.
 */
public class SearchCometsItemBuilder {


    private final static String PLANETS = "Planets";
    private final static String SUN = "SUN";

    /**
     * Only the child items, one per planet from SpaceElementCollection.getPlanets(), get actions;
     * the Planets parent itself has no entry in the map.
     */
    public  static Item getPlanetItem(final Map<Item, ISelectedItem> map, final ISearchComets searchCometsMenu) {

        final Item root = new Item(PLANETS);

        for (final SpaceElement spaceElement : SpaceElementCollection.getPlanets()) {
            Item tmp = new Item(spaceElement.getName());
            root.add(tmp);
            // Each action captures its own loop variable, so every child passes its own planet to
            // runChoose.
            map.put(tmp, new ISelectedItem() {
                @Override
                public void run() {
                    searchCometsMenu.runChoose(spaceElement);
                }
            });
        }

        return root;
    }

    public static Item getSunItem(Map<Item, ISelectedItem> map, final ISearchComets searchCometsMenu) {
        final Item root = new Item(SUN);
        map.put(root, new ISelectedItem() {
            @Override
            public void run() {
                    // The Sun is looked up when the item is chosen, not when the menu is built.
                    searchCometsMenu.runChoose(SpaceElementCollection.getSpaceElementWrapper().getSun());
            }
        });
        return root;
    }


}
