package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAXB response for a plot, with a success flag, a status, an id and one plot file URL. It is
 * bound by field, with the URL written last as the propOrder sets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getPlotResponse", propOrder = {"success", "status", "id", "plotFileURL"})
public class GetPlotResponse {

    // Boxed, so an absent element leaves it null rather than false.
    protected Boolean success;
    protected String status;
    protected String id;
    // Typed as anyURI in the schema but kept as a plain String, so nothing parses it as a URL.
    @XmlSchemaType(name = "anyURI")
    protected String plotFileURL;

    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean value) {
        this.success = value;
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

    public String getPlotFileURL() {
        return plotFileURL;
    }

    public void setPlotFileURL(String value) {
        this.plotFileURL = value;
    }
}
