package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * This has the same field-bound layout as ParameterList but without UserDefinedParameters. Because
 * propOrder lists exactly these two fields, a new field must be added there as well or the context
 * fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkSpace", propOrder = {"localDataBaseParameters", "remoteDataBaseParameters"})
public class WorkSpace {

    // The values are plain Strings. Neither setter checks the anyURI form, and a null field is
    // omitted when marshalled.
    @XmlElement(name = "LocalDataBaseParameters")
    @XmlSchemaType(name = "anyURI")
    protected String localDataBaseParameters;
    @XmlElement(name = "RemoteDataBaseParameters")
    @XmlSchemaType(name = "anyURI")
    protected String remoteDataBaseParameters;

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
