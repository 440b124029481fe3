/*
 * XML-bindable holder for a list of Footpoint entries; the no-arg constructor starts with an empty
 * mutable list, while the other keeps the caller's list as given.
 */
package fr.meldator.irap.fieldLine;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class Footpoints {
	
	private List<Footpoint> footpoints;
	
	public Footpoints(){
		footpoints = new ArrayList<Footpoint>();
	}
	
	public Footpoints(List<Footpoint> footpoints){
		this.footpoints = footpoints;
	}
	
	public List<Footpoint> getFootpoints() {
		return footpoints;
	}
	public void setFootpoints(List<Footpoint> footpoints) {
		this.footpoints = footpoints;
	}

}
