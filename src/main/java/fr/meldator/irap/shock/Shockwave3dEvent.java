package fr.meldator.irap.shock;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * contains a list of Shockwave3d
 * 
 *
 */
@XmlRootElement
public class Shockwave3dEvent {

	/**
	 * List of Shockwave3d elements
	 */
	private List<Shockwave3d> shockwaves = new ArrayList<>();

	/**
	 * date of the Event
	 */
	private Date time = null;

	/**
	 * contains min and max by parameters
	 */
	private List<double[]> minMaxList = new ArrayList<>();

	/**
	 * add Shockwave3d to shockwaves List
	 * 
	 * @param shockwave3d to add
	 */
	public void addShockwave(Shockwave3d shockwave3d) {
		shockwaves.add(shockwave3d);
	}

	/**
	 * Search nearest shockwave by time
	 * 
	 * @param date date use to search
	 * @return the {@link Shockwave3d} with a min interval with the date parameter
	 */
	public Shockwave3d getNearestFromTime(Date date) {
		// Follows the same rule as ShockWrapper.getNearestFromTime. Entries are sorted by time, at
		// least two are needed, and only a neighbour nearer than the first gap is returned.
		if (shockwaves.isEmpty() || shockwaves.size() < 2)
			return null;

		Shockwave3d previous = shockwaves.get(0);
		Shockwave3d next = null;

		for (Shockwave3d shock : shockwaves) {
			if (shock.getTime().after(date)) {
				next = shock;
				break;
			}
			previous = shock;
		}

		if (next != null) {
			long deltaPrevious = Math.abs(previous.getTime().getTime() - date.getTime());
			long deltaNext = Math.abs(next.getTime().getTime() - date.getTime());
			long delayInterval = shockwaves.get(1).getTime().getTime() - shockwaves.get(0).getTime().getTime();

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

	/**
	 * compute min and max of shockwaves
	 */
	public void computeMinMax() {
		// The first array of the first shockwave's parameters seeds one {min, max} pair per
		// column. Every array of every shockwave, the first's included, then widens those pairs.
		// An empty shockwaves list leaves the previous result untouched.
		int idx = 0;
		for (Shockwave3d shock : shockwaves) {
			if(idx == 0) {
				minMaxList.clear();
				if (!shock.getParameters().isEmpty()) {
					for (double value : shock.getParameters().get(0)) {
						minMaxList.add(new double[]{value, value});
					}
				}
			}
			if (!shock.getParameters().isEmpty()) {
				// Later arrays must have no more columns than the seed array, or the pair
				// lookup goes out of range.
				for (double[] tab : shock.getParameters()) {
					for(int i = 0; i < tab.length; i++) {
						if(minMaxList.get(i)[0] > tab[i]) {
							minMaxList.get(i)[0] = tab[i];
						}
						if(minMaxList.get(i)[1] < tab[i]) {
							minMaxList.get(i)[1] = tab[i];
						}
					}
				}
			}
			idx++;
		}
	}

	/*
	 * getters and setters
	 */

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public List<Shockwave3d> getShockwaves() {
		return shockwaves;
	}

	public void setShockwaves(List<Shockwave3d> shockwaves) {
		this.shockwaves = shockwaves;
	}

	public List<double[]> getMinMaxList() {
		return minMaxList;
	}

	public void setMinMaxList(List<double[]> minMaxList) {
		this.minMaxList = minMaxList;
	}
	
	
}
