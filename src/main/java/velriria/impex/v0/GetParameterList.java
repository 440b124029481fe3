package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAXB request carrying a user id and a password as plain strings, bound by field with userID
 * written before password. Neither setter checks its value, and nothing here hides or encodes the
 * password.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getParameterList", propOrder = {"userID", "password"})
public class GetParameterList {

    protected String userID;
    protected String password;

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
}
