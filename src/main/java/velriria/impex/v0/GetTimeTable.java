package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAXB request with a user id, a password and a time table id, bound by field in that order. The
 * fields are plain strings and no setter checks its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTimeTable", propOrder = {"userID", "password", "ttID"})
public class GetTimeTable {

    protected String userID;
    protected String password;
    protected String ttID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String value) {
        this.userID = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getTtID() {
        return ttID;
    }

    public void setTtID(String value) {
        this.ttID = value;
    }
}
