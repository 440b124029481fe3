package fr.meldator.irap.pt.client.controller.eclipticPlane;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.spaceElement.Camera;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;

import java.util.Arrays;
import java.util.Map;

/**
 * Builds the menu items of the ecliptic plane. Each builder creates new Item objects and registers
 * their actions in the caller's map, so selecting an Item runs the ISelectedItem stored under it;
 * calling a builder again adds new entries and leaves the old ones.
 */
public class EclipticPlaneItemBuilder {

  /**
   * The same "All" label is used in every submenu; each use is a separate Item.
   */
  final static String SHOW_ALL = "All";
  final static String JMAP_FOV = "J-Map";

  final static String SHOW_PLANETS = "Show/Hide Planets";
  final static String SHOW_PROBES = "Show/Hide Probes";
  final static String SHOW_COMETS = "Show/Hide Comets";
  final static String SHOW_START_END = "Show/Hide Start/End";
  final static String SHOW_FOVS = "Show/Hide FOVs";
  final static String SHOW_MAP_ENLIL = "Show/Hide Map ENLIL";
  final static String SHOW_SHOCK = "Show/Hide Shock waves";
  final static String RESET_OBJECTS = "Reset objects";
  final static String SEARCH_COMETS = "Search Comets";
  final static String THIN = "Thin";
  final static String SPIRAL_WIDTH_DELTAv = "Spiral width : \u0394v";
  final static String SPIRAL_WIDTH_DELTAphi = "Spiral width : \u0394\u03C6";
  final static String SPIRAL_WIDTH_DELTAt = "Spiral width : \u0394t";
  final static String B_FIELD_MAP = "Show BField Map";
  final static String SPEED_MAP = "Show Speed Map";
  final static String DENSITY_MAP = "Show Density Map";
  final static String NO_MAP = "Hide Map";
  final static String SHOW_CME = "Show/Hide CME";
  final static String SHOW_SPIRAL = "Show/Hide Spiral";

