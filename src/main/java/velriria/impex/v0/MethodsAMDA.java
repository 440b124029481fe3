/*
 * Declares the SOAP contract that a JAX-WS client proxy implements, with one method per remote
 * operation. isAlive and getObsDataTree use BARE style: their single parameter object is the whole
 * message body, and the response object is returned directly. The other operations are wrapped.
 * Their IN arguments are packed into the named request wrapper class, and their results come back
 * through Holder objects that the caller passes in and reads after the call returns. getPlot,
 * getOrbites, getDataset and getParameter each fill an id holder with a string, and getStatus
 * takes an id string as its only input.
 */
package velriria.impex.v0;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.math.BigInteger;
import java.util.List;

/**
 * Operations and wrapper elements are qualified with this namespace. Each parameter element
 * declares the empty namespace, so the children inside a wrapper are unqualified. Changing either
 * setting makes the marshalled messages stop matching the names in the WSDL.
 */
@WebService(targetNamespace = "http://cdpp-irap/IMPEX/v0.1", name = "Methods_AMDA")
@XmlSeeAlso({
    // Registers the ObjectFactory with the JAXB context that the runtime builds for this
    // interface. This makes the types and element declarations it lists known during marshalling
    // and unmarshalling, including any that no method signature names.
    velriria.impex.v0.ObjectFactory.class
})
public interface MethodsAMDA {


