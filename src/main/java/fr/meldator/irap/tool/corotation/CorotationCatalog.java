/*
 * A JAXB root element that wraps a list of CirCorotation entries for transfer as one XML document.
 * The no-argument constructor starts with an empty list, and the other constructor keeps the
 * caller's list as given.
 */
package fr.meldator.irap.tool.corotation;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class CorotationCatalog {
	private List<CirCorotation> catalog;

	public CorotationCatalog() {
		this.catalog = new ArrayList<CirCorotation>();
	}

	public CorotationCatalog(final List<CirCorotation> catalog) {
		this.catalog = catalog;
	}

	@XmlElement(name = "catalog")
	public List<CirCorotation> getCatalog() {
		return catalog;
	}

	public void setCatalog(List<CirCorotation> catalog) {
		this.catalog = catalog;
	}
}
