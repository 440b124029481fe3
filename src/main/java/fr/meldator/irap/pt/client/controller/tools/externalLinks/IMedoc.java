package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import fr.meldator.irap.spaceElement.Camera;

/**
 * Interface of the panes that let the user choose the parameters to plot
 * with the MEDOC tool.
 */
public interface IMedoc {

	/**
	 * Runs with the values chosen by the user.
	 * @param observer The chosen observer.
	 * @param camera The chosen camera.
	 * @param wavelength The chosen wavelength.
	 */
	public void runChoose(MedocModel.Observer observer, Camera camera, MedocModel.WaveLength wavelength);
}
