package fr.meldator.irap.pt.client.controller.common;

import fr.meldator.irap.pos.Position;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Camera;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Instruments;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static shared state for planets, probes and comets. Two windows are kept: the loaded period
 * [startDate, endDate] starting at newDate, and the current window [currentStartDate,
 * currentEndDate] for which probe positions are fetched. hasChanged tells the controller to
 * redraw.
 */
public class SpaceElementCollection {

    /**
     * Logger.
     */
    protected static final Logger log = LoggerFactory.getLogger(SpaceElementCollection.class);

    /***
     * list of planets.
     */
    private static List<Planet> planets = new ArrayList<>();

    /**
     * list of probes.
     */
    private static List<Probe> probes = new ArrayList<>();

    /**
     * list of available comets.
     */
    private static List<Comet> comets = new ArrayList<>();

    /**
     * SpaceElementWrapper contains all Planets and Probes positions.
     */
    private static SpaceElementWrapper spaceElementWrapper;

    /**
     * map between probe name and its cameras.
     */
    private static Map<String, List<Camera>> probeCameras;

    /*********************** Period management *************************/
    /**
     * modified variable to update scene in controller.
     */
    private static BooleanProperty hasChanged = new SimpleBooleanProperty();

    /**
     * start Date of period loaded.
     */
    private static Date startDate = new Date();
    /**
     * end Date of period loaded.
     */
    private static Date endDate = new Date();

    /**
     * start Date of current positions.
     */
    private static Date currentStartDate = new Date();
    /**
     * end Date of current positions.
     */
    private static Date currentEndDate = new Date();

    /**
     * current date.
     */
    private static Date currentDate = new Date();

    /**
     * period length in days to load SpaceElement.
     */
    private static long PERIOD_DAYS = 30;
    /**
     * maximum number of comets.
     */
    public static int COMETS_NB_MAX = 50;

    /*********************** Getter/Setter ************************/

    public static SpaceElementWrapper getSpaceElementWrapper() {
        return spaceElementWrapper;
    }

    public static void setSpaceElementWrapper(SpaceElementWrapper spaceElementWrapper) {
        SpaceElementCollection.spaceElementWrapper = spaceElementWrapper;
    }

