/*
 * Caches the flares around one date in static state. obs, cmeType and isLinkcat are public query
 * settings that callers set before calling getFlaresAround, and init resets them. The cache is
 * refetched from the flare service when the date or any setting differs from the last request, and
 * each flare then gets Carrington-based longitudes before the list is returned.
 */
package fr.meldator.irap.pt.client.controller.common;

import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.pt.client.controller.tools.carrington.CarringtonHelper;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.utils.CoordConverter;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FlareCollection
{
    public static final long DELTA_DAYS = 1;

    private static List<Flare> flares;

    /**
     * The object is final but its time is overwritten, and it also serves as the lock guarding all
     * the cached statics.
     */
    private static final Date currentDate = new Date();

    private static String cachedObs;
    private static CMEType cachedCmeType;
    private static boolean cachedIsLinkcat;
    
    public static String obs = "STEREO-A";
    public static CMEType cmeType = CMEType.SSE;
    public static boolean isLinkcat = false;
    
    public static void init() 
    {
        obs = "STEREO-A";
        cmeType = CMEType.SSE;
        isLinkcat = false;
    } 

    public static List<Flare> getFlaresAround(Date date)
    {
        // On the first call cachedCmeType is null, so a non-null cmeType forces a fetch even when
        // the date equals the initial timestamp.
        synchronized(currentDate)
        {
            // Data is refetched when the date, obs, cmeType or isLinkcat differs from the
            // cached request.
            if((currentDate == null) || !date.equals(currentDate) || isLinkcat != cachedIsLinkcat
                    || cmeType != cachedCmeType || !Objects.equals(obs, cachedObs))
            {
                /* Initialisation */
                Date dateMin = new Date();
                // This is one day in milliseconds (86,400,000), so a date at noon queries from
                // noon the day before to noon the day after.
                final long lDeltaDay = DELTA_DAYS * (24 * 60 * 60 * 1000);
                dateMin.setTime(date.getTime() - lDeltaDay);

                Date dateMax = new Date();
                dateMax.setTime(date.getTime() + lDeltaDay);

                /* On recupere les flares dans la meme periode */
                if(isLinkcat)
                {
                    flares = ServiceFactory.getFlareService().fetchLinkcatFlares(dateMin, dateMax, cmeType, obs).getFlares();
                }
                else
                {
                    flares = ServiceFactory.getFlareService().fetchFlares(dateMin, dateMax).getFlares();
                }
                flares = computeFlaresLongitudes(flares);
                

                /* Affectation de la date en cache */
                currentDate.setTime(date.getTime());
                cachedObs = obs;
                cachedCmeType = cmeType;
                cachedIsLinkcat = isLinkcat;
            }
            return flares;
        }
    }

    /**
     * Earth's Carrington coordinates are computed once per run of flares sharing a day date, so
     * sorted input costs one computation per day. The display longitude is Earth's Carrington
     * longitude plus the flare's relative longitude, normalized by CoordConverter. A flare is left
     * unchanged when no coordinates come back.
     */
    private static List<Flare> computeFlaresLongitudes(List<Flare> flares)
    {
        double[] earthCarringtonCoord = null;
        Date carringtonDate = null;
        Planet earth = new Planet("EARTH");
        for(Flare flare : flares)
        {
            if(!flare.getDayDate().equals(carringtonDate))
            {
                carringtonDate = flare.getDayDate();
                earthCarringtonCoord = CarringtonHelper.computeCarringtonCoordinates(earth, carringtonDate, true);
            }
            if(earthCarringtonCoord != null)
            {
                flare.setCentralLongitude(earthCarringtonCoord[0]);
                double flareHelioLongitude = CoordConverter.normalizeLongitude(earthCarringtonCoord[0] + flare.getRelativeLongitude());
                flare.setDisplayLongitude(flareHelioLongitude);
            }
        }
        return flares;
    }
}
