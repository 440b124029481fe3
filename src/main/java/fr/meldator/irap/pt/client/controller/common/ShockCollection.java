package fr.meldator.irap.pt.client.controller.common;

import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.shock.Shock;
import fr.meldator.irap.shock.ShockWrapper;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static cache of shocks covering PERIOD_DAYS from the last requested start date.
 */
public class ShockCollection {

    /**
     * Logger.
     */
    protected static final Logger log = LoggerFactory.getLogger(ShockCollection.class);

    /**
     * ShockWrapper contains List<Shock>.
     */
    private static ShockWrapper shockWrapper;

    /**
     * start date of period loaded.
     */
    private static Date startDate = new Date();
    /**
     * end date of period loaded.
     */
    private static Date endDate = new Date();

    /**
     * period length in days to load shocks, counted from the start date.
     */
    private static long PERIOD_DAYS = 30;

    /*********************** collections ************************/
    public static void requestShocks(final Date newDate) {

        // The service is called only when the start date changes; the same date reuses the cached
        // wrapper.
        if (!newDate.equals(startDate)) {
            // PERIOD_DAYS is long, so the product is computed in long: 30 days gives 2,592,000,000
            // ms, which exceeds the int range.
            Date newEnd = new Date(newDate.getTime() + PERIOD_DAYS * 24 * 3600 * 1000);
            ShockWrapper fetched = ServiceFactory.getShockService().fetchShocks(new Date(newDate.getTime()), newEnd);

            // Change period
            startDate.setTime(newDate.getTime());
            endDate.setTime(newEnd.getTime());

            // Change Shock List
            if (shockWrapper != null) {
                if (!shockWrapper.getShocks().isEmpty()) {
                    shockWrapper.getShocks().clear();
                }
            }
            shockWrapper = fetched;
        }
    }

    /**
     * Fetch a list of Shock from a start time over the period length.
     *
     * @param start start time to fetch shock
     * @return list of fetched Shock
     */
    public static List<Shock> getShocksFrom(Date start) {
        // Does not read or change the cached period; every call goes to the service.
        Date end = new Date();
        end.setTime(start.getTime() + PERIOD_DAYS * 24 * 3600 * 1000);
        return ServiceFactory.getShockService().fetchShocks(start, end).getShocks();
    }

    /**
     * Get the nearest Shock from a given date.
     *
     * @param newDate current date
     * @return nearest Shock
     */
    public static Shock getShockNearDate(final Date newDate) {
        // The wrapper stays null until requestShocks has run, so null is returned before that.
        if (shockWrapper != null) {
            return shockWrapper.getNearestFromTime(newDate);
        }
        return null;
    }

    public static ShockWrapper getShockWrapper() {
        return shockWrapper;
    }

    /**
     * Requires requestShocks to have run first, since the wrapper starts as null.
     */
    public static List<Shock> getShocks() {
        return shockWrapper.getShocks();
    }
}
