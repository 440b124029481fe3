/*
 * Callbacks that receive the space element picked as a start or end point.
 */
package fr.meldator.irap.pt.client.controller.tools.common;

import fr.meldator.irap.spaceElement.SpaceElement;

public interface IStartEndController {

    void runStartPoint(SpaceElement element);
    void runEndPoint(SpaceElement element);

}
