/*
 * JAXB root element pairing a header with float map data. The array holds plain floats in memory,
 * and FitsFloatAdapter deflates them into bytes only when writing XML, restoring them when
 * reading.
 */
package fr.meldator.irap.map;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.Serializable;

@XmlRootElement
public class CarringtonMap implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private CarringtonMapHeader carringtonMapHeader;
	
	@XmlJavaTypeAdapter(FitsFloatAdapter.class)
	@XmlElement
	public float[] fDataCompressed;
	
	@XmlElement
	public CarringtonMapHeader getHeader() {
		return carringtonMapHeader;
	}

	public CarringtonMap() { }
	
	public CarringtonMap(final CarringtonMapHeader header) {
		this.carringtonMapHeader = header;
	}

	public boolean hasHeader() {
		return carringtonMapHeader != null;
	}
	
	public void setHeader(final CarringtonMapHeader header) {
		this.carringtonMapHeader = header;
	}
	
}
