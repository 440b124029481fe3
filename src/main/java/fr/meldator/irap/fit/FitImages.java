/*
 * XML-bindable pair of images, a fit plot and a fit error plot, with an optional initial time;
 * each constructor fills only its own arguments and leaves the rest null.
 */
package fr.meldator.irap.fit;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.awt.Image;
import java.util.Date;

@XmlRootElement
public class FitImages{

	/**
	 * Package-private with no accessor; only the Date constructor sets it.
	 */
	Date initialTime;
	private Image imageFitPlot;
	private Image imageFitErrorPlot;


	public FitImages(){
	}


	public FitImages(Date time){
		this.initialTime = time;
	}


	public FitImages(Image fitPlot, Image fitErrorPlot){
		imageFitPlot = fitPlot;
		imageFitErrorPlot = fitErrorPlot;
	}


	public Image getImageFitPlot(){
		return imageFitPlot;
	}


	public void setImageFitPlot(Image plot){
		imageFitPlot = plot;
	}


	public Image getImageFitErrorPlot(){
		return imageFitErrorPlot;
	}


	public void setImageFitErrorPlot(Image plotError){
		imageFitErrorPlot = plotError;
	}
}
