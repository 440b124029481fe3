/*
 * Holds the time grid and the observer and source state used to compute elongation curves of space
 * elements as seen from one in-situ observer. setDates builds a grid of dates around a start date.
 * getElongations then fetches positions for the element and the observer over that grid through
 * JMapHelper, whenever they are missing or their length differs from the grid. It yields one
 * FitPoint per time value, plus one at the impact time for the end source. Observers are built
 * lazily from the probes flagged as observers in the SpaceElementCollection wrapper, and the first
 * one becomes the in-situ observer.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pos.Position;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMapPosition {
	
	protected final static Logger log = LoggerFactory.getLogger(JMapPosition.class);
	
	/**
	 * Used only in computeElongation, where 1/rE is converted with CoordConverter.toKm and
	 * subtracted from the element's index-2 spherical component.
	 */
	private static double rE = 215.095;
	
	// Number of days before and after the start date
    private int nbDays = 10;
    /**
     * Number of intervals between t1 and t2. With nbDays = 10 the 20-day span gives a step of
     * 57,600,000 ms, so the grid holds 30 loop dates plus t2, 31 in all.
     */
    private int nbTimeSteps = 30;
    /**
     * tStart, t1 and t2 are changed in place with setTime, so Date references returned by the
     * getters follow later setDates calls.
     */
    private Date tStart = new Date();
    /**
     * Reset to null by setDates. While set, getElongations appends an extra point at this time for
     * the end source.
     */
    private Date tImpact = new Date();
    private Date t1 = new Date();
    private Date t2 = new Date();
    /**
     * Rebuilt by setDates. This same list is handed to elements that have no time values in
     * getElongations.
     */
    private ArrayList<Date> timeValues = new ArrayList<Date>();

	private Probe obsInSitu;
	private List<Probe> observers;

	private SpaceElement startSource;
	private SpaceElement endSource;
	
	/**
	 *  Set when the start source changes; its positions are cleared before the next elongation computation
	 */
	private boolean posToRecompute = false;
	private boolean bindStartDate = true;

	/**
	 * Retrieve the list of observers defined in SpaceElementWrapper
	 */
	public List<Probe> getObservers() {
		// Builds the list only when it is null or empty and the wrapper exists. Each entry is a
		// new Probe made from the wrapper probe's name alone. Returns null if the list was never
		// built and the wrapper is null.
		if ((observers == null || observers.isEmpty()) && SpaceElementCollection.getSpaceElementWrapper() != null) {
			observers = new ArrayList<Probe>();
			for (Probe pe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
				if (pe.isObserver()) {
					observers.add(createObserver(pe.getName()));
				}
			}
			if (!observers.isEmpty()) {
				// Picks the default in-situ observer, but only when the list is rebuilt.
				obsInSitu = observers.get(0);
			}
		}
		return observers;
	}
	
	private Probe createObserver(String n) {
		return new Probe(n);
	}

	public void setStartSource(SpaceElement start) {
		this.startSource = start;
		posToRecompute = true;
	}

	public SpaceElement getStartSource() {
		return this.startSource;
	}

	public void setEndSource(SpaceElement endSource) {
		// The instance is kept when both old and new are non-null with equal names. Positions are
		// cleared in every case, on whichever instance remains.
		if (this.endSource == null || endSource == null || !Objects.equals(this.endSource.getName(), endSource.getName()))
			this.endSource = endSource;

		clearPositionsEndSource();
	}

	public SpaceElement getEndSource() {
		return endSource;
	}
	
	
	public void setDates(Date startDate) {
		this.tStart.setTime(startDate.getTime());
		// 86400 × 1000 ms per day, so t1 and t2 lie nbDays days before and after the start date.
		this.t1.setTime(startDate.getTime() - (nbDays*86400L*1000L));
		this.t2.setTime(startDate.getTime() + (nbDays*86400L*1000L));
		log.info("Set dates: " + this.tStart + " " + this.t1 + " " + this.t2);

		timeValues.clear();
		// The step uses integer division and may truncate. Appending t2 afterwards makes the grid
		// end exactly at t2.
		for (long t11 = t1.getTime(); t11 < t2.getTime(); t11 += (t2.getTime()-t1.getTime())/nbTimeSteps) {
			timeValues.add(new Date(t11));
		}
		timeValues.add(new Date(t2.getTime()));
		
		// Drops any impact time left over from a previous date, so a stale point is not appended.
		this.tImpact = null;
	}

	
	/**
	 * Matches by substring. Each match replaces the previous one, so the last matching observer
	 * wins, and no match leaves obsInSitu unchanged.
	 */
	public void setObserverInSitu(String name) {
		for(Probe pe:getObservers()) {
			if(pe.getName().contains(name)) {
				setObsInSitu(pe);
			}
		}
	}

	
	/**
	 * A null radius marks an observer with no position yet. The position at tStart is then fetched
	 * and copied into the matching list entries, and the list entry itself is returned, not pe2.
	 */
	public Probe getPositionObserver(String name) {
		for(Probe pe:getObservers()) {
			if(pe.getName().contains(name)) {
				if(pe.getRadius()==null) {
					Probe pe2=(Probe)JMapHelper.getPositionElement(pe, this.tStart); 
					setPositionObserver(getObservers(),pe2);
				}
				return pe;
			}
		}
		return null;
	}	

	public void setPositionObsInSitu() {
		// Requires obsInSitu to be set, for example by getObservers or setObserverInSitu.
		Probe pe=(Probe)JMapHelper.getPositionElement(obsInSitu, this.tStart);
		setPositionObserver(getObservers(),pe);	
	}
	
	private void setPositionObserver(List<Probe> pes, Probe pe) {
		// Every observer whose name contains pe's name receives the copy.
		for(Probe pe1: pes) {
			if(pe1.getName().contains(pe.getName())) {
				pe1.setX(pe.getX());
				pe1.setY(pe.getY());
				pe1.setZ(pe.getZ());
				pe1.setPositions(pe.getPositions());
				pe1.setTimeValues(pe.getTimeValues());
				// Radius is the Euclidean norm of the position, e.g. (3, 4, 0) gives 5.
				pe1.setRadius(Math.sqrt(Math.pow(pe.getX(), 2)+Math.pow(pe.getY(), 2)+Math.pow(pe.getZ(), 2)));	
			}
		}
	}
		
	public void clearPositionsObservers() {
		//clear observer
		for(Probe pe: this.getObservers() ) {
			// A null radius makes the next getPositionObserver call fetch the position again.
			pe.setRadius(null);;
		}
	}

	public void clearPositionsSources() {
		clearPositionsStartSource();
		clearPositionsEndSource();
	}

	public void clearPositionsStartSource() {
		// Requires startSource to be set. Unlike the end source, it is not checked for null.
		if(startSource.getPositions()!=null)
			startSource.getPositions().clear();
	}

	public void clearPositionsEndSource() {
		if( endSource!=null && endSource.getPositions()!=null)
			endSource.getPositions().clear();
	}


	public FitPoint[] getElongations(SpaceElement se) {

		if (se.getTimeValues() == null || se.getTimeValues().isEmpty()) {
			se.setTimeValues(timeValues);
		}
		List<FitPoint> elongations = new ArrayList<>();

		// Set by setStartSource. Clearing the positions makes the length check below trigger a
		// fresh fetch for the new start source.
		if(posToRecompute) {
			clearPositionsStartSource();
			posToRecompute = false;
		}
		
		log.info("getElongation called with time: " + timeValues.size());
		//Test length position vs. getTimeValues?
		if (se.getPositions() == null || se.getPositions().size() != timeValues.size()) {
			log.debug("***** getPositions " + timeValues.size() + " for " + se.getName());
			JMapHelper.getPositionsElement(se, timeValues);
			se.setStartTime(getT1().getTime()/1000);
		}
		
		// Requires an in-situ observer. Its positions must follow the same grid, because
		// computeElongation indexes both lists alike.
		if (getObsInSitu().getPositions() == null || getObsInSitu().getPositions().size() != timeValues.size()) {
			log.debug("***** getPositions " + timeValues.size() + " for " + getObsInSitu().getName());
			JMapHelper.getPositionsElement(getObsInSitu(), timeValues);
			getObsInSitu().setStartTime(getT1().getTime()/1000);
		}
			
		for (int i=0; i<se.getTimeValues().size(); i++) {
			Date t1 = se.getTimeValues().get(i);
			
			// Compute elongation with respect to obsInSitu for each point
			FitPoint p = new FitPoint();
			p.setTime(t1.getTime());
			p.setElongation(computeElongation(se, getObsInSitu(), t1));
			elongations.add(p);
		}
		
		log.debug("Compute elongation for element " + se.getName() + " and observer " + getObsInSitu().getName() + " " + elongations.size() + " : ");
		
		// The impact point is added only for the element whose name equals the end source's, and
		// it goes after the grid points, so the times in the array are not necessarily ordered.
		if (endSource != null && 
			se.getName().equals(endSource.getName()) && 
			getImpactTime() != null) {
			
			Date t1 = getImpactTime();
			
			// Add the elongation with respect to obsInSitu at impact time
			FitPoint p = new FitPoint();
			p.setTime(t1.getTime());
			p.setElongation(computeElongation(se, getObsInSitu(), t1));
			elongations.add(p);
		}
		return elongations.toArray(new FitPoint[elongations.size()]);
	}
		
	/**
	 * Compute elongation from obs to element at time t1 (t1 could be different from SpaceElement time)
	 */
	private static double computeElongation(SpaceElement e, Probe obs, Date t1) {
		// Takes the first index whose time is not before t1, or else the last index, and reads
		// both lists at that index. Example: t1 between grid[3] and grid[4] selects index 4.
		Position eim = null;
		Position obs1 = null;
		// First position not before t1, or the last one
		for (int i = 0; i < e.getPositions().size(); i++) {
			if (!t1.after(e.getTimeValues().get(i)) ||
					i == e.getPositions().size()-1) {
				eim = e.getPositions().get(i);
				obs1 = obs.getPositions().get(i);
				break;
			}
		}
		
		// Cartesian --> spherical conversion
		double[] spheres = CoordConverter.toSpheric(obs1.getX(), obs1.getY(), obs1.getZ());
		double lon0 = spheres[0];
		double D0 = spheres[2];
		double[] spheresEarth = CoordConverter.toSpheric(eim.getX(), eim.getY(), eim.getZ());
		double lon = spheresEarth[0];
		double lon1 = CoordConverter.toKm(1./rE);
		double lat = spheresEarth[2] - lon1;
			
		
		// The sign of the longitude difference depends on obs.isBackward(t1). The difference is
		// normalized, then passed with D0 and lat to JMapComputeHelper.
		if (obs.isBackward(t1)) {
			lon0 = CoordConverter.normalizeLongitude(lon-lon0);
		} else {
			lon0 = CoordConverter.normalizeLongitude(lon0-lon);
		}
		return JMapComputeHelper.computeElongation(D0, lat, lon0);
		
	}
	
	public Date getT1() {
		return t1;
	}

	public Date getT2() {
		return t2;
	}

	public Date getStartTime() {
		return tStart;
	}
	
	public Probe getObsInSitu() {
		return obsInSitu;
	}

	private void setObsInSitu(Probe obsInSitu) {
		this.obsInSitu = obsInSitu;
	}
	
	public Date getImpactTime() {
		return tImpact;
	}

	public void setImpactTime(Date tImpact) {
		this.tImpact = tImpact;
	}
	
	public boolean isBindStartDate() {
		return bindStartDate;
	}
	
	public void bindStartDate() {
		this.bindStartDate = true;
	}
	
	public void unbindStartDate() {
		this.bindStartDate = false;
	}
}
