package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAXB request for a plot: start and stop times as strings, an EnumMission, a user id and a
 * password, bound by field in the propOrder shown. The times are stored exactly as given. Nothing
 * here parses them, checks their format or checks that the start comes before the stop.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getPlot", propOrder = {"startTime", "stopTime", "missionID", "userID", "password"})
public class GetPlot {

    protected String startTime;
    protected String stopTime;
    protected EnumMission missionID;
    protected String userID;
    protected String password;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String value) {
        this.startTime = value;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String value) {
        this.stopTime = value;
    }

    public EnumMission getMissionID() {
        return missionID;
    }

    public void setMissionID(EnumMission value) {
        this.missionID = value;
    }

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
