package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getObsDataTreeResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getObsDataTreeResponse", propOrder = {"success", "workSpace"})
public class GetObsDataTreeResponse {

    // Boolean, not boolean, so a response without this element leaves null; check for null before
    // unboxing.
    protected Boolean success;
    // The XML name is the capitalised "WorkSpace", unlike the field; renaming the field does not
    // change the element.
    @XmlElement(name = "WorkSpace", required = true)
    protected WorkSpace workSpace;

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
     * Gets the value of the workSpace property.
     *
     * @return possible object is {@link WorkSpace }
     */
    public WorkSpace getWorkSpace() {
        return workSpace;
    }

    /**
     * Sets the value of the workSpace property.
     *
     * @param value allowed object is {@link WorkSpace }
     */
    public void setWorkSpace(WorkSpace value) {
        this.workSpace = value;
    }

}
