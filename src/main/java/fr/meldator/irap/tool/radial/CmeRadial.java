/*
 * A JAXB root element describing one CME radial: when and from where it starts, its speed,
 * direction and extent, plus a list of CmeEnd records that marshals as repeated elements. Fields
 * are private and reached through getter and setter pairs, and apart from the list and the start
 * body they all start out null.
 */
package fr.meldator.irap.tool.radial;

import fr.meldator.irap.spaceElement.Sun;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@XmlRootElement
public class CmeRadial {

    private Calendar startTime;
    /**
     * Defaults to a fresh Sun, so a new instance has a non-null start body until a setter replaces
     * it.
     */
    private Sun startElement = new Sun();
    private Double speed;
    private Double longitude;
    private Double latitude;
    private Double extent;
    private List<CmeEnd> cmeEnds;

    /**
     * Starts with an empty list so ends can be added without a null check.
     */
    public CmeRadial() {
        cmeEnds = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public CmeRadial(List<CmeEnd> cmeEnds) {
        this.cmeEnds = cmeEnds;
    }

    @XmlElement
    public List<CmeEnd> getCmeEnds() {
        return cmeEnds;
    }

    public void setCmeEnds(List<CmeEnd> cmeEnds) {
        this.cmeEnds = cmeEnds;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Sun getStartElement() {
        return startElement;
    }

    public void setStartElement(Sun startElement) {
        this.startElement = startElement;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Double getExtent() {
        return extent;
    }

    public void setExtent(Double extent) {
        this.extent = extent;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
