package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for getStatusResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatusResponse", propOrder = {"success", "dataFileURLs", "plotURL", "status"})
public class GetStatusResponse {

    // Nullable Boolean; a response without success leaves null.
    protected Boolean success;
    // Each entry is written as one XML element. No setter exists, so callers fill the list through
    // the getter.
    @XmlSchemaType(name = "anyURI")
    protected List<String> dataFileURLs;
    @XmlSchemaType(name = "anyURI")
    protected String plotURL;
    protected String status;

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
     * Gets the value of the dataFileURLs property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
     * not a <CODE>set</CODE> method for the dataFileURLs property.
     * <p>
     * For example, to add a new item, do as follows:
     * <p>
     * <pre>
     *    getDataFileURLs().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     */
    public List<String> getDataFileURLs() {
        // Created on first access, so the getter never returns null and an absent list reads as
        // empty. The returned list is the field itself, so changes to it alter what gets
        // marshalled.
        if (dataFileURLs == null) {
            dataFileURLs = new ArrayList<String>();
        }
        return this.dataFileURLs;
    }

    /**
     * Gets the value of the plotURL property.
     *
     * @return possible object is {@link String }
     */
    public String getPlotURL() {
        return plotURL;
    }

    /**
     * Sets the value of the plotURL property.
     *
     * @param value allowed object is {@link String }
     */
    public void setPlotURL(String value) {
        this.plotURL = value;
    }

    /**
     * Gets the value of the status property.
     *
     * @return possible object is {@link String }
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value allowed object is {@link String }
     */
    public void setStatus(String value) {
        this.status = value;
    }

}
