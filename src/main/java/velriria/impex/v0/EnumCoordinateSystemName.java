package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for enumCoordinateSystemName.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="enumCoordinateSystemName">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CPHIO"/>
 *     &lt;enumeration value="GPHIO"/>
 *     &lt;enumeration value="IPHIO"/>
 *     &lt;enumeration value="EPHIO"/>
 *     &lt;enumeration value="Equatorial"/>
 *     &lt;enumeration value="CGM"/>
 *     &lt;enumeration value="Carrington"/>
 *     &lt;enumeration value="DM"/>
 *     &lt;enumeration value="GEI"/>
 *     &lt;enumeration value="GEO"/>
 *     &lt;enumeration value="GSE"/>
 *     &lt;enumeration value="GSEQ"/>
 *     &lt;enumeration value="GSM"/>
 *     &lt;enumeration value="HAE"/>
 *     &lt;enumeration value="HCC"/>
 *     &lt;enumeration value="HCI"/>
 *     &lt;enumeration value="HCR"/>
 *     &lt;enumeration value="HEE"/>
 *     &lt;enumeration value="HEEQ"/>
 *     &lt;enumeration value="HG"/>
 *     &lt;enumeration value="HGI"/>
 *     &lt;enumeration value="HPC"/>
 *     &lt;enumeration value="HPR"/>
 *     &lt;enumeration value="J2000"/>
 *     &lt;enumeration value="LGM"/>
 *     &lt;enumeration value="MAG"/>
 *     &lt;enumeration value="MFA"/>
 *     &lt;enumeration value="RTN"/>
 *     &lt;enumeration value="SC"/>
 *     &lt;enumeration value="SE"/>
 *     &lt;enumeration value="SM"/>
 *     &lt;enumeration value="SR"/>
 *     &lt;enumeration value="SR2"/>
 *     &lt;enumeration value="SSE"/>
 *     &lt;enumeration value="SSE_L"/>
 *     &lt;enumeration value="SpacecraftOrbitPlane"/>
 *     &lt;enumeration value="WGS84"/>
 *     &lt;enumeration value="MSO"/>
 *     &lt;enumeration value="VSO"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "enumCoordinateSystemName")
@XmlEnum
public enum EnumCoordinateSystemName {

    CPHIO("CPHIO"),
    GPHIO("GPHIO"),
    IPHIO("IPHIO"),
    EPHIO("EPHIO"),
    /**
     * Needed wherever the constant name differs from the literal; without it JAXB would read and
     * write "EQUATORIAL" instead.
     */
    @XmlEnumValue("Equatorial")
    EQUATORIAL("Equatorial"),
    CGM("CGM"),
    @XmlEnumValue("Carrington")
    CARRINGTON("Carrington"),
    DM("DM"),
    GEI("GEI"),
    GEO("GEO"),
    GSE("GSE"),
    GSEQ("GSEQ"),
    GSM("GSM"),
    HAE("HAE"),
    HCC("HCC"),
    HCI("HCI"),
    HCR("HCR"),
    HEE("HEE"),
    HEEQ("HEEQ"),
    HG("HG"),
    HGI("HGI"),
    HPC("HPC"),
    HPR("HPR"),
    @XmlEnumValue("J2000")
    J_2000("J2000"),
    LGM("LGM"),
    MAG("MAG"),
    MFA("MFA"),
    RTN("RTN"),
    SC("SC"),
    SE("SE"),
    SM("SM"),
    SR("SR"),
    @XmlEnumValue("SR2")
    SR_2("SR2"),
    SSE("SSE"),
    SSE_L("SSE_L"),
    @XmlEnumValue("SpacecraftOrbitPlane")
    SPACECRAFT_ORBIT_PLANE("SpacecraftOrbitPlane"),
    @XmlEnumValue("WGS84")
    WGS_84("WGS84"),
    MSO("MSO"),
    VSO("VSO");
    /**
     * Used only by value() and fromValue(); the XML binding goes through the constant name or
     * annotation, so both spellings must be kept in step.
     */
    private final String value;

    EnumCoordinateSystemName(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive linear match on the XML literal, e.g. "GSE" finds GSE but "gse" or
     * "EQUATORIAL" finds nothing.
     */
    public static EnumCoordinateSystemName fromValue(String v) {
        for (EnumCoordinateSystemName c : EnumCoordinateSystemName.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unknown input and null both end here, with the rejected input as the message.
        throw new IllegalArgumentException(v);
    }

}
