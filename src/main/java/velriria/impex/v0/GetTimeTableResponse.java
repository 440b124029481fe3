package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getTimeTableResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTimeTableResponse", propOrder = {"success", "ttFileURL"})
public class GetTimeTableResponse {

    // Nullable Boolean; a missing success element gives null, which throws if unboxed.
    protected Boolean success;
    // Mandatory in the schema and typed anyURI, but held as an unchecked String that may still be
    // null.
    @XmlElement(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String ttFileURL;

    /**
     * Gets the value of the success property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isSuccess() {
        return success;
    }

    /**
     * Sets the value of the success property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setSuccess(Boolean value) {
        this.success = value;
    }

    /**
     * Gets the value of the ttFileURL property.
     *
     * @return possible object is {@link String }
     */
    public String getTtFileURL() {
        return ttFileURL;
    }

    /**
     * Sets the value of the ttFileURL property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTtFileURL(String value) {
        this.ttFileURL = value;
    }

}
