/*
 * JAXB root element pairing a header with a byte array that stays uncompressed in memory.
 * FitsAdapter deflates the array on XML output and inflates it on input.
 */
package fr.meldator.irap.map;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.Serializable;

@XmlRootElement
public class JMap implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private JMapHeader jMapHeader;
	
	@XmlJavaTypeAdapter(FitsAdapter.class)
	@XmlElement
	public byte[] dataCompressed;
	
	@XmlElement
	public JMapHeader getHeader() {
		return jMapHeader;
	}
	
	public JMap() { }
	
	public JMap(final JMapHeader header) {
		this.jMapHeader = header;
	}
	
	/**
	 * False for instances made with the no-argument constructor until setHeader is called.
	 */
	public boolean hasHeader() {
		return jMapHeader != null;
	}
	
	public void setHeader(final JMapHeader header) {
		this.jMapHeader = header;
	}

}