  /**
   * Create and return the show/hide planets item.
   * <p>
   *   Same goes for every {@code getXXXItem} method.
   * </p>
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getShowPlanetsItem(Map<Item, ISelectedItem> map,
                                        IEclipticPlane iEclipticPlane) {
    Item itemPlanets = new Item(SHOW_PLANETS);
    Item itemAll = new Item(SHOW_ALL);
    itemPlanets.add(itemAll);
    map.put(itemAll, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowAllPlanets();
      }
    });
    // The planet list is read when the menu is built; planets added later appear only after a
    // rebuild.
    for (SpaceElement se : SpaceElementCollection.getSpaceElementWrapper().getPlanets()) {
      Item item = new Item(se.getName());
      itemPlanets.add(item);
      map.put(item, new ISelectedItem() {
        @Override
        public void run() {
          iEclipticPlane.runShowPlanet(se);
        }
      });
    }
    return itemPlanets;
  }

  /**
   * Create and return the show/hide probes item menu.
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getShowProbesItem(Map<Item, ISelectedItem> map, IEclipticPlane iEclipticPlane) {
    Item itemProbes = new Item(SHOW_PROBES);
    Item itemAll = new Item(SHOW_ALL);
    itemProbes.add(itemAll);
    map.put(itemAll, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowAllProbes();
      }
    });
    for (SpaceElement se : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
      // Probes that are not defined get no entry; probes are labelled with their long name, while
      // planets and comets use their short name.
      if (se.isDefined()) {
        Item item = new Item(se.getLongName());
        itemProbes.add(item);
        map.put(item, new ISelectedItem() {
          @Override
          public void run() {
            iEclipticPlane.runShowProbe(se);
          }
        });
      }
    }
    return itemProbes;
  }

  /**
   * Create and return the show/hide comets item menu.
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getShowCometsItem(Map<Item, ISelectedItem> map,
                                       IEclipticPlane iEclipticPlane) {
    Item itemComets = new Item(SHOW_COMETS);
    Item itemAll = new Item(SHOW_ALL);
    itemComets.add(itemAll);
    map.put(itemAll, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowAllComets();
      }
    });
    for (SpaceElement se : SpaceElementCollection.getSpaceElementWrapper().getComets()) {
      Item item = new Item(se.getName());
      itemComets.add(item);
      map.put(item, new ISelectedItem() {
        @Override
        public void run() {
          iEclipticPlane.runShowComet(se);
        }
      });
    }
    return itemComets;
  }

  /**
   * Create and return the show/hide start/end item menu
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getShowStartEndItem(Map<Item, ISelectedItem> map,
                                         IEclipticPlane iEclipticPlane) {
    Item showStartEnd = new Item(SHOW_START_END);
    // A leaf item with no submenu: selecting it toggles start/end directly.
    map.put(showStartEnd, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowStartEnd();
      }
    });
    return showStartEnd;
  }

  /**
   * Create and return the show/hide CME item menu
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getShowCMEItem(Map<Item, ISelectedItem> map, IEclipticPlane iEclipticPlane) {
    Item showCME = new Item(SHOW_CME);
    map.put(showCME, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowCME();
      }
    });
    return showCME;
  }


  /**
   * Create and return the show/hide Spiral item menu
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getShowSpiralItem(Map<Item, ISelectedItem> map, IEclipticPlane iEclipticPlane) {
    Item spiral = new Item(SHOW_SPIRAL);

    Item thin = new Item(THIN);
    Item czewskiDeltaV = new Item(SPIRAL_WIDTH_DELTAv);
    Item czewskiDeltaphi = new Item(SPIRAL_WIDTH_DELTAphi);
    Item czewskiDeltat = new Item(SPIRAL_WIDTH_DELTAt);

    spiral.addAll(
            Arrays.asList(czewskiDeltaphi));

    // Associating key to item
    map.put(thin, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowSpiral("thin");
      }
    });

    map.put(czewskiDeltaV, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowSpiral("spiralDeltaV");
      }
    });

    map.put(czewskiDeltaphi, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowSpiral("spiralDeltaPhi");
      }
    });

    map.put(czewskiDeltat, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowSpiral("spiralDeltaT");
      }
    });
    return spiral;
  }

  /**
   * Create and return the show/hide FOVs item menu
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getShowFovsItem(Map<Item, ISelectedItem> map, IEclipticPlane iEclipticPlane,
                                     boolean showJMapItem) {
    Item itemFovs = new Item(SHOW_FOVS);
    // The J-Map entry comes first and exists only when the caller asks for it.
    if (showJMapItem) {
      Item showJMapAll = new Item(JMAP_FOV);
      map.put(showJMapAll, new ISelectedItem() {
        @Override
        public void run() {
          iEclipticPlane.runShowJMapFOV();
        }
      });
      itemFovs.add(showJMapAll);
    }

    for (final Probe probe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
      // Only defined probes that are observers get a FOV submenu, and each such submenu always has
      // an "All" entry.
      if (probe.isDefined() && probe.isObserver()) {
        Item itemFovCamera = new Item(probe.getLongName());
        Item itemAll = new Item(SHOW_ALL);
        itemFovCamera.add(itemAll);

        map.put(itemAll, new ISelectedItem() {
          @Override
          public void run() {
            // Actions use the probe's short name while the label shows the long name.
            iEclipticPlane.runShowAllFOVs(probe.getName());
          }
        });

        // getCameras may return null, in which case the probe submenu holds only "All".
        if (SpaceElementCollection.getCameras(probe.getName()) != null) {
          for (final Camera camera : SpaceElementCollection.getCameras(probe.getName())) {
            Item item = new Item(camera.getName());
            map.put(item, new ISelectedItem() {
              @Override
              public void run() {
                iEclipticPlane.runShowFOV(probe.getName(), camera.getName());
              }
            });
            itemFovCamera.add(item);
          }
        }
        itemFovs.add(itemFovCamera);
      }
    }
    return itemFovs;
  }


  /**
   * Create and return the show/hide Shockwave item menu
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getShowShockwaves(Map<Item, ISelectedItem> map,
                                       IEclipticPlane iEclipticPlane) {
    Item showShock = new Item(SHOW_SHOCK);
    map.put(showShock, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runShowShocks();
      }
    });
    return showShock;
  }

  /**
   * Create and return the search comets item.
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getSearchCometsItem(Map<Item, ISelectedItem> map,
                                         IEclipticPlane iEclipticPlane) {
    Item searchComets = new Item(SEARCH_COMETS);
    map.put(searchComets, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.searchComets();
      }
    });
    return searchComets;
  }

  /**
   * Create and return the reset objects item menu
   *
   * @param map map associating an item with a runnable
   * @param iEclipticPlane action to perform on the ecliptic plane
   * @return the {@code Item} containing every items created in the method
   */
  public static Item getResetObjectsItem(Map<Item, ISelectedItem> map,
                                         IEclipticPlane iEclipticPlane) {
    Item resetObjects = new Item(RESET_OBJECTS);
    map.put(resetObjects, new ISelectedItem() {
      @Override
      public void run() {
        iEclipticPlane.runReset();
      }
    });
    return resetObjects;
  }
}
