/*
 * XML-bindable wrapper around a list of FitPoint entries; the no-arg constructor starts with an
 * empty list, while the other keeps the caller's list as is.
 */
package fr.meldator.irap.fit;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class FitPointWrapper {

	private List<FitPoint> fitPoints;
	
	public FitPointWrapper(){
		fitPoints = new ArrayList<>();
	}

	public FitPointWrapper(List<FitPoint> points){
		this.fitPoints = points;
	}
	
	@XmlElement(name="fitPoints")
	public List<FitPoint> getFitPoints() {
		return fitPoints;
	}

	public void setFitPoints(List<FitPoint> fitPoints) {
		this.fitPoints = fitPoints;
	}
}
