/*
 * Serializable pair of an event time and a flux value. Instances compare by flux alone, so sorting
 * a list of them ranks the samples by magnitude, not by time.
 */
package fr.meldator.irap.flare;

import java.io.Serializable;
import java.util.Calendar;

public class FlareFlux implements Serializable,Comparable<FlareFlux> {
	
	private static final long serialVersionUID = 1L;
	
	private Calendar eventTime;
	private Float flux;

	// Constructors
	public FlareFlux() { }
	
	public Calendar getEventTime() {
		return eventTime;
	}
	public void setEventTime(Calendar eventTime) {
		this.eventTime = eventTime;
	}
	public Float getFlux() {
		return flux;
	}
	public void setFlux(Float flux) {
		this.flux = flux;
	}
	
	@Override
	public int compareTo(FlareFlux o) {
		return Double.compare(this.flux, o.getFlux());
	}

}
