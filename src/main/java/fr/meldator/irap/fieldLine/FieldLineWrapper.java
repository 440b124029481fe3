/*
 * Holds a list of field lines as a JAXB root element, so the whole list can be marshalled as one
 * XML document through getFieldLines.
 */
package fr.meldator.irap.fieldLine;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wrap a list of FieldLine.
 */
@XmlRootElement
public class FieldLineWrapper {

	private List<FieldLine> fieldLines;

	public FieldLineWrapper() {
		this.setFieldLines(new ArrayList<FieldLine>());
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes to it show through; a null
	 * list stays null.
	 */
	public FieldLineWrapper(List<FieldLine> fieldLines) {
		this.setFieldLines(fieldLines);
	}

	@XmlElement
	public List<FieldLine> getFieldLines() {
		return fieldLines;
	}

	public void setFieldLines(List<FieldLine> fieldLines) {
		this.fieldLines = fieldLines;
	}
}
