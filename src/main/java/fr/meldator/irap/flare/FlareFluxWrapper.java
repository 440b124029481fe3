/*
 * JAXB root element wrapping a list of flux samples, with a lookup of the sample closest in time
 * to a given instant.
 */
package fr.meldator.irap.flare;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@XmlRootElement
public class FlareFluxWrapper {

	private List<FlareFlux> flares;

	// Constructors
	public FlareFluxWrapper() {
		flares = new ArrayList<FlareFlux>();
	}

	public FlareFluxWrapper(final List<FlareFlux> flares) {
		this.flares = flares;
	}

	@XmlElement
	public List<FlareFlux> getFlares() {
		return this.flares;
	}

	public void setFlares(final List<FlareFlux> flares) {
		this.flares = flares;
	}

	/**
	 * Return the nearest flux from the set time
	 */
	public FlareFlux getNearestFromTime(final Calendar time) {
		// Keeps the last sample at or before the time and stops at the first sample after it.
		// These are true neighbours only if the list is ascending by event time. An empty list
		// returns null, and a time before every sample yields the first sample.
		FlareFlux before = flares.isEmpty() ? null : flares.get(0);
		FlareFlux after = null;
		
		for(final FlareFlux flux : flares) {
			if(flux.getEventTime().after(time)) {
				after = flux;
				break;
			}
			
			before = flux;
		}
		
		if(after == null) return before;
		
		final Long beforeDelta = Math.abs(before.getEventTime().getTimeInMillis()-time.getTimeInMillis());
		final Long afterDelta = Math.abs(after.getEventTime().getTimeInMillis()-time.getTimeInMillis());
		
		// Ties go to the later sample. With samples at 10:00 and 10:10 and a time of 10:05, both
		// deltas are equal and the 10:10 sample is returned.
		return beforeDelta < afterDelta ? before : after;
	}
	
}
