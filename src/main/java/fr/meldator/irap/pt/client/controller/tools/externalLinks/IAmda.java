package fr.meldator.irap.pt.client.controller.tools.externalLinks;

/**
 * Interface of the panes that let the user choose the parameters to plot
 * with the AMDA tool.
 */
public interface IAmda {

	/**
	 * Runs with the values chosen by the user.
	 * @param observer The chosen observer.
	 * @param plotParam The chosen plot parameter.
	 */
	public void runChoose(AmdaModel.Observer observer, AmdaModel.PlotParam plotParam);
}
