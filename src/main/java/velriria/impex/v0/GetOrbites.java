package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>
 * Java class for getOrbites complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getOrbites", propOrder = {"startTime", "stopTime", "spacecraft", "coordinateSystem", "units",
        "sampling", "userID", "password", "outputFormat", "timeFormat", "gzip"})
public class GetOrbites {

    // propOrder fixes the order of all eleven elements. A new field must be added there too or
    // JAXB refuses the class. The four required fields are mandatory only in the schema; their
    // setters accept null.
    @XmlElement(required = true)
    protected String startTime;
    // Both times stay unparsed strings; no format or ordering check happens here.
    @XmlElement(required = true)
    protected String stopTime;
    // Written with EnumSpacecraft literals such as "Stereo-A", which differ from the EnumMission
    // spellings.
    @XmlElement(required = true)
    protected EnumSpacecraft spacecraft;
    // Serialized by the enum's XML literal, e.g. WGS_84 goes out as "WGS84", not by the Java
    // constant name.
    @XmlElement(required = true)
    protected EnumCoordinateSystemName coordinateSystem;
    // Free text; nothing here ties it to coordinateSystem.
    protected String units;
    // Optional fields are wrapper types, so null leaves the element out instead of sending 0.
    protected Float sampling;
    protected String userID;
    protected String password;
    protected String outputFormat;
    protected String timeFormat;
    // An integer of any size; null omits the element.
    protected BigInteger gzip;

    /**
     * Gets the value of the startTime property.
     *
     * @return possible object is {@link String }
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     *
     * @param value allowed object is {@link String }
     */
    public void setStartTime(String value) {
        this.startTime = value;
    }

    /**
     * Gets the value of the stopTime property.
     *
     * @return possible object is {@link String }
     */
    public String getStopTime() {
        return stopTime;
    }

    /**
     * Sets the value of the stopTime property.
     *
     * @param value allowed object is {@link String }
     */
    public void setStopTime(String value) {
        this.stopTime = value;
    }

    /**
     * Gets the value of the spacecraft property.
     *
     * @return possible object is {@link EnumSpacecraft }
     */
    public EnumSpacecraft getSpacecraft() {
        return spacecraft;
    }

    /**
     * Sets the value of the spacecraft property.
     *
     * @param value allowed object is {@link EnumSpacecraft }
     */
    public void setSpacecraft(EnumSpacecraft value) {
        this.spacecraft = value;
    }

    /**
     * Gets the value of the coordinateSystem property.
     *
     * @return possible object is {@link EnumCoordinateSystemName }
     */
    public EnumCoordinateSystemName getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * Sets the value of the coordinateSystem property.
     *
     * @param value allowed object is {@link EnumCoordinateSystemName }
     */
    public void setCoordinateSystem(EnumCoordinateSystemName value) {
        this.coordinateSystem = value;
    }

    /**
     * Gets the value of the units property.
     *
     * @return possible object is {@link String }
     */
    public String getUnits() {
        return units;
    }

    /**
     * Sets the value of the units property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUnits(String value) {
        this.units = value;
    }

    /**
     * Gets the value of the sampling property.
     *
     * @return possible object is {@link Float }
     */
    public Float getSampling() {
        return sampling;
    }

    /**
     * Sets the value of the sampling property.
     *
     * @param value allowed object is {@link Float }
     */
    public void setSampling(Float value) {
        this.sampling = value;
    }

    /**
     * Gets the value of the userID property.
     *
     * @return possible object is {@link String }
     */
    public String getUserID() {
        return userID;
    }

    /**
     * Sets the value of the userID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUserID(String value) {
        this.userID = value;
    }

    /**
     * Gets the value of the password property.
     *
     * @return possible object is {@link String }
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value allowed object is {@link String }
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the outputFormat property.
     *
     * @return possible object is {@link String }
     */
    public String getOutputFormat() {
        return outputFormat;
    }

    /**
     * Sets the value of the outputFormat property.
     *
     * @param value allowed object is {@link String }
     */
    public void setOutputFormat(String value) {
        this.outputFormat = value;
    }

    /**
     * Gets the value of the timeFormat property.
     *
     * @return possible object is {@link String }
     */
    public String getTimeFormat() {
        return timeFormat;
    }

    /**
     * Sets the value of the timeFormat property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTimeFormat(String value) {
        this.timeFormat = value;
    }

    /**
     * Gets the value of the gzip property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getGzip() {
        return gzip;
    }

    /**
     * Sets the value of the gzip property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setGzip(BigInteger value) {
        this.gzip = value;
    }

}
