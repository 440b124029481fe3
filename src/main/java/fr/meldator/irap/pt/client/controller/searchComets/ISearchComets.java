/*
 * Callback through which a center-menu entry hands its chosen space element back to the dialog.
 */
package fr.meldator.irap.pt.client.controller.searchComets;

import fr.meldator.irap.spaceElement.SpaceElement;

public interface ISearchComets {
    public void runChoose(final SpaceElement sourceToDisplay);
}
