package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.fit.Fit;
import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.tool.radial.DragModel;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the map tool inputs (start time, beta, speed, rotation period) and outputs (fit points,
 * catalog fits, error grid, blobs); compute methods overwrite outputs in place and record success
 * in isComputed.
 */
public class JMapCompute {
	protected final static Logger log = LoggerFactory.getLogger(JMapCompute.class);
	
	//inputs
	public JMapPosition jMapPosition = new JMapPosition();	//calendar
	private Date tSun = new Date();		//time at sun
	private double betaStart = Double.NaN;					//angle at sun in degrees
	private double speedSolarWind = 500;					//speed in km/s
    private double rotationPeriod = 25.38; 					// sun rotation period
    private double distStart;								// R
    private double longStart = 0;							// longitude start
    private int blobsInterval = 8;
    private DragModel dragModel;
    private boolean isComputed;
    private List<FitPoint> clickPoints;
    private CMEType cmeType = CMEType.FIXED_POINT;
    private boolean linkcatMode = false;
    
    //outputs
    private List<FitPoint> fitPoints;
    private List<Fit> fitCatalog;
    /**
     * The grid is indexed [beta index][speed index]. The static sizes are set at class
     * initialisation, before this instance initialiser runs, so the grid is 180 x 2800.
     */
    private double[][] fitError = 
    		new double[FIT_ERROR_YSIZE][FIT_ERROR_XSIZE];
    private List<List<FitPoint>> blobs = 
    		new ArrayList<>();
    
    //size of the speed and beta range
    private static int MIN_SPEED = 201;
    private static int MAX_SPEED = 3000;
    private static int FIT_ERROR_XSIZE =
    		MAX_SPEED - MIN_SPEED + 1; 	//3000-201+1 -> speeds range
    private static int FIT_ERROR_YSIZE = 180; //180 -> betas range

    public void setJMapPosition(JMapPosition jMapPosition) {
		this.jMapPosition = jMapPosition;
	}
	
	/**
	 * Longitude of the start is the observer longitude shifted by beta, with the sign set by the
	 * observer direction; computeInSitu applies the inverse. A NaN beta gives a NaN longitude.
	 */
	public void updateLongStart () {
		Probe probe = jMapPosition.getObsInSitu();
		double[] coord2 = CoordConverter.toSpheric(probe.getX(), probe.getY(), probe.getZ());
		if (probe.isBackward(jMapPosition.getStartTime())) {
			longStart = CoordConverter.normalizeLongitude(coord2[0] + betaStart);
		} else {
			longStart = CoordConverter.normalizeLongitude(coord2[0] - betaStart);
		}
	}
    
    /**
     * A negative choice is ignored. Otherwise it must index fitCatalog, which is null after a
     * failed computeFits.
     */
    public void updateFromFit(int catChoice) {
		if (catChoice < 0)
			return;
	    Fit fit = fitCatalog.get(catChoice);
	    // Start time and sun time both take the fit's sun time.
	    jMapPosition.getStartTime().setTime(fit.getSunTime().getTimeInMillis());
	    tSun.setTime(fit.getSunTime().getTimeInMillis());
	    betaStart = fit.getBeta();
	    speedSolarWind = fit.getSpeed();
	}
	
