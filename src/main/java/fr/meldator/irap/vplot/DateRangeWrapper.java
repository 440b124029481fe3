/*
 * Carries a list of DateRange values as an XML root element, the form in which the SOAP
 * fetchDateRanges operation returns them.
 */
package fr.meldator.irap.vplot;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class DateRangeWrapper {
    private List<DateRange> dateRanges;

    public DateRangeWrapper() {
        this.dateRanges = new ArrayList<DateRange>();
    }

    public DateRangeWrapper(List<DateRange> dateRanges) {
        // Stores the caller's list itself, not a copy.
        this.dateRanges = dateRanges;
    }

    @XmlElement
    public List<DateRange> getDateRanges() { return this.dateRanges; }
    public void setSolarSpeeds(List<DateRange> dateRanges) { this.dateRanges = dateRanges; }

}
