package velriria.impex.v0;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _GetStatusResponse_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getStatusResponse");
    private final static QName _GetParameterListResponse_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getParameterListResponse");
    /**
     * This is the only element here whose content is a plain Boolean rather than a generated
     * class. EmptyAlive is a separate type and is not what this element wraps.
     */
    private final static QName _Alive_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "alive");
    private final static QName _GetTimeTablesListResponse_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getTimeTablesListResponse");
    private final static QName _GetTimeTablesList_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getTimeTablesList");
    private final static QName _GetPlotResponse_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getPlotResponse");
    private final static QName _GetStatus_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getStatus");
    private final static QName _GetParameterList_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getParameterList");
    private final static QName _GetDataset_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getDataset");
    private final static QName _GetTimeTable_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getTimeTable");
    private final static QName _GetPlot_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getPlot");
    /**
     * Local names are matched exactly and case-sensitively. The spellings here, getOrbites and
     * getOrbitesResponse included, are what the other side sends and expects, so they must not be
     * changed in this class alone.
     */
    private final static QName _GetOrbitesResponse_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getOrbitesResponse");
    private final static QName _GetTimeTableResponse_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getTimeTableResponse");
    private final static QName _GetObsDataTreeResponse_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getObsDataTreeResponse");
    private final static QName _GetParameterResponse_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getParameterResponse");
    private final static QName _GetDatasetResponse_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getDatasetResponse");
    private final static QName _GetOrbites_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getOrbites");
    private final static QName _GetParameter_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "getParameter");

    /**
     * JAXB creates the registry reflectively, so this public no-argument constructor must stay.
     */
    public ObjectFactory() {
    }

    /**
     * Create a new GetStatusResponse object.
     *
     * @return GetStatusResponse
     */
    public GetStatusResponse createGetStatusResponse() {
        // The no-argument create methods build bare content objects with no element name attached.
        // To write one as a document root, pass it to the same-named overload below, which wraps
        // it with the element name declared here.
        return new GetStatusResponse();
    }

    /**
     * Create a new GetParameterListResponse object.
     *
     * @return GetParameterListResponse
     */
    public GetParameterListResponse createGetParameterListResponse() {
        return new GetParameterListResponse();
    }

    /**
     * Create a new GetTimeTablesList object.
     *
     * @return GetTimeTablesList
     */
    public GetTimeTablesList createGetTimeTablesList() {
        return new GetTimeTablesList();
    }

    /**
     * Create a new GetTimeTablesListResponse object.
     *
     * @return GetTimeTablesListResponse
     */
    public GetTimeTablesListResponse createGetTimeTablesListResponse() {
        return new GetTimeTablesListResponse();
    }

    /**
     * Create a new GetPlotResponse object.
     *
     * @return GetPlotResponse
     */
    public GetPlotResponse createGetPlotResponse() {
        return new GetPlotResponse();
    }

    /**
     * Create a new EmptyElement object.
     *
     * @return EmptyElement
     */
    public EmptyElement createEmptyElement() {
        // EmptyElement and EmptyAlive get content factories only. No element declaration in this
        // registry names them, so this factory cannot wrap either one as a top-level element.
        return new EmptyElement();
    }

    /**
     * Create a new GetStatus object.
     *
     * @return GetStatus
     */
    public GetStatus createGetStatus() {
        return new GetStatus();
    }

    /**
     * Create a new GetParameterList object.
     *
     * @return GetParameterList
     */
    public GetParameterList createGetParameterList() {
        return new GetParameterList();
    }

    /**
     * Create a new GetDataset object.
     *
     * @return GetDataset
     */
    public GetDataset createGetDataset() {
        return new GetDataset();
    }

    /**
     * Create a new GetTimeTable object.
     *
     * @return GetTimeTable
     */
    public GetTimeTable createGetTimeTable() {
        return new GetTimeTable();
    }

    /**
     * Create a new EmptyAlive object.
     *
     * @return EmptyAlive
     */
    public EmptyAlive createEmptyAlive() {
        return new EmptyAlive();
    }

    /**
     * Create a new GetPlot object.
     *
     * @return GetPlot
     */
    public GetPlot createGetPlot() {
        return new GetPlot();
    }

    /**
     * Create a new GetOrbitesResponse object.
     *
     * @return GetOrbitesResponse
     */
    public GetOrbitesResponse createGetOrbitesResponse() {
        return new GetOrbitesResponse();
    }

    /**
     * Create a new GetObsDataTreeResponse object.
     *
     * @return GetObsDataTreeResponse
     */
    public GetObsDataTreeResponse createGetObsDataTreeResponse() {
        return new GetObsDataTreeResponse();
    }

    /**
     * Create a new GetTimeTableResponse object.
     *
     * @return GetTimeTableResponse
     */
    public GetTimeTableResponse createGetTimeTableResponse() {
        return new GetTimeTableResponse();
    }

    /**
     * Create a new GetParameterResponse object.
     *
     * @return GetParameterResponse
     */
    public GetParameterResponse createGetParameterResponse() {
        return new GetParameterResponse();
    }

    /**
     * Create a new GetDatasetResponse object.
     *
     * @return GetDatasetResponse
     */
    public GetDatasetResponse createGetDatasetResponse() {
        return new GetDatasetResponse();
    }

    /**
     * Create a new GetOrbites object.
     *
     * @return GetOrbites
     */
    public GetOrbites createGetOrbites() {
        return new GetOrbites();
    }

    /**
     * Create a new GetParameter object.
     *
     * @return GetParameter
     */
    public GetParameter createGetParameter() {
        return new GetParameter();
    }

    /**
     * Create a new WorkSpace object.
     *
     * @return WorkSpace
     */
    public WorkSpace createWorkSpace() {
        // WorkSpace and ParameterList are likewise content types only, with no element declaration
        // of their own in this registry.
        return new WorkSpace();
    }

    /**
     * Create a new ParameterList object.
     *
     * @return ParameterList
     */
    public ParameterList createParameterList() {
        return new ParameterList();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetStatusResponse }{@code >}}
     *
     * @param value The GetStatusResponse value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getStatusResponse")
    public JAXBElement<GetStatusResponse> createGetStatusResponse(GetStatusResponse value) {
        // The null third argument is the scope, and null declares a global element that is valid
        // as a document root. A null value is passed through unchanged; JAXBElement then reports
        // itself as nil.
        return new JAXBElement<GetStatusResponse>(_GetStatusResponse_QNAME, GetStatusResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetParameterListResponse }{@code >}}
     *
     * @param value The GetParameterListResponse value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getParameterListResponse")
    public JAXBElement<GetParameterListResponse> createGetParameterListResponse(GetParameterListResponse value) {
        // Request elements and their Response counterparts are independent declarations. Adding an
        // operation means adding both QNames and both wrapper methods.
        return new JAXBElement<GetParameterListResponse>(_GetParameterListResponse_QNAME, GetParameterListResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code
     * >}}
     *
     * @param value The Alive value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "alive")
    public JAXBElement<Boolean> createAlive(Boolean value) {
        // Marshalling writes the element text as true or false. Unmarshalling an alive element
        // yields this wrapper holding a Boolean, never an EmptyAlive instance.
        return new JAXBElement<Boolean>(_Alive_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetTimeTablesListResponse }{@code >}}
     *
     * @param value The GetTimeTablesListResponse value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getTimeTablesListResponse")
    public JAXBElement<GetTimeTablesListResponse> createGetTimeTablesListResponse(GetTimeTablesListResponse value) {
        return new JAXBElement<GetTimeTablesListResponse>(_GetTimeTablesListResponse_QNAME, GetTimeTablesListResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetTimeTablesList }{@code >}}
     *
     * @param value The GetTimeTablesList value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getTimeTablesList")
    public JAXBElement<GetTimeTablesList> createGetTimeTablesList(GetTimeTablesList value) {
        return new JAXBElement<GetTimeTablesList>(_GetTimeTablesList_QNAME, GetTimeTablesList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetPlotResponse }{@code >}}
     *
     * @param value The GetPlotResponse value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getPlotResponse")
    public JAXBElement<GetPlotResponse> createGetPlotResponse(GetPlotResponse value) {
        return new JAXBElement<GetPlotResponse>(_GetPlotResponse_QNAME, GetPlotResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetStatus }{@code >}}
     *
     * @param value The GetStatus value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getStatus")
    public JAXBElement<GetStatus> createGetStatus(GetStatus value) {
        return new JAXBElement<GetStatus>(_GetStatus_QNAME, GetStatus.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetParameterList }{@code >}}
     *
     * @param value The GetParameterList value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getParameterList")
    public JAXBElement<GetParameterList> createGetParameterList(GetParameterList value) {
        return new JAXBElement<GetParameterList>(_GetParameterList_QNAME, GetParameterList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetDataset }{@code >}}
     *
     * @param value The GetDataset value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getDataset")
    public JAXBElement<GetDataset> createGetDataset(GetDataset value) {
        return new JAXBElement<GetDataset>(_GetDataset_QNAME, GetDataset.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetTimeTable }{@code >}}
     *
     * @param value The GetTimeTable value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getTimeTable")
    public JAXBElement<GetTimeTable> createGetTimeTable(GetTimeTable value) {
        return new JAXBElement<GetTimeTable>(_GetTimeTable_QNAME, GetTimeTable.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetPlot }{@code
     * >}}
     *
     * @param value The GetPlot value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getPlot")
    public JAXBElement<GetPlot> createGetPlot(GetPlot value) {
        return new JAXBElement<GetPlot>(_GetPlot_QNAME, GetPlot.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetOrbitesResponse }{@code >}}
     *
     * @param value The GetOrbitesResponse value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getOrbitesResponse")
    public JAXBElement<GetOrbitesResponse> createGetOrbitesResponse(GetOrbitesResponse value) {
        return new JAXBElement<GetOrbitesResponse>(_GetOrbitesResponse_QNAME, GetOrbitesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetTimeTableResponse }{@code >}}
     *
     * @param value The GetTimeTableResponse value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getTimeTableResponse")
    public JAXBElement<GetTimeTableResponse> createGetTimeTableResponse(GetTimeTableResponse value) {
        return new JAXBElement<GetTimeTableResponse>(_GetTimeTableResponse_QNAME, GetTimeTableResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetObsDataTreeResponse }{@code >}}
     *
     * @param value The GetObsDataTreeResponse value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getObsDataTreeResponse")
    public JAXBElement<GetObsDataTreeResponse> createGetObsDataTreeResponse(GetObsDataTreeResponse value) {
        return new JAXBElement<GetObsDataTreeResponse>(_GetObsDataTreeResponse_QNAME, GetObsDataTreeResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetParameterResponse }{@code >}}
     *
     * @param value The GetParameterResponse value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getParameterResponse")
    public JAXBElement<GetParameterResponse> createGetParameterResponse(GetParameterResponse value) {
        return new JAXBElement<GetParameterResponse>(_GetParameterResponse_QNAME, GetParameterResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetDatasetResponse }{@code >}}
     *
     * @param value The GetDatasetResponse value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getDatasetResponse")
    public JAXBElement<GetDatasetResponse> createGetDatasetResponse(GetDatasetResponse value) {
        return new JAXBElement<GetDatasetResponse>(_GetDatasetResponse_QNAME, GetDatasetResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetOrbites }{@code >}}
     *
     * @param value The GetOrbites value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getOrbites")
    public JAXBElement<GetOrbites> createGetOrbites(GetOrbites value) {
        return new JAXBElement<GetOrbites>(_GetOrbites_QNAME, GetOrbites.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetParameter }{@code >}}
     *
     * @param value The GetParameter value
     * @return A new JAXBElement instance
     */
    @XmlElementDecl(namespace = "http://cdpp-irap/IMPEX/v0.1", name = "getParameter")
    public JAXBElement<GetParameter> createGetParameter(GetParameter value) {
        return new JAXBElement<GetParameter>(_GetParameter_QNAME, GetParameter.class, null, value);
    }

}