    /**
     * 
     * @param emptyAlive
     * @return
     *     returns boolean
     */
    @WebMethod
    @WebResult(name = "alive", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", partName = "parameters")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    public boolean isAlive(
        @WebParam(name = "emptyAlive", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", partName = "parameters")
        EmptyAlive emptyAlive);

    /**
     * 
     * @param emptyElement
     * @return
     *     returns velriria.impex.v0.GetObsDataTreeResponse
     */
    @WebMethod
    @WebResult(name = "getObsDataTreeResponse", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", partName = "parameters")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    public GetObsDataTreeResponse getObsDataTree(
        @WebParam(name = "emptyElement", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", partName = "parameters")
        EmptyElement emptyElement);

    /**
     * 
     * @param userID
     * @param password
     * @param TimeTablesList
     * @param success
     */
    @RequestWrapper(localName = "getTimeTablesList", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetTimeTablesList")
    @ResponseWrapper(localName = "getTimeTablesListResponse", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetTimeTablesListResponse")
    @WebMethod
    public void getTimeTablesList(
        @WebParam(name = "userID", targetNamespace = "")
        String userID,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "success", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<Boolean> success,
        @WebParam(name = "TimeTablesList", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> TimeTablesList);

    /**
     * 
     * @param userID
     * @param password
     * @param ParameterList
     * @param success
     */
    @RequestWrapper(localName = "getParameterList", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetParameterList")
    @ResponseWrapper(localName = "getParameterListResponse", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetParameterListResponse")
    @WebMethod
    public void getParameterList(
        @WebParam(name = "userID", targetNamespace = "")
        String userID,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "success", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<Boolean> success,
        @WebParam(name = "ParameterList", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<ParameterList> ParameterList);

    /**
     * 
     * @param startTime
     * @param missionID
     * @param userID
     * @param password
     * @param status
     * @param success
     * @param id
     * @param plotFileURL
     * @param stopTime
     */
    @RequestWrapper(localName = "getPlot", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetPlot")
    @ResponseWrapper(localName = "getPlotResponse", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetPlotResponse")
    @WebMethod
    public void getPlot(
        @WebParam(name = "startTime", targetNamespace = "")
        String startTime,
        @WebParam(name = "stopTime", targetNamespace = "")
        String stopTime,
        @WebParam(name = "missionID", targetNamespace = "")
        EnumMission missionID,
        @WebParam(name = "userID", targetNamespace = "")
        String userID,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "success", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<Boolean> success,
        @WebParam(name = "status", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> status,
        @WebParam(name = "id", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> id,
        @WebParam(name = "plotFileURL", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> plotFileURL);

    /**
     * 
     * @param spacecraft
     * @param coordinateSystem
     * @param units
     * @param outputFormat
     * @param gzip
     * @param timeFormat
     * @param sampling
     * @param startTime
     * @param stopTime
     * @param userID
     * @param password
     * @param dataFileURLs
     * @param status
     * @param success
     * @param id
     */
    @RequestWrapper(localName = "getOrbites", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetOrbites")
    @ResponseWrapper(localName = "getOrbitesResponse", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetOrbitesResponse")
    @WebMethod
    public void getOrbites(
        @WebParam(name = "startTime", targetNamespace = "")
        String startTime,
        @WebParam(name = "stopTime", targetNamespace = "")
        String stopTime,
        @WebParam(name = "spacecraft", targetNamespace = "")
        EnumSpacecraft spacecraft,
        @WebParam(name = "coordinateSystem", targetNamespace = "")
        EnumCoordinateSystemName coordinateSystem,
        @WebParam(name = "units", targetNamespace = "")
        String units,
        @WebParam(name = "sampling", targetNamespace = "")
        java.lang.Float sampling,
        @WebParam(name = "userID", targetNamespace = "")
        String userID,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "outputFormat", targetNamespace = "")
        String outputFormat,
        @WebParam(name = "timeFormat", targetNamespace = "")
        String timeFormat,
        @WebParam(name = "gzip", targetNamespace = "")
        BigInteger gzip,
        @WebParam(name = "success", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<Boolean> success,
        @WebParam(name = "dataFileURLs", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<List<String>> dataFileURLs,
        @WebParam(name = "status", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> status,
        @WebParam(name = "id", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> id);

    /**
     * 
     * @param ttID
     * @param userID
     * @param password
     * @param success
     * @param ttFileURL
     */
    @RequestWrapper(localName = "getTimeTable", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetTimeTable")
    @ResponseWrapper(localName = "getTimeTableResponse", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetTimeTableResponse")
    @WebMethod
    public void getTimeTable(
        @WebParam(name = "userID", targetNamespace = "")
        String userID,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "ttID", targetNamespace = "")
        String ttID,
        @WebParam(name = "success", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<Boolean> success,
        @WebParam(name = "ttFileURL", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> ttFileURL);

    /**
     * 
     * @param startTime
     * @param stopTime
     * @param datasetID
     * @param sampling
     * @param userID
     * @param password
     * @param outputFormat
     * @param gzip
     * @param timeFormat
     * @param status
     * @param success
     * @param dataFileURLs
     * @param id
     */
    @RequestWrapper(localName = "getDataset", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetDataset")
    @ResponseWrapper(localName = "getDatasetResponse", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetDatasetResponse")
    @WebMethod
    public void getDataset(
        @WebParam(name = "startTime", targetNamespace = "")
        String startTime,
        @WebParam(name = "stopTime", targetNamespace = "")
        String stopTime,
        @WebParam(name = "datasetID", targetNamespace = "")
        String datasetID,
        @WebParam(name = "sampling", targetNamespace = "")
        java.lang.Float sampling,
        @WebParam(name = "userID", targetNamespace = "")
        String userID,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "outputFormat", targetNamespace = "")
        String outputFormat,
        @WebParam(name = "timeFormat", targetNamespace = "")
        String timeFormat,
        @WebParam(name = "gzip", targetNamespace = "")
        BigInteger gzip,
        @WebParam(name = "success", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<Boolean> success,
        @WebParam(name = "dataFileURLs", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<List<String>> dataFileURLs,
        @WebParam(name = "status", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> status,
        @WebParam(name = "id", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> id);

    /**
     * 
     * @param startTime
     * @param stopTime
     * @param parameterID
     * @param sampling
     * @param userID
     * @param password
     * @param outputFormat
     * @param gzip
     * @param timeFormat
     * @param status
     * @param success
     * @param dataFileURLs
     * @param id
     */
    @RequestWrapper(localName = "getParameter", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetParameter")
    @ResponseWrapper(localName = "getParameterResponse", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetParameterResponse")
    @WebMethod
    public void getParameter(
        @WebParam(name = "startTime", targetNamespace = "")
        String startTime,
        @WebParam(name = "stopTime", targetNamespace = "")
        String stopTime,
        @WebParam(name = "parameterID", targetNamespace = "")
        String parameterID,
        @WebParam(name = "sampling", targetNamespace = "")
        java.lang.Float sampling,
        @WebParam(name = "userID", targetNamespace = "")
        String userID,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "outputFormat", targetNamespace = "")
        String outputFormat,
        @WebParam(name = "timeFormat", targetNamespace = "")
        String timeFormat,
        @WebParam(name = "gzip", targetNamespace = "")
        BigInteger gzip,
        @WebParam(name = "success", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<Boolean> success,
        @WebParam(name = "dataFileURLs", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<List<String>> dataFileURLs,
        @WebParam(name = "status", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> status,
        @WebParam(name = "id", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> id);

    /**
     * 
     * @param success
     * @param plotURL
     * @param dataFileURLs
     * @param status
     * @param id
     */
    @RequestWrapper(localName = "getStatus", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetStatus")
    @ResponseWrapper(localName = "getStatusResponse", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", className = "velriria.impex.v0.GetStatusResponse")
    @WebMethod
    public void getStatus(
        @WebParam(name = "id", targetNamespace = "")
        String id,
        @WebParam(name = "success", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<Boolean> success,
        @WebParam(name = "dataFileURLs", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<List<String>> dataFileURLs,
        @WebParam(name = "plotURL", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> plotURL,
        @WebParam(name = "status", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> status);

}
