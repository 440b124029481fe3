/*
 * Each method builds one menu Item. As a side effect, it puts into the caller's map an
 * ISelectedItem for every selectable leaf, and that action forwards to the given ICatalog. Planet,
 * probe and comet groups are filled from SpaceElementCollection at call time, with one child per
 * element, whose action passes that element to runChooseElement.
 */
package fr.meldator.irap.pt.client.controller.tools.catalog;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;

import java.util.Map;

/**
 * Builds catalog menu items. Each selectable item is stored in items with the action that selects
 * its element.
 */
public class CatalogItemBuilder {

    public static Item getAllItem(final Map<Item, ISelectedItem> items, final ICatalog catalog) {

        // A single item whose action selects every element.
        Item all = new Item("All");

        items.put(all, new ISelectedItem() {
            @Override
            public void run() {
                catalog.runChooseAll();
            }
        });

        return all;
    }

    public static Item getPlanetItem(final Map<Item, ISelectedItem> items, final ICatalog catalog) {

        Item planets = new Item("Planets");

        // The group item itself gets no map entry; an empty collection yields an empty group.
        for (final Planet p : SpaceElementCollection.getPlanets()) {
            final Item planet = new Item(p.getName());
            planets.add(planet);

            // p is final per iteration, so each callback selects its own planet.
            items.put(planet, new ISelectedItem() {
                @Override
                public void run() {
                    catalog.runChooseElement(p);
                }
            });
        }
        return planets;
    }

    public static Item getProbeItem(final Map<Item, ISelectedItem> items, final ICatalog catalog) {
        Item probes = new Item("Probes");

        for (final Probe p : SpaceElementCollection.getProbes()) {
            // Probes are labelled by long name, while planets and comets are labelled by name.
            final Item probe = new Item(p.getLongName());
            probes.add(probe);

            items.put(probe, new ISelectedItem() {
                @Override
                public void run() {
                    catalog.runChooseElement(p);
                }
            });
        }
        return probes;
    }

    public static Item getCometItem(final Map<Item, ISelectedItem> items, final ICatalog catalog) {
        Item comets = new Item("Comets");

        for (final Comet c : SpaceElementCollection.getComets()) {
            final Item comet = new Item(c.getName());
            comets.add(comet);

            items.put(comet, new ISelectedItem() {
                @Override
                public void run() {
                    catalog.runChooseElement(c);
                }
            });
        }
        return comets;
    }
}
