/*
 * Creates the JAX-WS client for the MethodsAMDA interface. The class initializer parses the fixed
 * WSDL URL once and keeps either the URL or a wrapped parse error. Constructors without a URL
 * argument go through __getWsdlLocation, and the others use the location the caller supplies.
 * getMethodsAMDAPort then returns a proxy bound to the Methods_AMDAPort port.
 */
package velriria.impex.v0;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Methods_AMDA", targetNamespace = "http://cdpp-irap/IMPEX/v0.1", wsdlLocation = "http://amda.irap.omp.eu/public/wsdl/Methods_AMDA.wsdl")
public class MethodsAMDA_Service
    extends Service
{

    private final static URL METHODSAMDA_WSDL_LOCATION;
    private final static WebServiceException METHODSAMDA_EXCEPTION;
    private final static QName METHODSAMDA_QNAME = new QName("http://cdpp-irap/IMPEX/v0.1", "Methods_AMDA");

    static {
        // The URL is stored, or the MalformedURLException is wrapped, rather than thrown here. A
        // bad URL therefore fails only the constructors that rely on it, not the loading of the
        // class.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://amda.irap.omp.eu/public/wsdl/Methods_AMDA.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        METHODSAMDA_WSDL_LOCATION = url;
        METHODSAMDA_EXCEPTION = e;
    }

    public MethodsAMDA_Service() {
        super(__getWsdlLocation(), METHODSAMDA_QNAME);
    }

    public MethodsAMDA_Service(WebServiceFeature... features) {
        super(__getWsdlLocation(), METHODSAMDA_QNAME, features);
    }

    public MethodsAMDA_Service(URL wsdlLocation) {
        super(wsdlLocation, METHODSAMDA_QNAME);
    }

    public MethodsAMDA_Service(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, METHODSAMDA_QNAME, features);
    }

    public MethodsAMDA_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public MethodsAMDA_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns MethodsAMDA
     */
    @WebEndpoint(name = "Methods_AMDAPort")
    public MethodsAMDA getMethodsAMDAPort() {
        // The QName must match a port in the WSDL, or getPort cannot bind the proxy.
        return super.getPort(new QName("http://cdpp-irap/IMPEX/v0.1", "Methods_AMDAPort"), MethodsAMDA.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns MethodsAMDA
     */
    @WebEndpoint(name = "Methods_AMDAPort")
    public MethodsAMDA getMethodsAMDAPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://cdpp-irap/IMPEX/v0.1", "Methods_AMDAPort"), MethodsAMDA.class, features);
    }

    private static URL __getWsdlLocation() {
        // Rethrows the same stored exception instance on every call.
        if (METHODSAMDA_EXCEPTION!= null) {
            throw METHODSAMDA_EXCEPTION;
        }
        return METHODSAMDA_WSDL_LOCATION;
    }

}
