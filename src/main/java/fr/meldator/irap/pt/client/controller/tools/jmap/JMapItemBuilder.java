/*
 * Builds the J-map menu as trees of Item objects and, for each selectable entry, registers an
 * ISelectedItem callback in the caller's disablerMap that forwards the choice to the matching
 * IJMapMenu method. Each builder returns one top-level Item and adds to the shared map as a side
 * effect, so callers must pass the same map they later use to dispatch selections. Instrument,
 * catalogue, planet, probe and comet entries are generated from the enums and
 * SpaceElementCollection at build time, so the menu reflects the data loaded when a builder runs.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.tool.radial.CMEType;

import java.util.Arrays;
import java.util.Map;

public class JMapItemBuilder {
  /**
   * Menu labels; these are package-visible, while the two zoom point labels below are public.
   */
  static final String CHOOSE_MAP = "Choose map";
  static final String CHOOSE_CATALOG = "Choose Catalogue";
  static final String SELECT_FIT = "Select fit by click";
  static final String ADD_FIT = "Add fit points";
  static final String CLICK_POINTS = "Enter points by click";
  static final String REMOVE_LAST_POINT = "Remove last point";
  static final String CLICK_POINTS_FILE = "Load file of points";
  static final String SAVE_POINTS_FILE = "Save points";
  static final String FIT_POINTS = "Fit points";
  static final String SHOW_PLANETS = "Show/Hide Planets";
  static final String SHOW_PROBES = "Show/Hide Probes";
  static final String SHOW_COMETS = "Show/Hide Comets";
  static final String SHOW_START_END = "Show/Hide Start/End";
  static final String SHOW_ALL = "All";
  static final String ZOOM = "Zoom";
  static final String ZOOM_RESET = "Reset";
  static final String RESET_OBJECTS = "Reset objects";
  public static final String ZOOM_P1 = "P1 : ";
  public static final String ZOOM_P2 = "P2 : ";

  /**
   * Adds one child per instrument whose observing probe is defined, each with REAL and ENLIL
   * children named after SourceType; instruments without a defined probe are left out, and the
   * root itself gets no callback. Each callback captures its own loop instrument, so choosing
   * SECCHI-A then ENLIL calls runChooseMap("SECCHI-A", "ENLIL").
   */
  public static Item getChooseMapItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item chooseMap = new Item(CHOOSE_MAP);
    for (JMapModel.InstrumentFov instr: JMapModel.InstrumentFov.values()) {
      if (SpaceElementCollection.getSpaceElementWrapper().getProbe(instr.getObs()).isDefined()) {
        Item instrItem = new Item(instr.getName());
        Item realItem = new Item(JMapModel.SourceType.REAL.name());
        Item enlilItem = new Item(JMapModel.SourceType.ENLIL.name());
        instrItem.addAll(Arrays.asList(realItem, enlilItem));
        disablerMap.put(realItem, new ISelectedItem() {
          @Override
          public void run() {
            iJMap.runChooseMap(instr.getName(), JMapModel.SourceType.REAL.name());
          }
        });
        disablerMap.put(enlilItem, new ISelectedItem() {
          @Override
          public void run() {
            iJMap.runChooseMap(instr.getName(), JMapModel.SourceType.ENLIL.name());
          }
        });
        chooseMap.add(instrItem);
      }
    }
    return chooseMap;
  }

  /**
   * Every CMEType value, SSE included, goes under HIGeoCAT with false as the first argument, while
   * LINKCAT holds only SSE with true, so SSE can be chosen under both branches with different
   * flags. The two catalogue parents get no callback.
   */
  public static Item getChooseCatalogItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item chooseCatalog = new Item(CHOOSE_CATALOG);
    Item helcats = new Item("HELCATS HIGeoCAT");
    chooseCatalog.add(helcats);
    for (CMEType cmeType : CMEType.values()) {
      Item checkItem = new Item(cmeType.getName());
      disablerMap.put(checkItem, new ISelectedItem() {
        @Override
        public void run() {
          iJMap.runChooseCatalog(false, cmeType);
        }
      });
      helcats.add(checkItem);
    }
    Item linkcat = new Item("HELCATS LINKCAT");
    chooseCatalog.add(linkcat);
    Item sseCheckitem = new Item(CMEType.SSE.getName());
    disablerMap.put(sseCheckitem, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runChooseCatalog(true, CMEType.SSE);
      }
    });
    linkcat.add(sseCheckitem);

    return chooseCatalog;
  }

  /**
   * A leaf: the returned item is itself the map key and has no children.
   */
  public static Item getSelectFitItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item selectFit = new Item(SELECT_FIT);
    disablerMap.put(selectFit, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runSelectFit();
      }
    });
    return selectFit;
  }

  /**
   * Five children in fixed order (click entry, remove last point, load file, save, run fit), each
   * mapped to one IJMapMenu action; the parent has no callback.
   */
  public static Item getAddFitItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item addFit = new Item(ADD_FIT);
    Item clickPoints = new Item(CLICK_POINTS);
    addFit.add(clickPoints);
    disablerMap.put(clickPoints, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runClickPoints();
      }
    });
    Item removeLastPoint = new Item(REMOVE_LAST_POINT);
    addFit.add(removeLastPoint);
    disablerMap.put(removeLastPoint, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runRemoveLastPoint();
      }
    });
    Item points = new Item(CLICK_POINTS_FILE);
    addFit.add(points);
    disablerMap.put(points, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runClickPointsFile();
      }
    });
    Item savePoints = new Item(SAVE_POINTS_FILE);
    addFit.add(savePoints);
    disablerMap.put(savePoints, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runSavePoints();
      }
    });
    Item fit = new Item(FIT_POINTS);
    addFit.add(fit);
    disablerMap.put(fit, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runFitPoints();
      }
    });
    return addFit;
  }

  /**
   * The All entry comes first, then one entry per planet labelled by its name; each callback
   * receives the planet object itself, not its label.
   */
  public static Item getShowPlanetsItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item showItem = new Item(SHOW_PLANETS);
    Item showAll = new Item(SHOW_ALL);
    showItem.add(showAll);
    disablerMap.put(showAll, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runShowAllPlanets();
      }
    });
    for(SpaceElement spaceElement : SpaceElementCollection.getPlanets()) {
      Item checkItem = new Item(spaceElement.getName());
      showItem.add(checkItem);
      disablerMap.put(checkItem, new ISelectedItem() {
        @Override
        public void run() {
          iJMap.runShowPlanet(spaceElement);
        }
      });
    }
    return showItem;
  }

  public static Item getShowProbesItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item showItem = new Item(SHOW_PROBES);
    Item showAll = new Item(SHOW_ALL);
    showItem.add(showAll);
    disablerMap.put(showAll, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runShowAllProbes();
      }
    });
    // only defined probes
    for(Probe probe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
      // Undefined probes get no entry, and defined ones are labelled with their long name, unlike
      // planets and comets.
      if (probe.isDefined()) {
        Item checkItem = new Item(probe.getLongName());
        showItem.add(checkItem);
        disablerMap.put(checkItem, new ISelectedItem() {
          @Override
          public void run() {
            iJMap.runShowProbe(probe);
          }
        });
      }
    }
    return showItem;
  }

  /**
   * Same layout as the planet menu, built from the comet list.
   */
  public static Item getShowCometsItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item showItem = new Item(SHOW_COMETS);
    Item showAll = new Item(SHOW_ALL);
    showItem.add(showAll);
    disablerMap.put(showAll, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runShowAllComets();
      }
    });
    for(SpaceElement spaceElement : SpaceElementCollection.getComets()) {
      Item checkItem = new Item(spaceElement.getName());
      showItem.add(checkItem);
      disablerMap.put(checkItem, new ISelectedItem() {
        @Override
        public void run() {
          iJMap.runShowComet(spaceElement);
        }
      });
    }
    return showItem;
  }

  /**
   * A single toggle with no children that is its own map key.
   */
  public static Item getShowStartEndItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item showItem = new Item(SHOW_START_END);
    disablerMap.put(showItem, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runShowStartEnd();
      }
    });
    return showItem;
  }

  /**
   * P1, P2 and Reset in that order; each only forwards to IJMapMenu, which holds any zoom state.
   */
  public static Item getZoomItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item zoomItem = new Item(ZOOM);
    Item p1 = new Item(ZOOM_P1);
    zoomItem.add(p1);
    disablerMap.put(p1, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runZoomP1();
      }
    });
    Item p2 = new Item(ZOOM_P2);
    zoomItem.add(p2);
    disablerMap.put(p2, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runZoomP2();
      }
    });
    Item reset = new Item(ZOOM_RESET);
    zoomItem.add(reset);
    disablerMap.put(reset, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runResetZoom();
      }
    });
    return zoomItem;
  }

  /**
   * A single leaf whose callback asks IJMapMenu to reset the objects.
   */
  public static Item getShowResetObjectsItem(Map< Item, ISelectedItem> disablerMap, IJMapMenu iJMap) {
    Item reset = new Item(RESET_OBJECTS);
    disablerMap.put(reset, new ISelectedItem() {
      @Override
      public void run() {
        iJMap.runReset();
      }
    });
    return reset;
  }
}