    /*********************** collections ************************/
    public static void getPositions(final Date date, final Date newDate) {

        // date is the displayed time and newDate the period start. The first call loads orbits and
        // descriptive lists; later calls either restart the period when newDate changes, or slide
        // the current window when date leaves it.
        log.debug("getPosition OLD startDate = " + startDate + " and OLD endDate = " + endDate);
        log.debug("getPosition OLD currentStartDate = " + currentStartDate + " and OLD currentEndDate = "
                + currentEndDate);

        if (spaceElementWrapper == null) {
            // Set start/end Date to newDate and newDate + period
            startDate.setTime(newDate.getTime());
            endDate.setTime(newDate.getTime() + getPeriodTime());
            // Set current start/end Date to newDate and newDate + period
            currentStartDate.setTime(newDate.getTime());
            currentEndDate.setTime(newDate.getTime() + getPeriodTime());

            // The probe and planet lists get new objects carrying only id, name and colour (plus
            // start date for probes), so positions stored in the wrapper are not reached through
            // them.
            spaceElementWrapper = ServiceFactory.getPositionService().getOrbits(newDate);
            // only get id and descriptive information
            for (Probe probe : spaceElementWrapper.getProbes()) {
                // TODO clone probe
                Probe p = new Probe(probe.getName());
                p.setId(probe.getId());
                p.setColor(probe.getColor());
                p.setStartDate(newDate);
                probes.add(p);
            }
            planets.clear();
            for (Planet planet : spaceElementWrapper.getPlanets()) {
                // TODO clone planet
                Planet p = new Planet(planet.getName());
                p.setId(planet.getId());
                p.setColor(planet.getColor());
                planets.add(p);
            }

            hasChanged.set(true);
        } else {
            boolean change = false;
            // A new period start resets both windows to [newDate, newDate + period] and drops the
            // comets loaded for the previous period.
            if (!newDate.equals(startDate)) {
                // Change period
                startDate.setTime(newDate.getTime());
                endDate.setTime(newDate.getTime() + getPeriodTime());
                // Change current period to newDate and newDate + period
                currentStartDate.setTime(newDate.getTime());
                currentEndDate.setTime(newDate.getTime() + getPeriodTime());

                // Change Comets list
                if (!spaceElementWrapper.getComets().isEmpty()) {
                    spaceElementWrapper.getComets().clear();
                    comets.clear();
                }
                change = true;
            } else {
                // New currentDate is out of current Period defined
                if (date.before(currentStartDate) || date.after(currentEndDate)) {
                    // Both bounds are strict: a date exactly on startDate or endDate is treated as
                    // outside and recentres the window.
                    if (date.after(startDate) && date.before(endDate)) {
                        // date is in period[startDate, endDate]
                        currentStartDate.setTime(startDate.getTime());
                    } else {
                        // center the current period on date
                        currentStartDate.setTime(date.getTime() - (getPeriodTime() / 2));
                    }
                    currentEndDate.setTime(currentStartDate.getTime() + getPeriodTime());
                    change = true;
                }
            }

            // Position must be updated
            if (change) {
                log.debug("getPosition NEW startDate = " + startDate + " and NEW endDate = " + endDate);
                log.debug("getPosition NEW currentStartDate = " + currentStartDate + " and NEW currentEndDate = "
                        + currentEndDate);
                // This wrapper holds the same probe objects as spaceElementWrapper, so the start
                // date and null positions set below change the shared probes directly.
                SpaceElementWrapper positions = new SpaceElementWrapper();
                // Add probe
                for (Probe probe : spaceElementWrapper.getProbes()) {
                    probe.setStartDate(currentStartDate);
                    probe.setPositions(null);
                    positions.getProbes().add(probe);
                }

                // Get all orbitElements of all probes
                if (!positions.getProbes().isEmpty()) {
                    SpaceElementWrapper wrap;
                    try {
                        wrap = ServiceFactory.getPositionService().getOrbitElements(positions, currentStartDate);
                    } catch (RuntimeException e) {
                        // An empty current window makes the next request for this date fetch again.
                        currentEndDate.setTime(currentStartDate.getTime() - 1);
                        throw e;
                    }
                    // On a null reply every probe keeps null positions, and updatePosition then
                    // marks it undefined.
                    if (wrap != null) {
                        // TODO verify not necessary for planets
                        for (Probe probe : wrap.getProbes()) {
                            // Results are matched back by id; each returned id must exist in the
                            // wrapper.
                            spaceElementWrapper.getProbe(probe.getId()).setPositions(probe.getPositions());
                        }
                    }
                }

                hasChanged.set(true);// updateScene
                log.debug("S/C list has been updated => change");
            }
        }
    }

    /**
     * Gets available comet list for a given period.
     *
     * @param probe  probe to get comets for
     * @param maxElo comet data max elongation
     * @param start  start date
     * @param end    end date
     */
    public static void getAvailableComets(final SpaceElement probe, final long maxElo, final Date start,
                                          final Date end) {
        // Does nothing until getPositions has loaded the wrapper.
        if (spaceElementWrapper != null) {
            SpaceElementWrapper positions = ServiceFactory.getPositionService().getAvailableComets(start, end, probe,
                    maxElo);
            if (positions != null) {
                // empty comet from sc only position request
                spaceElementWrapper.getComets().clear();
                comets.clear();
                // if positions comets are superior than maximum allowed, split the list
                if (positions.getComets().size() > COMETS_NB_MAX) {
                    // Keeps the first COMETS_NB_MAX comets in the order the service returned them,
                    // dropping from the end.
                    while (positions.getComets().size() > COMETS_NB_MAX) {
                        positions.getComets().remove(positions.getComets().size() - 1);
                    }
                }
                // The wrapper keeps the full comet objects used for positions; the comets list
                // gets reduced copies with id, name, colour and orbit files.
                spaceElementWrapper.setComets(positions.getComets());
                // only get id and descriptive information
                for (Comet comet : positions.getComets()) {
                    // TODO clone comet
                    Comet c = new Comet(comet.getName());
                    c.setId(comet.getId());
                    c.setColor(comet.getColor());
                    c.setOrbTimeFiles(comet.getOrbTimeFiles());

                    comets.add(c);
                }
            }

            // Set even when the service replies null, so the scene still redraws.
            hasChanged.set(true);// updateScene
            log.debug("Comet list has been updated => change");
        }
    }

