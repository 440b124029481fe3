/*
 * Holds the client's endpoint settings as public static strings: base hosts, namespaces, service
 * paths and the WSDL service names that ServiceFactory combines into URLs and QNames.
 * PROJECT_VERSION, RELEASE_DATE and SERVER_URL start unset and are filled through instance
 * setters. Those setters write the shared static fields, so a value set through one instance is
 * seen everywhere.
 */
package fr.meldator.irap.pt.client.services.constant;

public class CONFIG {
	
	/**
	 * 
	 *Web Services configuration
	 *
	 **/
	public static String NAME_SPACE_URI	     = "http://frontServices.server.irap.meldator.fr/";
	public static String AMDA_SERVER_URL     = "https://amda.irap.omp.eu/AMDA/public/";
	public static String AMDA_NAME_SPACE_URI = "http://cdpp-irap/IMPEX/v0.1";
	public static String MEDOC_URL           = "https://helioviewer.ias.u-psud.fr/helioviewer";
	public static String MEDOC_API           = "JHelioviewer.jar";
	public static String EPNCOREV2_URL       = "http://voparis-tap-planeto.obspm.fr/tap";

	/**
	 * Paths placed after a base URL and a slash. ServiceFactory appends .wsdl to the AMDA path and
	 * ?wsdl to the others.
	 */
	public static String AMDA_SERVICE 	= "wsdl/Methods_AMDA";
	public static String POSITION_SERVICE 	= "services/iposition";
	public static String TOOL_SERVICE 	= "services/itool";
	public static String VPLOT_SERVICE 	= "services/ivplot";
	public static String SPECTRO_SERVICE 	= "services/ispectro";
	public static String CARRINGTONMAP_SERVICE 	= "services/icarringtonmap";
	public static String ECLIPTICMAP_SERVICE 	= "services/ieclipticmap";
	public static String FLARE_SERVICE 	= "services/iflare";
	public static String JMAP_SERVICE 	= "services/ijmap";
	public static String FIT_SERVICE 	= "services/ifit";
	public static String FLAREFLUX_SERVICE 	= "services/iflareflux";
	public static String FIELDLINE_SERVICE 	= "services/ifieldline";
	public static String SHOCK_SERVICE 	= "services/ishock";

	/**
	 * Local parts of the service QNames; each must equal the service name declared in the matching
	 * WSDL.
	 */
	public static String AMDA_SERVICE_IMPL 		= "Methods_AMDA";
	public static String POSITION_SERVICE_IMPL  = "PositionImplService";
	public static String TOOL_SERVICE_IMPL 		= "ToolImplService";
	public static String VPLOT_SERVICE_IMPL  	= "VPlotImplService";
	public static String SPECTRO_SERVICE_IMPL   = "SpectroImplService";
	public static String CARRIGTONMAP_SERVICE_IMPL  = "CarringtonMapImplService";
	public static String ECLIPTICMAP_SERVICE_IMPL = "EclipticMapImplService";
	public static String FLARE_SERVICE_IMPL  	= "FlareImplService";
	public static String JMAP_SERVICE_IMPL  	= "JMapImplService";
	public static String FIT_SERVICE_IMPL  	= "FitImplService";
	public static String FLAREFLUX_SERVICE_IMPL  = "FlareFluxImplService";
	public static String FIELDLINE_SERVICE_IMPL = "FieldLineImplService";
	public static String SHOCK_SERVICE_IMPL = "ShockImplService";
	/**
	 * 
	 *Configuration set by setter
	 **/
	public static String PROJECT_VERSION;
	public static String RELEASE_DATE;
	/**
	 * Must be set before ServiceFactory is first loaded, because its URL constants copy this value
	 * when that class is initialised.
	 */
	public static String SERVER_URL			= null;

	public String getPROJECT_VERSION() {
		return PROJECT_VERSION;
	}

	public void setPROJECT_VERSION(String prOJECT_VERSION) {
		PROJECT_VERSION = prOJECT_VERSION;
	}

	public String getRELEASE_DATE() {
		return RELEASE_DATE;
	}

	public void setRELEASE_DATE(String rELEASE_DATE) {
		RELEASE_DATE = rELEASE_DATE;
	}

	public String getSERVER_URL() {
		return SERVER_URL;
	}

	/**
	 * Writes the static field. Once ServiceFactory has been initialised, this no longer changes
	 * any of its URLs.
	 */
	public void setSERVER_URL(String sERVER_URL) {
		SERVER_URL = sERVER_URL;
	}
	
}
