package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getParameterListResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getParameterListResponse", propOrder = {"success", "parameterList"})
public class GetParameterListResponse {

    // Nullable Boolean: a missing success element gives null, so unboxing it directly throws
    // NullPointerException.
    protected Boolean success;
    // Bound to the capitalised element "ParameterList", not to the field name.
    @XmlElement(name = "ParameterList", required = true)
    protected ParameterList parameterList;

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
     * Gets the value of the parameterList property.
     *
     * @return possible object is {@link ParameterList }
     */
    public ParameterList getParameterList() {
        return parameterList;
    }

    /**
     * Sets the value of the parameterList property.
     *
     * @param value allowed object is {@link ParameterList }
     */
    public void setParameterList(ParameterList value) {
        this.parameterList = value;
    }

}
