/*
 * JAXB root element carrying a list of flares. The no-argument constructor starts with an empty
 * list, while the other stores the caller's list itself, not a copy.
 */
package fr.meldator.irap.flare;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class FlareWrapper {

	private List<Flare> flares;

	// Constructors
	public FlareWrapper() {
		flares = new ArrayList<Flare>();
	}

	public FlareWrapper(final List<Flare> flares) {
		this.flares = flares;
	}

	@XmlElement
	public List<Flare> getFlares() {
		return this.flares;
	}

	public void setFlares(final List<Flare> flares) {
		this.flares = flares;
	}
	
}
