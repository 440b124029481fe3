package fr.meldator.irap.shock;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class wrap a list of Shock.
 * 
 *
 */
@XmlRootElement
public class ShockWrapper {

	/**
	 * list of Shock element
	 */
	private List<Shock> shocks;

	/**
	 * create a wrapper a shocks list (init instance shocks list)
	 */
	public ShockWrapper() {
		this.setShocks(new ArrayList<Shock>());
	};

	/**
	 * create a wrapper for this shocks list
	 */
	public ShockWrapper(List<Shock> shocks) {
		this.setShocks(shocks);
	}

	/**
	 * @return the shocks
	 */
	@XmlElement
	public List<Shock> getShocks() {
		return shocks;
	}

	/**
	 * @param shocks the shocks to set
	 */
	public void setShocks(List<Shock> shocks) {
		this.shocks = shocks;
	}
	
	/**
	 * Search Nearest Shock from shocks list depends the Date
	 * @param date date to search
	 * @return the nearest {@link Shock} 
	 */
	public Shock getNearestFromTime(Date date) {
		// Needs at least two shocks, because the first two set the accepted distance. Shocks are
		// expected in ascending time order.
		if (shocks.isEmpty() || shocks.size() < 2)
			return null;
		Shock previous = shocks.get(0);
		Shock next = null;
		for (Shock shock : shocks) {
			if (shock.getShockTime().after(date)) {
				next = shock;
				break;
			}
			previous = shock;
		}
		// next stays null when date is at or after the last shock, so the result is null.
		if (next != null) {
			long deltaPrevious = Math.abs(previous.getShockTime().getTime() - date.getTime());
			long deltaNext = Math.abs(next.getShockTime().getTime() - date.getTime());
			// Example: with shocks at 0, 600 and 1200 ms and a date of 700 ms, the result is 600,
			// since 100 is less than both 500 and the 600 gap.
			long delayInterval = shocks.get(1).getShockTime().getTime() - shocks.get(0).getShockTime().getTime();
			if ((deltaPrevious < deltaNext && deltaPrevious < delayInterval)) {
				return previous;
			} else {
				if (deltaNext < delayInterval) {
					return next;
				}
			}
		}
		return null;
	}
}
