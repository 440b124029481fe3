package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>
 * Java class for getDataset complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDataset", propOrder = {"startTime", "stopTime", "datasetID", "sampling", "userID", "password",
        "outputFormat", "timeFormat", "gzip"})
public class GetDataset {

    // Element order comes from propOrder on the class, not from field order. Every mapped field
    // must be listed there or JAXB rejects the class. required = true marks the element mandatory
    // in the schema only; the setters still accept null.
    @XmlElement(required = true)
    protected String startTime;
    // Times are plain strings; nothing here parses them or checks that stopTime comes after
    // startTime.
    @XmlElement(required = true)
    protected String stopTime;
    @XmlElement(required = true)
    protected String datasetID;
    // Optional fields use wrapper types so that null leaves the element out, rather than sending a
    // default such as 0.
    protected Float sampling;
    protected String userID;
    protected String password;
    protected String outputFormat;
    protected String timeFormat;
    // BigInteger holds an integer of any size; null omits the element like the other optional
    // fields.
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
     * Gets the value of the datasetID property.
     *
     * @return possible object is {@link String }
     */
    public String getDatasetID() {
        return datasetID;
    }

    /**
     * Sets the value of the datasetID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDatasetID(String value) {
        this.datasetID = value;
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