    /**
     * Update comets positions, call only after getAvailableComets.
     *
     * @param startTime start date of the requested positions
     */
    public static void getCometsPositions(final Date startTime) {
        if (spaceElementWrapper != null) {

            // One request per comet, so a null reply only leaves that comet without new positions.
            for (Comet comet : spaceElementWrapper.getComets()) {
                SpaceElementWrapper positions = new SpaceElementWrapper();
                // Add comet
                positions.getComets().add(comet);

                // Get orbit elements of this comet
                SpaceElementWrapper wrap = ServiceFactory.getPositionService().getOrbitElements(positions, startTime);
                if (wrap != null) {
                    for (Comet cmtPos : wrap.getComets()) {
                        spaceElementWrapper.getComet(cmtPos.getId()).setPositions(cmtPos.getPositions());
                    }
                }
            }
        }
    }

    /**
     * Change the current position of SpaceElement.
     *
     * @param time new current time
     */
    public static void updatePositions(final Date time) {
        // Order matters: current date, then camera lists, then positions, and only then the
        // rotation, which reads Earth's new position.
        if (spaceElementWrapper != null) {
            /* Update current date */
            SpaceElementCollection.setCurrentDate(time);

            /* Get FOV of instruments */
            initObsCameras();

            /* Update positions of SpaceElement for the new currentDate */
            // Update positions of Planets and Probes
            for (SpaceElement sc : spaceElementWrapper.getSpaceElements()) {
                updatePosition(sc, time);
            }

            /* Rotate 3D scene */
            // TODO center on selected probe or selected planet
            Planet earth = spaceElementWrapper.getPlanet("EARTH");
            // Requires a planet named "EARTH". Rotating by -(π/2 + θ), with θ = atan2(y, x) of
            // Earth, always brings Earth to angle -π/2; Earth at (1, 0) gives a rotation of -π/2.
            SpaceElement.setRotate(-(Math.PI / 2. + Math.atan2(earth.getY(), earth.getX())));

            SpaceElement.setTranslateX(1.);
            SpaceElement.setTranslateY(-1.);
            SpaceElement.setTranslateZ(-1.);

            SpaceElement.setScale(CoordConverter.toEcliptic(1.0));

            // Cleared once the scene data match the new time.
            hasChanged.set(false);// No More modification
        }
    }

    public static void updateCometsPositions(final Date time) {
        if (spaceElementWrapper != null) {
            // Update positions of comets
            for (Comet cmt : spaceElementWrapper.getComets()) {
                updatePosition(cmt, time);
            }
        }
        // Cleared even when no wrapper is loaded.
        hasChanged.set(false);// No More modification
    }

