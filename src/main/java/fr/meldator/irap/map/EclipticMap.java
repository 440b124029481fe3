/*
 * JAXB root element pairing a header with byte data. The array is uncompressed in memory;
 * FitsAdapter deflates it only while writing XML and inflates it while reading.
 */
package fr.meldator.irap.map;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.Serializable;

@XmlRootElement
public class EclipticMap implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private EclipticMapHeader eclipticMapHeader;
	
	@XmlJavaTypeAdapter(FitsAdapter.class)
	@XmlElement
	public byte[] dataCompressed;
	
	@XmlElement
	public EclipticMapHeader getHeader() {
		return eclipticMapHeader;
	}

	public EclipticMap() { }
	
	public EclipticMap(final EclipticMapHeader header) {
		this.eclipticMapHeader = header;
	}

	/**
	 * Distinguishes instances built with the no-argument constructor, which have no header until
	 * setHeader is called.
	 */
	public boolean hasHeader() {
		return eclipticMapHeader != null;
	}
	
	public void setHeader(final EclipticMapHeader header) {
		this.eclipticMapHeader = header;
	}

}
