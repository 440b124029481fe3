/*
 * Declares callbacks a menu triggers to show every planet, probe or comet, the start and end
 * markers, or one chosen element.
 */
package fr.meldator.irap.pt.client.controller.common;

import fr.meldator.irap.spaceElement.SpaceElement;

public interface ISpaceElementMenu
{
    public void runShowAllPlanets();

    public void runShowAllProbes();

    public void runShowAllComets();

    public void runShowStartEnd();

    public void runShowPlanet(final SpaceElement planetName);

    public void runShowProbe(final SpaceElement probeName);

    public void runShowComet(final SpaceElement cometName);

}
