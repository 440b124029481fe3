/*
 * Callbacks for choosing one space element, or all of them, as the catalogue target.
 */
package fr.meldator.irap.pt.client.controller.tools.catalog;

import fr.meldator.irap.spaceElement.SpaceElement;

public interface ICatalog {

    public void runChooseElement(SpaceElement element);

    public void runChooseAll();


}
