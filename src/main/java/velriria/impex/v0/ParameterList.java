package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the protected fields directly and bypasses the getters and setters, so logic
 * added to an accessor does not run during marshalling or unmarshalling. propOrder fixes the
 * output order as UserDefinedParameters, LocalDataBaseParameters, RemoteDataBaseParameters. Every
 * bound field must appear there, or context creation fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterList", propOrder = {"userDefinedParameters", "localDataBaseParameters", "remoteDataBaseParameters"})
public class ParameterList {

    // The XML names are capitalised and differ from the field names. anyURI is only the schema
    // type: the value is a plain String that the setter accepts unchecked, null included, and a
    // null field is left out of the output.
    @XmlElement(name = "UserDefinedParameters")
    @XmlSchemaType(name = "anyURI")
    protected String userDefinedParameters;
    @XmlElement(name = "LocalDataBaseParameters")
    @XmlSchemaType(name = "anyURI")
    protected String localDataBaseParameters;
    @XmlElement(name = "RemoteDataBaseParameters")
    @XmlSchemaType(name = "anyURI")
    protected String remoteDataBaseParameters;

    /**
     * Gets the value of the userDefinedParameters property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getUserDefinedParameters() {
        return userDefinedParameters;
    }

    /**
     * Sets the value of the userDefinedParameters property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setUserDefinedParameters(String value) {
        this.userDefinedParameters = value;
    }

    /**
     * Gets the value of the localDataBaseParameters property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getLocalDataBaseParameters() {
        return localDataBaseParameters;
    }

    /**
     * Sets the value of the localDataBaseParameters property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setLocalDataBaseParameters(String value) {
        this.localDataBaseParameters = value;
    }

    /**
     * Gets the value of the remoteDataBaseParameters property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getRemoteDataBaseParameters() {
        return remoteDataBaseParameters;
    }

    /**
     * Sets the value of the remoteDataBaseParameters property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setRemoteDataBaseParameters(String value) {
        this.remoteDataBaseParameters = value;
    }

}
