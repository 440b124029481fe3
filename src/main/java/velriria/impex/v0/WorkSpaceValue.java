/*
 * Maps the four workspace names used in XML to enum constants. JAXB binds them through the
 * XmlEnumValue strings, while value() and fromValue() convert by hand in each direction.
 */
package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "WorkSpaceValue")
@XmlEnum
public enum WorkSpaceValue {

    @XmlEnumValue("TimeTables")
    TIME_TABLES("TimeTables"),
    @XmlEnumValue("UserDefinedParameters")
    USER_DEFINED_PARAMETERS("UserDefinedParameters"),
    @XmlEnumValue("LocalDataBaseParameters")
    LOCAL_DATA_BASE_PARAMETERS("LocalDataBaseParameters"),
    @XmlEnumValue("RemoteDataBaseParameters")
    REMOTE_DATA_BASE_PARAMETERS("RemoteDataBaseParameters");

    private final String value;

    WorkSpaceValue(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants and compares strings exactly, with case mattering, so "timetables"
     * matches nothing. An unknown name or null throws IllegalArgumentException.
     */
    public static WorkSpaceValue fromValue(String v) {
        for (WorkSpaceValue c : WorkSpaceValue.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
