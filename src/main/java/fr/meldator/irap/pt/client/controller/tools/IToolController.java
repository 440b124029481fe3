/*
 * Contract for the tool panels: Tool lists the panels the ecliptic plane can show, and JMapTool
 * lists the JMap modes each panel tracks through an observable property.
 */
package fr.meldator.irap.pt.client.controller.tools;

import fr.meldator.irap.pt.client.controller.eclipticPlane.EclipticPlaneController;
import fr.meldator.irap.pt.client.controller.timestamp.TimestampController;

import javafx.beans.property.ObjectProperty;

public interface IToolController {

    enum Tool{RADIAL, COROTATION, SEP};
    enum JMapTool{INSITU, FIT, CLICK};

    public void setVisible(boolean value);

    /**
     * Receives the ecliptic plane controller and the shared timestamp controller after
     * construction.
     */
    public void initComponentWith(EclipticPlaneController eclipticPlaneController,TimestampController timestampController);

    public ObjectProperty<JMapTool> getJMapTool();

    /**
     * Set jMapTool for this tool.
     * @param tool jMap mode (InSitu, Fit, Click).
     */
    void setJMapTool(JMapTool tool);

}
