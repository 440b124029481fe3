/*
 * Describes an ecliptic map by a date and integer width and height, as a mutable Serializable bean
 * with no validation.
 */
package fr.meldator.irap.map;

import java.io.Serializable;
import java.util.Date;

/**
 * Header of an {@link EclipticMap}.
 */
public class EclipticMapHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept by reference, so changes made to the Date after setDate show through getDate.
	 */
	private Date date;
	private int width;
	private int height;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
