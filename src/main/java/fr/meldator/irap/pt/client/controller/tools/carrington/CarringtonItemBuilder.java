/*
 * Builds the Carrington view's menu as a tree of Item objects. For each selectable item it puts an
 * ISelectedItem callback into the caller's nodeFactory map, and that callback forwards the choice
 * to an ICarringtonMenu method. The map-type subtree mirrors the catalog tree from
 * CarringtonModel.getTreeCMaps, while the planet, probe and comet submenus reflect
 * SpaceElementCollection at the moment they are built. Parent items get no callback of their own;
 * only leaves and the All entries are registered.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.map.CarringtonMapType;
import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.spaceElement.SpaceElement;

import java.util.Map;

public class CarringtonItemBuilder {

    /**
     * Menu labels; SOURCE, EXTENT and SHOW_ALL are reused as child labels in several submenus.
     */
    static final String SHOW_PLANETS = "Show/Hide Planets";
    static final String SHOW_PROBES = "Show/Hide Probes";
    static final String SHOW_COMETS = "Show/Hide Comets";
    static final String SHOW_START_END = "Show/Hide Start/End";
    static final String SHOW_FLARES = "Show/Hide Flares";
    static final String SHOW_SHOCKS = "Show/Hide Shock waves";
    static final String SHOW_HCS = "Show/Hide HCS";
    static final String RESET_OBJECTS = "Reset objects";
    static final String SOURCE = "Click source";
    static final String EXTENT = "Click extent";
    static final String SHOW_ALL = "All";
    public static final String DEFINE_CME = "Define CME";
    public static final String DEFINE_SPIRAL = "Define Spiral";


    /**
     * Converts the whole catalog tree, starting at its root, into menu items.
     */
    public static Item getCarringtonMapItem(Map<Item, ISelectedItem> nodeFactory,
                                            ICarringtonMenu iCarrington) {
        MTreeNode rootPanel = CarringtonModel.getTreeCMaps();
        return getCMapItem(rootPanel, nodeFactory, iCarrington);
    }

    /**
     * Nodes below level 4 become branch items holding their recursively built children; a node at
     * level 4 or deeper becomes a leaf whose own children are not turned into items.
     */
    private static Item getCMapItem(MTreeNode cMapNode, Map<Item, ISelectedItem> nodeFactory,
                                    ICarringtonMenu iCarrington) {
        if (cMapNode.getLevel() < 4) {
            Item node = new Item(cMapNode.getName());
            for (MTreeNode child : cMapNode.getChildren()) {
                node.add(getCMapItem(child, nodeFactory, iCarrington));
            }
            return node;
        } else {
            // The callback treats the leaf as a measurement node: its parent names the instrument
            // and its grandparent the observer, matching the observer, instrument, measurement
            // layout built by CarringtonModel.getTreeCMaps.
            Item node = new Item(cMapNode.getName());
            nodeFactory.put(node, new ISelectedItem() {
                @Override
                public void run() {
                    // A new CarringtonMapType is built on each selection, so separate selections
                    // share no map type object.
                    CarringtonMapType cMapType = new CarringtonMapType();
                    cMapType.setProbe(cMapNode.getParent().getParent().getName());
                    cMapType.setInstrument(cMapNode.getParent().getName());
                    cMapType.setMeasurement(cMapNode.getName());
                    // Only the first child, if any, is taken as the radial distance, e.g. the
                    // first altitude listed under the measurement.
                    if (cMapNode.hasChild()) {
                        cMapType.getRadialDistances().add(
                                cMapNode.getChildren().get(0).getName());
                    }
                    iCarrington.runCarringtonMap(cMapType);
                }
            });

            return node;
        }
    }
    /**
     * Define CME gets Click source and Click extent children, bound to runCMEClickSource and
     * runCMEClickExtent.
     */
    public static Item getDefineCMEItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item parent = new Item(DEFINE_CME);
        final Item sourceItem = new Item(SOURCE);
        parent.add(sourceItem);
        nodeFactory.put(sourceItem, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runCMEClickSource();
            }
        });
        final Item extentItem = new Item(EXTENT);
        parent.add(extentItem);
        nodeFactory.put(extentItem, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runCMEClickExtent();
            }
        });
        return parent;
    }

    /**
     * Same layout as getDefineCMEItem under the Define Spiral label, and its two children call the
     * same runCMEClickSource and runCMEClickExtent methods.
     */
    public static Item getDefineSpiralItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item parent = new Item(DEFINE_SPIRAL);
        final Item sourceItem = new Item(SOURCE);
        parent.add(sourceItem);
        nodeFactory.put(sourceItem, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runCMEClickSource();
            }
        });
        final Item extentItem = new Item(EXTENT);
        parent.add(extentItem);
        nodeFactory.put(extentItem, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runCMEClickExtent();
            }
        });
        return parent;
    }
    /**
     * An All entry comes first, followed by one entry per planet labelled with its name; each
     * callback captures its own planet from the loop.
     */
    public static Item getShowPlanetsItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item parent = new Item(SHOW_PLANETS);
        final Item allPlanet = new Item(SHOW_ALL);
        parent.add(allPlanet);
        nodeFactory.put(allPlanet, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runShowAllPlanets();
            }
        });
        for (SpaceElement spaceElement : SpaceElementCollection.getPlanets()) {
            final Item planetItem = new Item(spaceElement.getName());
            parent.add(planetItem);
            nodeFactory.put(planetItem, new ISelectedItem() {
                @Override
                public void run() {
                    iCarrington.runShowPlanet(spaceElement);
                }
            });
        }
        return parent;
    }

    public static Item getShowProbesItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item parent = new Item(SHOW_PROBES);
        final Item allProbes = new Item(SHOW_ALL);
        parent.add(allProbes);
        nodeFactory.put(allProbes, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runShowAllProbes();
            }
        });
        // Probes come from the space element wrapper, which must be non-null here; only defined
        // probes are listed, under their long names rather than the short names used for planets
        // and comets.
        for (SpaceElement spaceElement : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
            if (spaceElement.isDefined()) {
                final Item probeItem = new Item(spaceElement.getLongName());
                parent.add(probeItem);
                nodeFactory.put(probeItem, new ISelectedItem() {
                    @Override
                    public void run() {
                        iCarrington.runShowProbe(spaceElement);
                    }
                });
            }
        }
        return parent;
    }


    /**
     * Same layout as the planets submenu, built from SpaceElementCollection.getComets.
     */
    public static Item getShowCometsItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item parent = new Item(SHOW_COMETS);
        final Item allComets = new Item(SHOW_ALL);
        parent.add(allComets);
        nodeFactory.put(allComets, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runShowAllComets();
            }
        });
        for (SpaceElement spaceElement : SpaceElementCollection.getComets()) {
            final Item cometItem = new Item(spaceElement.getName());
            parent.add(cometItem);
            nodeFactory.put(cometItem, new ISelectedItem() {
                @Override
                public void run() {
                    iCarrington.runShowComet(spaceElement);
                }
            });
        }
        return parent;
    }

    /**
     * A single leaf with no submenu, registered directly, as are the shock, HCS and reset items
     * below.
     */
    public static Item getShowStartEndItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item item = new Item(SHOW_START_END);
        nodeFactory.put(item, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runShowStartEnd();
            }
        });

        return item;
    }

    public static Item getShowFlaresItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item parent = new Item(SHOW_FLARES);
        final Item allFlares = new Item(SHOW_ALL);
        parent.add(allFlares);
        nodeFactory.put(allFlares, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runShowAllFlares();
            }
        });
        // One entry per FlareType constant in declaration order, labelled like X-Class; each
        // callback passes its own type.
        for (final Flare.FlareType flareType : Flare.FlareType.values()) {
            final Item flareItem = new Item(flareType + "-Class");
            parent.add(flareItem);
            nodeFactory.put(flareItem, new ISelectedItem() {
                @Override
                public void run() {
                    iCarrington.runShowFlares(flareType);
                }
            });
        }
        return parent;
    }

    public static Item getShowShocksItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item item = new Item(SHOW_SHOCKS);
        nodeFactory.put(item, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runShowShocks();
            }
        });

        return item;
    }

    public static Item getShowHcsItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item item = new Item(SHOW_HCS);
        nodeFactory.put(item, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runShowHcs();
            }
        });

        return item;
    }

    public static Item getResetObjectsItem(Map<Item, ISelectedItem> nodeFactory, ICarringtonMenu iCarrington) {
        Item item = new Item(RESET_OBJECTS);
        nodeFactory.put(item, new ISelectedItem() {
            @Override
            public void run() {
                iCarrington.runReset();
            }
        });

        return item;
    }

}
