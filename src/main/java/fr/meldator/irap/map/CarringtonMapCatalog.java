/*
 * JAXB root element listing the available map types, each written as a catalog element. The
 * default constructor starts with an empty list, while the other keeps the caller's list without
 * copying it.
 */
package fr.meldator.irap.map;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class CarringtonMapCatalog {

	private List<CarringtonMapType> catalog;

	// Constructors
	public CarringtonMapCatalog() {
		catalog = new ArrayList<CarringtonMapType>();
	}

	public CarringtonMapCatalog(final List<CarringtonMapType> catalog) {
		this.catalog = catalog;
	}

	@XmlElement(name = "catalog")
	public List<CarringtonMapType> getCatalog() {
		return this.catalog;
	}

	public void setCatalog(final List<CarringtonMapType> catalog) {
		this.catalog = catalog;
	}
	
}
