/*
 * Actions the ecliptic plane menu can trigger, adding CME, field-of-view, spiral, shock, reset and
 * comet search commands to the inherited ones.
 */
package fr.meldator.irap.pt.client.controller.eclipticPlane;

import fr.meldator.irap.pt.client.controller.common.ISpaceElementMenu;

public interface IEclipticPlane extends ISpaceElementMenu {

    void runShowCME();

    void runShowJMapFOV();

    void runShowFOV(String probeName, String cameraName);

    void runShowAllFOVs(String probeName);

    void runReset();

    void searchComets();

    void runShowSpiral(String mode);

    void runShowShocks();

}
