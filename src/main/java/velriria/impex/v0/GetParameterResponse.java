package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * JAXB response carrying a success flag, a list of data file URLs, a status and an id. It is bound
 * field by field in the propOrder given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getParameterResponse", propOrder = {"success", "dataFileURLs", "status", "id"})
public class GetParameterResponse {

    // Null when the element is missing, unlike a primitive, which would default to false.
    protected Boolean success;
    @XmlSchemaType(name = "anyURI")
    protected List<String> dataFileURLs;
    protected String status;
    protected String id;

    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean value) {
        this.success = value;
    }

    // Lazily creates an empty list so callers never get null. The same list is returned every
    // time, and there is no setter, so it is filled by adding to it.
    public List<String> getDataFileURLs() {
        if (dataFileURLs == null) {
            dataFileURLs = new ArrayList<String>();
        }
        return this.dataFileURLs;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }
}
