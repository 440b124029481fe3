/*
 * Carries a start Date and an end Date as plain mutable fields, so a range can be written with
 * Java serialization. Neither setter checks for null or that the start comes first.
 */
package fr.meldator.irap.vplot;

import java.io.Serializable;
import java.util.Date;

/**
 * A date range of an in-situ catalogue.
 */
public class DateRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date startTime;
	private Date endTime;

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
