package fr.meldator.irap.vplot;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class contains a list of solar speed data.
 */
@XmlRootElement
public class SolarSpeedWrapper {
    private List<SolarSpeed> solarSpeeds;
    /**
     * Stays -1 until a sampling is set.
     */
    private int sampling = -1;

    public SolarSpeedWrapper() {
        this.solarSpeeds = new ArrayList<SolarSpeed>();
    }

    public SolarSpeedWrapper(List<SolarSpeed> solarSpeeds) {
        this.solarSpeeds = solarSpeeds;
    }

    @XmlElement
    public List<SolarSpeed> getSolarSpeeds() { return solarSpeeds; }

    public void setSolarSpeeds(List<SolarSpeed> solarSpeeds) {
        this.solarSpeeds = solarSpeeds;
    }

    public int getSampling() {
        return sampling;
    }

    public void setSampling(int sampling) {
        this.sampling = sampling;
    }

    /**
     * Get the nearest speed value from time
     * @param eventTime the time from which we look for a nearest value
     * @return the nearest solar speed in the list. null if there is none.
     */
    public SolarSpeed getNearestFromTime(Calendar eventTime) {
        // Walks entries in stored order, so the list must be sorted by time; the first later entry
        // with a non-NaN speed ends the search.
        SolarSpeed previousElement = null;
        SolarSpeed nextElement = null;
        if (!solarSpeeds.isEmpty()) {
            // Starts from the first entry even if its speed is NaN; only an empty list returns
            // null.
            previousElement = solarSpeeds.get(0);
        }

        for (SolarSpeed entry : solarSpeeds) {
            if (entry.getEventTime().after(eventTime) && !Float.isNaN(entry.getSpeed())) {
                nextElement = entry;
                break;
            }
            if (!Float.isNaN(entry.getSpeed())) {
                // An entry exactly at eventTime counts as previous, not next.
                previousElement = entry;
            }
        }

        if (nextElement == null) {
            return previousElement;
        }

        Long lowerDelta = Math.abs(previousElement.getEventTime().getTimeInMillis() - eventTime.getTimeInMillis());
        Long upperDelta = Math.abs(nextElement.getEventTime().getTimeInMillis() - eventTime.getTimeInMillis());
        // Ties go to the later entry. Entries at 10 s and 20 s with target 14 s give 4000 and 6000
        // ms, so the earlier one wins.
        if (lowerDelta < upperDelta && !Float.isNaN(previousElement.getSpeed())) {
            return previousElement;
        }
        return nextElement;
    }
}
