/*
 * Builds menu items for choosing a start or end point among planets, probes, comets and the sun.
 * Each method creates a top-level Item, adds one child per element, and records in the caller's
 * map an ISelectedItem whose run passes that element to the controller. The map is filled as a
 * side effect and shared across calls, so callers typically build all groups into one map and
 * later look up the chosen Item to run its action. Starting and ending variants differ only in
 * calling runStartPoint or runEndPoint. Group items get no map entry; only leaves do.
 */
package fr.meldator.irap.pt.client.controller.tools.common;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.spaceElement.SpaceElement;

import java.util.Map;

public class StartEndItemBuilder {

    /**
     * Labels of the top-level group items.
     */
    private static final String PLANETS = "Planets";
    private static final String PROBES = "Probes";
    private static final String COMETS = "Comets";
    private static final String SUN = "SUN";

    public static Item getStartingPlanetItem(Map<Item, ISelectedItem> items, IStartEndController controller) {
        Item planets = new Item(PLANETS);
        for (SpaceElement element: SpaceElementCollection.getPlanets()) {
            // Planet and comet children are labelled with getName, probes with getLongName.
            Item planetSubItem = new Item(element.getName());
            planets.add(planetSubItem);
            // The action captures this loop's element, so each child dispatches its own element;
            // lookups rely on Item's equality as the map key.
            items.put(planetSubItem, new ISelectedItem() {
                @Override
                public void run() {
                    controller.runStartPoint(element);
                }
            });
        }
        return planets;
    }

    public static Item getStartingProbeItem(Map<Item, ISelectedItem> items, IStartEndController controller) {
        Item probes = new Item(PROBES);
        for (SpaceElement element: SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
            // Probes whose isDefined is false are left out of both the menu and the map, so the
            // group can end up with no children.
            if (element.isDefined()) {
                Item probesSubItem = new Item(element.getLongName());
                probes.add(probesSubItem);
                items.put(probesSubItem, new ISelectedItem() {
                    @Override
                    public void run() {
                        controller.runStartPoint(element);
                    }
                });
            }
        }
        return probes;
    }

    public static Item getStartingCometItem(Map<Item, ISelectedItem> items, IStartEndController controller) {
        Item comets = new Item(COMETS);
        for (SpaceElement element: SpaceElementCollection.getComets()) {
            Item cometSubItem = new Item(element.getName());
            comets.add(cometSubItem);
            items.put(cometSubItem, new ISelectedItem() {
                @Override
                public void run() {
                    controller.runStartPoint(element);
                }
            });
        }
        return comets;
    }

    public static Item getStartingSunItem(Map<Item, ISelectedItem> items, IStartEndController controller) {
        Item sun = new Item(SUN);
        // The sun is a single leaf registered directly; its element is fetched when run is called,
        // not when the item is built.
        items.put(sun, new ISelectedItem() {
            @Override
            public void run() {
                controller.runStartPoint(SpaceElementCollection.getSpaceElementWrapper().getSun());
            }
        });
        return sun;
    }

    public static Item getEndingPlanetItem(Map<Item, ISelectedItem> items, IStartEndController controller) {
        Item planets = new Item(PLANETS);
        // Same as the starting planet builder but the action calls runEndPoint.
        for (SpaceElement element: SpaceElementCollection.getPlanets()) {
            Item planetSubItem = new Item(element.getName());
            planets.add(planetSubItem);
            items.put(planetSubItem, new ISelectedItem() {
                @Override
                public void run() {
                    controller.runEndPoint(element);
                }
            });
        }
        return planets;
    }

    public static Item getEndingProbeItem(Map<Item, ISelectedItem> items, IStartEndController controller) {
        Item probes = new Item(PROBES);
        // Same isDefined filtering as the starting probe builder, dispatching to runEndPoint.
        for (SpaceElement element: SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
            if (element.isDefined()) {
                Item probesSubItem = new Item(element.getLongName());
                probes.add(probesSubItem);
                items.put(probesSubItem, new ISelectedItem() {
                    @Override
                    public void run() {
                        controller.runEndPoint(element);
                    }
                });
            }
        }
        return probes;
    }

    public static Item getEndingCometItem(Map<Item, ISelectedItem> items, IStartEndController controller) {
        Item comets = new Item(COMETS);
        // Same as the starting comet builder but the action calls runEndPoint.
        for (SpaceElement element: SpaceElementCollection.getComets()) {
            Item cometSubItem = new Item(element.getName());
            comets.add(cometSubItem);
            items.put(cometSubItem, new ISelectedItem() {
                @Override
                public void run() {
                    controller.runEndPoint(element);
                }
            });
        }
        return comets;
    }

    public static Item getEndingSunItem(Map<Item, ISelectedItem> items, IStartEndController controller) {
        Item sun = new Item(SUN);
        // Like the starting sun item, the sun element is resolved only when the action runs, then
        // passed to runEndPoint.
        items.put(sun, new ISelectedItem() {
            @Override
            public void run() {
                controller.runEndPoint(SpaceElementCollection.getSpaceElementWrapper().getSun());
            }
        });
        return sun;
    }

}
