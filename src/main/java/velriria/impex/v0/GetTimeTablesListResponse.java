package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getTimeTablesListResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTimeTablesListResponse", propOrder = {"success", "timeTablesList"})
public class GetTimeTablesListResponse {

    // Nullable Boolean; null when the element is missing.
    protected Boolean success;
    // The element is named "TimeTablesList" and typed anyURI, yet it holds a single String, not a
    // collection. It is not marked required, so it may be absent.
    @XmlElement(name = "TimeTablesList")
    @XmlSchemaType(name = "anyURI")
    protected String timeTablesList;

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
     * Gets the value of the timeTablesList property.
     *
     * @return possible object is {@link String }
     */
    public String getTimeTablesList() {
        return timeTablesList;
    }

    /**
     * Sets the value of the timeTablesList property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTimeTablesList(String value) {
        this.timeTablesList = value;
    }

}
