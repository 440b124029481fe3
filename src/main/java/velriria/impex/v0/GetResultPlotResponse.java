package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getResultPlotResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getResultPlotResponse", propOrder = {"success", "plotFileURL"})
public class GetResultPlotResponse {

    // Primitive, unlike the other responses: it defaults to false, is always written, and a
    // missing element reads as false rather than null.
    protected boolean success;
    // anyURI only types the schema; the value stays an unchecked String.
    @XmlSchemaType(name = "anyURI")
    protected String plotFileURL;

    /**
     * Gets the value of the success property.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Sets the value of the success property.
     */
    public void setSuccess(boolean value) {
        this.success = value;
    }

    /**
     * Gets the value of the plotFileURL property.
     *
     * @return possible object is {@link String }
     */
    public String getPlotFileURL() {
        return plotFileURL;
    }

    /**
     * Sets the value of the plotFileURL property.
     *
     * @param value allowed object is {@link String }
     */
    public void setPlotFileURL(String value) {
        this.plotFileURL = value;
    }

}
