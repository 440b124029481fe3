package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getResultPlot complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getResultPlot", propOrder = "plotDirectoryURL")
public class GetResultPlot {

    /**
     * The only element in propOrder. It is a plain String without the anyURI type that the URL
     * fields in the responses carry.
     */
    @XmlElement(required = true)
    protected String plotDirectoryURL;

    /**
     * Gets the value of the plotDirectoryURL property.
     *
     * @return possible object is {@link String }
     */
    public String getPlotDirectoryURL() {
        return plotDirectoryURL;
    }

    /**
     * Sets the value of the plotDirectoryURL property.
     *
     * @param value allowed object is {@link String }
     */
    public void setPlotDirectoryURL(String value) {
        this.plotDirectoryURL = value;
    }

}