    /**
     * Interpolates the position of a SpaceElement at a given time.
     *
     * @param spaceElement element to update
     * @param time current time
     */
    private static void updatePosition(SpaceElement spaceElement, final Date time) {

        // Marked undefined first, so missing positions or any exception caught below leave the
        // element undefined.
        spaceElement.setDefined(false);
        if (spaceElement.getPositions() != null) {

            try {
                // FIXME Unexplained error sometimes!!!
                log.debug("UpdatePosition " + spaceElement.getName() + " " + time + " step(s)=" + spaceElement.getStep()
                        + " datasize=" + spaceElement.getDataSize() + " posSize=" + spaceElement.getPositions().size());

                int timestep = spaceElement.getStep();

                // Full span of the samples in seconds; the cast makes the product long. Example:
                // step 3600 and 720 samples give 2,592,000 s.
                long periodT = (long) spaceElement.getDataSize() * timestep;

                // Times past the sampled span wrap around modulo periodT. A zero span throws
                // ArithmeticException, which is caught and leaves the element undefined.
                long dt = (time.getTime() / 1000 - spaceElement.getStartTime()) % periodT;

                // Java's % keeps the sign of the dividend, so times before the start give a
                // negative remainder, shifted here into [0, periodT).
                if (dt < 0) {
                    dt = dt + periodT;
                }

                // TODO error on finish period !
                int n0 = (int) (dt / timestep);
                // The last sample has no successor to interpolate towards, so it is used as is.
                if (n0 == spaceElement.getPositions().size() - 1) {
                    // last position
                    spaceElement.setPosition(spaceElement.getPositions().get(n0));
                } else {
                    // k in [0, 1) is the fraction between samples n0 and n0 + 1. Example: step
                    // 3600 and dt 5400 give n0 1 and k 0.5, halfway between samples 1 and 2.
                    double k = 1.0 * dt / timestep;
                    k = k - n0;

                    double x0 = spaceElement.getPositions().get(n0).getX();
                    double y0 = spaceElement.getPositions().get(n0).getY();
                    double z0 = spaceElement.getPositions().get(n0).getZ();

                    double x1 = spaceElement.getPositions().get(n0 + 1).getX();
                    double y1 = spaceElement.getPositions().get(n0 + 1).getY();
                    double z1 = spaceElement.getPositions().get(n0 + 1).getZ();

                    spaceElement.setPosition(
                            new Position(x0 + (x1 - x0) * k, y0 + (y1 - y0) * k, z0 + (z1 - z0) * k));

                }
                spaceElement.setDefined(true);
            } catch (Exception e) {
                log.warn("UpdatePosition failed for " + spaceElement.getName() + " at " + time, e);
            }
        }
    }

    /**
     * Get the period time in order to retrieve values.
     *
     * @return the time in milliseconds
     */
    private static long getPeriodTime() {
        // 30 days is 2,592,000,000 ms, beyond the int range, so the long PERIOD_DAYS keeps the
        // arithmetic in long.
        return PERIOD_DAYS * 24 * 3600 * 1000;
    }

    /**
     * Gets the list of observation camera corresponding to a given probe.
     *
     * @param probe the probe
     * @return the list of camera corresponding to the probe
     */
    private static List<Camera> getObsCameras(final Probe probe) {
        // Built-in camera lists by probe name; any other name gives an empty list.
        List<Camera> cameras = new ArrayList<>();

        if (probe.getName().equals("STEREO-A")) {
            cameras.add(new Camera("EUVI", probe.getId(), probe.getColor(), "SECCHI", 0.0, 0.88));
            cameras.add(new Camera("COR1", probe.getId(), probe.getColor(), "SECCHI", 0.76, 0.72, true));
            cameras.add(new Camera("COR2", probe.getId(), probe.getColor(), "SECCHI", 2.44, 3.68, true));
            cameras.add(new Camera("HI1", probe.getId(), probe.getColor(), "SECCHI", 14.,
                    20.2));
            cameras.add(new Camera("HI2", probe.getId(), probe.getColor(), "SECCHI", 53.8,
                    70.4));
        } else if (probe.getName().equals("STEREO-B")) {
            cameras.add(new Camera("EUVI", probe.getId(), probe.getColor(), "SECCHI", 0.0, 0.86));
            cameras.add(new Camera("COR1", probe.getId(), probe.getColor(), "SECCHI", 0.71, 0.68, true));
            cameras.add(new Camera("COR2", probe.getId(), probe.getColor(), "SECCHI", 2.53, 3.46, true));
            cameras.add(new Camera("HI1", probe.getId(), probe.getColor(), "SECCHI", 14.,
                    20.2));
            cameras.add(new Camera("HI2", probe.getId(), probe.getColor(), "SECCHI", 53.8, 70.4));
        } else if (probe.getName().equals("SOHO")) {
            cameras.add(new Camera("EIT", probe.getId(), probe.getColor(), "EIT", 0.0, 0.88));
            cameras.add(new Camera("C2", probe.getId(), probe.getColor(), "LASCO", 0.76, 0.72, true));
            cameras.add(new Camera("C3", probe.getId(), probe.getColor(), "LASCO", 2.44, 3.68, true));
        } else if (probe.getName().equals("SDO")) {
            cameras.add(new Camera("AIA", probe.getId(), probe.getColor(), "AIA", 0.0, 0.8));
        } else if (probe.getName().equals("PSP")) {
            cameras.add(new Camera("WISPR-IN", probe.getId(), probe.getColor(), "WISPR", 33., 40.));
            cameras.add(new Camera("WISPR-OUT", probe.getId(), probe.getColor(), "WISPR", 79., 58.));
        } else if (probe.getName().equals("SOLO")) {
            cameras.add(new Camera("SOLOHI", probe.getId(), probe.getColor(), "SOLOHI", 0., 40.));
            cameras.add(new Camera("PHI-FDT", probe.getId(), probe.getColor(), "PHI", 0., 2.));
            cameras.add(new Camera("PHI-HRT", probe.getId(), probe.getColor(), "PHI", 0., 0.28));
            cameras.add(new Camera("METIS-EUV", probe.getId(), probe.getColor(), "METIS", 0.,
                    2.9));
            cameras.add(new Camera("METIS-VIS", probe.getId(), probe.getColor(), "METIS", 0.,
                    2.9));
            cameras.add(new Camera("EUI-FSI", probe.getId(), probe.getColor(), "EUI", 0., 3.8));
            cameras.add(new Camera("EUI-HRI", probe.getId(), probe.getColor(), "EUI", 0., 0.28));
            cameras.add(new Camera("SPICE", probe.getId(), probe.getColor(), "SPICE", 0., 0.13));
            cameras.add(new Camera("STIX", probe.getId(), probe.getColor(), "STIX", 0., 1.));
        }

        return cameras;
    }

