/*
 * A JAXB root wrapping a list of CmeRadial entries; the no-arg constructor starts it empty, and
 * the other keeps the caller's list itself.
 */
package fr.meldator.irap.tool.radial;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class RadialCatalog {

    private List<CmeRadial> catalog;

    public RadialCatalog() {
        catalog = new ArrayList<>();
    }

    public RadialCatalog(List<CmeRadial> catalog) {
        this.catalog = catalog;
    }

    /**
     * Each entry is written as its own element named catalog.
     */
    @XmlElement(name = "catalog")
    public List<CmeRadial> getCatalog() {
        return catalog;
    }

    public void setCatalog(List<CmeRadial> catalog) {
        this.catalog = catalog;
    }
}
