/*
 * Declares the actions a Carrington view menu can trigger on top of the space-element menu:
 * choosing a map type, clicking CME source or extent, showing flares, shocks or Hcs, and
 * resetting.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.map.CarringtonMapType;
import fr.meldator.irap.pt.client.controller.common.ISpaceElementMenu;

public interface ICarringtonMenu extends ISpaceElementMenu {
    void runCarringtonMap(CarringtonMapType type);
    void runCMEClickSource();
    void runCMEClickExtent();
    void runShowAllFlares();
    void runShowFlares(Flare.FlareType type);
    void runShowShocks();
    void runShowHcs();
    void runReset();
}