    /**
     * Initializes every probes that have instruments.
     */
    private static void initObsCameras() {
        // Built once; the map is never reset, so probes loaded later are not reflected. A failed
        // instrument request falls back to the built-in list.
        if (probeCameras == null) {
            probeCameras = new HashMap<>();
            for (Probe probe : spaceElementWrapper.getProbes()) {
                if (probe.isObserver()) {
                    Instruments instruments = null;
                    try {
                        instruments = ServiceFactory.getPositionService().getProbeInstruments(probe.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // probe -21 always uses the built-in camera list
                    if (instruments == null || instruments.getCameraList().isEmpty() || probe.getId() == -21) {
                        List<Camera> cams = getObsCameras(probe);
                        // A probe with no camera from either source gets no entry, so getCameras
                        // returns null for it.
                        if (!cams.isEmpty()) {
                            probeCameras.put(probe.getName(), cams);
                        }
                    } else {
                        // get the list of cameras for this probe
                        probeCameras.put(probe.getName(), instruments.getCameraList());
                    }
                }
            }
        }
    }

    /**
     * Get list of camera of a probe.
     *
     * @param probeName name of the probe
     * @return the list of camera of the probe or null
     */
    public static List<Camera> getCameras(final String probeName) {
        // Only valid after updatePositions has run; before that the map itself is null.
        return probeCameras.get(probeName);
    }

    public static List<Planet> getPlanets() {
        return planets;
    }

    public static void setPlanets(List<Planet> planets) {
        SpaceElementCollection.planets = planets;
    }

    public static List<Probe> getProbes() {
        return probes;
    }

    public static void setProbes(List<Probe> probes) {
        SpaceElementCollection.probes = probes;
    }

    public static List<Comet> getComets() {
        return comets;
    }

    public static void setComets(List<Comet> comets) {
        SpaceElementCollection.comets = comets;
    }

    public static BooleanProperty getHasChanged() {
        return hasChanged;
    }

    public static Date getCurrentDate() {
        return currentDate;
    }

    public static void setCurrentDate(Date currentDate) {
        // Stores the caller's Date object itself, so changing it later changes the current date.
        SpaceElementCollection.currentDate = currentDate;
    }

    public static Date getCurrentStartDate() {
        return currentStartDate;
    }
}