	/**
	 * beta (deg), speed (km/s) and time at sun are estimated from the clicked points
	 * by minimizing the elongation error over the beta and speed ranges
	 */
	public void computeClick() {
		// solar wind distance from its origin
		double dist, tSunCur;
		// Times are in whole seconds. clickPoints must be non-empty, because minTime reads element
		// 0.
		Long minTime;
		Double[] elongCur;
		Long[] timeCur; 
		int dbluref = 0;
		setFitPoints(null);
		
		double dstart = jMapPosition.getObsInSitu().getRadius();
		
		elongCur = new Double[clickPoints.size()];
		timeCur = new Long[clickPoints.size()];

		// Capped at 90, since minElongation starts from 90.
		double deltaElong = JMapComputeHelper.minElongation(clickPoints);

		minTime = JMapComputeHelper.minTime(clickPoints) / 1000;
		
		// Times become offsets from the earliest click. dbluref ends on the last point at offset
		// 0, or stays 0.
		for (int k = 0; k < clickPoints.size(); ++k) {
			timeCur[k] = (clickPoints.get(k).getTime() / 1000) - minTime;
			if (timeCur[k] == 0)
				dbluref = k;
		}
		
		//explore beta
		for (int iBeta = 0; iBeta < FIT_ERROR_YSIZE; ++iBeta)
		{
			double betaCur = iBeta + 1; // beta from 1 to 180 
			//explore speeds from MIN_SPEED to MAX_SPEED
			for (int iSpeed = 0; iSpeed < FIT_ERROR_XSIZE; ++iSpeed) {
				// Writes the field itself, because line 134 reads it back through
				// getSpeedSolarWind.
				speedSolarWind = iSpeed + MIN_SPEED;
				dist = JMapComputeHelper.computeRadialDistance(dstart, deltaElong, betaCur);
				for (int k = 0; k < clickPoints.size(); ++k) {
					elongCur[k] = JMapComputeHelper.computeElongation(dstart, dist + getSpeedSolarWind() * timeCur[k], betaCur);
				}
				// RMS of model against clicked elongations, stored per (beta, speed) cell.
				fitError[iBeta][iSpeed] = JMapComputeHelper.computeError(clickPoints, elongCur);
			}
		}
		int[] argres = JMapComputeHelper.minIndex(fitError, FIT_ERROR_YSIZE, FIT_ERROR_XSIZE);
		
		// Indices map back to values. For example, argres {44, 299} gives beta 45 and speed 500
		// km/s.
		betaStart 		= argres[0] + 1;
	    speedSolarWind 	= argres[1] + MIN_SPEED;

	    dist   = JMapComputeHelper.computeRadialDistance(dstart, clickPoints.get(dbluref).getElongation(), betaStart);
	    // Back-propagates from the earliest click to the sun. dist must use the speed's distance
	    // unit so that dist / speed is in seconds; the result is then truncated to whole seconds.
	    tSunCur = minTime - dist / speedSolarWind;
	    
	    jMapPosition.getStartTime().setTime((long)(tSunCur) * 1000);
	    tSun.setTime((long)(tSunCur) * 1000);
	}
	
	public void computeInSitu()
	{
		double dualpha;
		try {
			Probe obsInSitu = jMapPosition.getObsInSitu();
			double[] coord = CoordConverter.toSpheric(obsInSitu.getX(), obsInSitu.getY(), obsInSitu.getZ());
			double obsInSituLong = coord[0]; 
			
			if (obsInSitu.isBackward(jMapPosition.getStartTime())) {
				// Inverse of updateLongStart: recovers beta from the stored start longitude.
				betaStart = CoordConverter.normalizeLongitude(longStart - obsInSituLong);
			}
			else{
				betaStart = CoordConverter.normalizeLongitude(obsInSituLong - longStart);
			}
			dualpha = getOrbMotionFactor(obsInSitu, jMapPosition.getStartTime());
			// Beta at the sun time. dualpha is in deg/s and the time gap is in seconds.
			double alphatsun = betaStart - dualpha * ((jMapPosition.getStartTime().getTime() - tSun.getTime()) / 1000);
			
			// A drag model, when set, replaces the constant speed.
			if (dragModel == null) {
				fitPoints = JMapComputeHelper.computeFitPoints(
						jMapPosition.getObsInSitu().getRadius(), 
						speedSolarWind,
						alphatsun,
						dualpha,
						tSun);
			} else {
				fitPoints = JMapComputeHelper.computeFitPoints(
						jMapPosition.getObsInSitu().getRadius(),
						dragModel,
						alphatsun,
						dualpha,
						tSun);
			}
			setComputed(true);
		} catch (Exception e) {
			log.info("In situ observer position is not set");
			setComputed(false);
		}
	}
	
	public void computeFit()
	{
		double dualpha;
		try {
			Probe p = jMapPosition.getObsInSitu();
			
			// Uses the start time as the sun time and betaStart without correction.
			dualpha = getOrbMotionFactor(p, jMapPosition.getStartTime());
			fitPoints = JMapComputeHelper.computeFitPoints(
					p.getRadius(),
					speedSolarWind,
					betaStart,
					dualpha,
					jMapPosition.getStartTime());
			setComputed(true);
		} catch (Exception e) {
			e.printStackTrace();
			setComputed(false);
		}
	}
	
