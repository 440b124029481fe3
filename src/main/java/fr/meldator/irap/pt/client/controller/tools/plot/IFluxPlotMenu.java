/*
 * Callbacks that FluxPlotItemBuilder menu entries invoke; measureIndex is the measure's position
 * within its type's list.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.flare.Flare;

public interface IFluxPlotMenu {

	void runShowFlux(FluxPlotModel.FluxType fType, FluxPlotModel.FluxMeasure fluxMeasure, int measureIndex);

	void runShowAllFlux(FluxPlotModel.FluxType fType);

	void runShowAllFlares();

	void runShowFlares(Flare.FlareType fType);

	void runSetZoom();

	void runResetZoom();

}
