/*
 * Pairs an event time with a speed value, and orders instances by speed alone, never by time.
 */
package fr.meldator.irap.vplot;

import java.io.Serializable;
import java.util.Calendar;

/**
 * This class is the solar speed event wrapper
 */
public class SolarSpeed implements Serializable, Comparable<SolarSpeed> {
    private static final long serialVersionUID = 1L;

    /**
     * The event datetime
     */
    private Calendar eventTime;

    /**
     * The speed value
     */
    private Float speed;

    public Calendar getEventTime() { return eventTime; }
    public void setEventTime(Calendar eventTime) {
        this.eventTime = eventTime;
    }

    public Float getSpeed() {
        return speed;
    }
    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    @Override
    public int compareTo(SolarSpeed entry) {
        // Both Float speeds are unboxed to doubles, so a null speed on either side throws
        // NullPointerException, and Double.compare sorts NaN above every other value.
        return Double.compare(this.speed, entry.getSpeed());
    }
}