	/**
	 * goes through catalog and computes fit
	 */
	public void computeFits(List<Fit> catalog)
	{
		try {
			for(Fit fit : catalog) {
				Probe positionElement;
				// Beta is derived from the fit longitude only when beta is NaN. If both are NaN,
				// beta stays NaN and computeFitPoints returns one NaN point, because NaN < 90 is
				// false.
				if (fit.getBeta().isNaN()) {
					positionElement = (Probe) ServiceFactory.getPositionService()
							.getHEEQPositionElement(jMapPosition.getObsInSitu(), fit.getSunTime().getTime());
					if (!fit.getLongitude().isNaN()) {
						double[] coord2 = CoordConverter.toSpheric(
								positionElement.getX(), 
								positionElement.getY(), 
								positionElement.getZ());
						double longObserver = coord2[0];
						
						if (positionElement.isBackward(fit.getSunTime().getTime())) {
							fit.setBeta(CoordConverter.normalizeLongitude(
									fit.getLongitude() - longObserver));
						} else {
							fit.setBeta(CoordConverter.normalizeLongitude(
									longObserver - fit.getLongitude()));
						}
					}
				} else {
					positionElement = (Probe) JMapHelper.getPositionElement(
							jMapPosition.getObsInSitu(), 
							fit.getSunTime().getTime());
				}
				
				// Overwrites the probe radius with its Cartesian norm before it is used as dstart.
				positionElement.setRadius(Math.sqrt(
						Math.pow(positionElement.getX(), 2) +
						Math.pow(positionElement.getY(), 2) +
						Math.pow(positionElement.getZ(), 2)));

				// The orbit factor uses the in-situ observer, not positionElement.
				double dualpha = getOrbMotionFactor(
						jMapPosition.getObsInSitu(), fit.getSunTime().getTime());
				fit.setFitPoints(JMapComputeHelper.computeFitPoints(
						positionElement.getRadius(), 
						fit.getSpeed(), 
						fit.getBeta(), 
						dualpha, 
						fit.getSunTime().getTime()));
			}
			
			// Fits are changed in place. On failure, fits already processed keep their new points
			// even though fitCatalog becomes null.
			setComputed(true);
			fitCatalog = catalog;
		} catch (Exception e) {
			e.printStackTrace();
			fitCatalog = null;
			setComputed(false);
		}
	}
	
	/** estimate blobs position in the synoptic map
	 * user's input : 
	 *  - blob position in time, distance and angle (tSun at sun, dist = start, beta in deg)
	 * blob interval in number of hours depends on user's parameter
	 * blobs going in other direction from user's position are also tracked
	 */
	public void computeBlobs() {		
		int        i;
		
		// solar wind distance from his origin
		double     dblobs; 
		
		//long ; spacecraft speed and direction
		//speed and beta evolution with time for spacecraft
		double    rotspeed, dualpha;
		long      tempsDebut, tempsSol, tempsBetaMax;

		double alpha_ini, alpha_sat, alpha_blob;
		int nblobs;
		long dtblobs;
		double dalpha;
		
		int tdeltas = JMapComputeHelper.DELTA_SECONDS, tmax = 86400 * 6;
		
		Date tempsInit = new Date();
		
		// Shifting blobs order in case one has exceeded 180 deg around the sun
		boolean reverseblobs = false;

		try {
			Probe obsInSitu = jMapPosition.getObsInSitu();
			tempsDebut = jMapPosition.getStartTime().getTime() / 1000;
			tempsSol = tSun.getTime() / 1000;
			
			dblobs = ToolHelper.computeRadialDistance(obsInSitu);
			reverseblobs = obsInSitu.isBackward(tSun);
			// blobs estimations at multiples of blobs interval (in hours) / detects sat position at multiples of blobs interval
			// guesses user position at multiples of blobs interval
			dtblobs = blobsInterval * 3600;
			rotspeed = ToolHelper.getRotationFrequency(rotationPeriod);
			// The rotation rate is converted from radians to degrees per second, then the orbit
			// factor is added.
			dalpha   = Math.toDegrees(rotspeed);
			dalpha  += getOrbMotionFactor(obsInSitu, tSun);
			dualpha = dtblobs * dalpha; // gap in beta in degrees depending on blob's interval in hours
			alpha_ini = betaStart - (getOrbMotionFactor(obsInSitu, tSun) *
					(tempsDebut - tempsSol)); // angle corresponding to user's position at multiple of blobs interval
			// Number of whole steps from alpha_ini up to 180. For example, alpha_ini 30 and
			// dualpha 5 give 30 steps and alpha_sat 180.
			nblobs = (int) ((180.0d - alpha_ini) / dualpha);
			// position of the first blob (not well defined as it depends on rotation speed given by user)
			// looks for the closest multiple of blobs interval to time of the sun - depends on spacecraft position and direction
			alpha_sat = alpha_ini + nblobs * dualpha;
			if (reverseblobs)
				tempsBetaMax = tempsSol + nblobs * dtblobs;
			else
				tempsBetaMax = tempsSol - nblobs * dtblobs;
			
			// intializing blobs table
			for (List<FitPoint> blob : blobs)
				blob.clear();
			blobs.clear();

			// choosing between moving spacecraft position and its mirror (position shifted by 180 deg which is to same as asking prior computing that spacecraft is moving
			// in other direction and tracking this other one)
            nblobs = (int) (180.0d / dualpha);
            alpha_blob = alpha_sat;
            for (i = 0; i < nblobs; ++i) {
            	tempsInit.setTime(tempsBetaMax * 1000);
				blobs.add(JMapComputeHelper.computeFitPoints(dblobs, speedSolarWind, alpha_blob, getOrbMotionFactor(obsInSitu, tSun),
						tempsInit, tdeltas, tmax));
            	alpha_blob = alpha_blob - dualpha;
				if (reverseblobs) {
					tempsBetaMax -= dtblobs;
					// reseting time if spacecraft is chasing blobs
					if (alpha_ini - alpha_blob > 180 && tempsBetaMax < tempsSol)
						tempsBetaMax += rotationPeriod * 3600d * 24d;
				} else {
					tempsBetaMax += dtblobs;
					//reseting time if blob is chasing spacecraft
					if (alpha_ini - alpha_blob > 180 && tempsBetaMax > tempsSol)
						tempsBetaMax -= rotationPeriod * 3600d * 24d;
				}
			}
        	
		} catch (Exception e) {
			// Any failure leaves blobs as filled so far.
			log.info("obs in situ position is not set");
		}
	}
	
