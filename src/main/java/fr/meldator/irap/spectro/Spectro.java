package fr.meldator.irap.spectro;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * An instance of this class represents one spectrogram event, providing the
 * fluxes measured at its event time. The fluxes are based on a given
 * energy/frequency range.
 * <p>
 * The energy/frequency range of the fluxes is stored in {@link SpectroWrapper},
 * which holds a list of these events. This way, only one energy/freq range is
 * needed for multiple spectrogram events/times.
 * 
 */
public class Spectro implements Serializable {

	private static final long serialVersionUID = 1L;
	private Calendar eventTime;
	private List<Float> flux;

	/**
	 * One spectrogram sample; its fluxes only make sense read against the energy/frequency ranges
	 * held by the enclosing SpectroWrapper.
	 */
	public Calendar getEventTime() {
		return eventTime;
	}

	public void setEventTime(Calendar eventTime) {
		this.eventTime = eventTime;
	}

	public List<Float> getFlux() {
		return flux;
	}

	/**
	 * Stored as given, not copied, so later edits to the list are not reflected in
	 * SpectroWrapper's cached min/max.
	 */
	public void setFlux(List<Float> flux) {
		this.flux = flux;
	}

}