	/**
	 * Converts deg/day to deg/s: 1.04 / 86400 is about 1.2e-5. The sign is negative for a backward
	 * observer.
	 */
	public double getOrbMotionFactor(Probe probe, Date date) {
		double dualpha = 1;
		if (probe.isBackward(date)) {
			dualpha = -0.96;
		} else {
			dualpha = 1.04; //deg/d
		}
		return dualpha / 86400d; // deg/s
	}
	
    //region getters and setters
	public double getBetaStart() {
		return betaStart;
	}

	public void setBetaStart(double betaStart) {
		this.betaStart = betaStart;
	}

	public double getSpeedSolarWind() {
		return speedSolarWind;
	}

	public void setSpeedSolarWind(double speedSolarWind) {
		this.speedSolarWind = speedSolarWind;
	}

	public boolean isComputed() {
		return isComputed;
	}

	public void setComputed(boolean computed) {
		isComputed = computed;
	}
	
	public List<FitPoint> getClickPoints() {
		return clickPoints;
	}

	public void setClickPoints(List<FitPoint> clickPoints) {
		this.clickPoints = clickPoints;
	}

	public List<FitPoint> getFitPoints() {
		return fitPoints;
	}

	public void setFitPoints(List<FitPoint> fitPoints) {
		this.fitPoints = fitPoints;
	}

	public double[][] getFitError() {
		return fitError;
	}

	public void setFitError(double[][] fitError) {
		this.fitError = fitError;
	}

	public List<Fit> getFitCatalog() {
		return fitCatalog;
	}

	public void setFitCatalog(List<Fit> fitCatalog) {
		this.fitCatalog = fitCatalog;
	}

	public List<List<FitPoint>> getBlobs() {
		return blobs;
	}

	public void setBlobs(List<List<FitPoint>> blobs) {
		this.blobs = blobs;
	}

	public Double getLongStart() {
		return longStart;
	}

	public void setLongStart(double longStart) {
		this.longStart = longStart;
	}
	
	public JMapPosition getJMapPosition() { return jMapPosition; }
	
	/**
	 * Returns the live Date; callers such as updateViewFrom change it through setTime.
	 */
	public Date getSunTime() {
		return tSun;
	}
	
	public double getDistStart() {
		return distStart;
	}

	public void setDistStart(double distStart) {
		this.distStart = distStart;
	}
	
	public double getRotationPeriod() {
		return rotationPeriod;
	}

	public void setRotationPeriod(double rotationPeriod) {
		this.rotationPeriod = rotationPeriod;
	}
	
	public int getBlobsInterval() {
		return blobsInterval;
	}

	public void setBlobsInterval(int blobsInterval) {
		this.blobsInterval = blobsInterval;
	}
	
	public void setDragModel(DragModel dragModel) {
		this.dragModel = dragModel;
	}
	
	public CMEType getCmeType() {
		return cmeType;
	}

	public void setCmeType(CMEType cmeType) {
		this.cmeType = cmeType;
	}

	public boolean isLinkcatMode() {
		return linkcatMode;
	}

	public void setLinkcatMode(boolean linkcatMode) {
		this.linkcatMode = linkcatMode;
	}
}
