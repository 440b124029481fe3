/*
 * Lazily builds and caches JAX-WS client proxies for the remote web services, one static field per
 * service. Each getter, on its first call, reads the WSDL at a URL built from CONFIG and asks
 * Service.create for a port of the matching interface; later calls return that same proxy. The URL
 * constants are fixed when the class is initialised, so CONFIG.SERVER_URL must be set before any
 * member of this class is first touched. The AMDA and position getters throw when creation fails,
 * while the others log a warning and return null.
 */
package fr.meldator.irap.pt.client.services;

import velriria.impex.v0.MethodsAMDA;

import fr.meldator.irap.fieldLine.IFieldLine;
import fr.meldator.irap.fit.IFit;
import fr.meldator.irap.flare.IFlare;
import fr.meldator.irap.map.ICarringtonMap;
import fr.meldator.irap.map.IEclipticMap;
import fr.meldator.irap.map.IJMap;
import fr.meldator.irap.pos.IPosition;
import fr.meldator.irap.pt.client.services.constant.CONFIG;
import fr.meldator.irap.shock.IShock;
import fr.meldator.irap.spectro.ISpectro;
import fr.meldator.irap.tool.ITool;
import fr.meldator.irap.vplot.IVPlot;

import jakarta.xml.ws.Service;

import java.net.URL;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceFactory {

    private final static Logger log = LoggerFactory.getLogger(ServiceFactory.class);
    /**
     * Built once at class initialisation from CONFIG's AMDA host and path plus the .wsdl suffix,
     * so later changes to CONFIG do not affect it.
     */
    private static final String AMDA_URL = CONFIG.AMDA_SERVER_URL + "/" + CONFIG.AMDA_SERVICE + ".wsdl";
    private static final String POSITION_URL = CONFIG.SERVER_URL + "/" + CONFIG.POSITION_SERVICE + "?wsdl";
    private static final String VPLOT_URL = CONFIG.SERVER_URL + "/" + CONFIG.VPLOT_SERVICE + "?wsdl";
    private static final String SEP_URL = CONFIG.SERVER_URL + "/" + CONFIG.SPECTRO_SERVICE + "?wsdl";
    private static final String CARRINGTONMAP_URL = CONFIG.SERVER_URL + "/" + CONFIG.CARRINGTONMAP_SERVICE + "?wsdl";
    private static final String ECLIPTICMAP_URL = CONFIG.SERVER_URL + "/" + CONFIG.ECLIPTICMAP_SERVICE + "?wsdl";
    private static final String FLARE_URL = CONFIG.SERVER_URL + "/" + CONFIG.FLARE_SERVICE + "?wsdl";
    private static final String JMAP_URL = CONFIG.SERVER_URL + "/" + CONFIG.JMAP_SERVICE + "?wsdl";
    private static final String FIT_URL = CONFIG.SERVER_URL + "/" + CONFIG.FIT_SERVICE + "?wsdl";
    private static final String TOOL_URL = CONFIG.SERVER_URL + "/" + CONFIG.TOOL_SERVICE + "?wsdl";
    private static final String FIELDLINE_URL = CONFIG.SERVER_URL + "/" + CONFIG.FIELDLINE_SERVICE + "?wsdl";
    private static final String SHOCK_URL = CONFIG.SERVER_URL + "/" + CONFIG.SHOCK_SERVICE + "?wsdl";

    /**
     * Cached proxies. Null means the proxy was not yet created or the last attempt failed; in
     * either case the next getter call tries again.
     */
    private static MethodsAMDA amdaService = null;
    private static IPosition positionService = null;
    private static IVPlot vPlotService = null;
    private static ISpectro spectroService = null;
    private static ICarringtonMap carringtonMapService = null;
    private static IEclipticMap eclipticMapService = null;
    private static IFlare flareService = null;
    private static IJMap jMapService = null;
    private static IFit fitService = null;
    private static ITool toolService = null;
    private static IFieldLine fieldLineService = null;
    private static IShock shockService = null;

    /**
     * @return MethodsAMDA amda services interface
     * */
    public static MethodsAMDA getAmdaService() {
        // Only a successful call fills the field, so the server is contacted until one attempt
        // succeeds and never afterwards.
        if (amdaService == null) {
            log.info("Call getAmdaService, URL " + AMDA_URL);
            try {
                // Service.create reads the WSDL, whose declared service must match this QName's
                // namespace and local name, and getPort returns a proxy implementing MethodsAMDA.
                // AMDA uses its own namespace rather than NAME_SPACE_URI.
                amdaService = Service.create(new URL(AMDA_URL), new QName(CONFIG.AMDA_NAME_SPACE_URI, CONFIG.AMDA_SERVICE_IMPL)).getPort(MethodsAMDA.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Web service error getAmdaService");
                // Failure reaches the caller as an unchecked exception carrying only the cause's
                // message. The field stays null, so a later call retries.
                throw new RuntimeException(e.getMessage());
            }
        }
        return amdaService;
    }

    /**
     * @return IPosition position services interface
     * */
    public static IPosition getPositionService() {
        if (positionService == null) {
            log.info("Call getPosition web service, URL " + POSITION_URL);
            try {
                // Built the same way as the AMDA proxy but in the application server's namespace.
                // A malformed URL or an unreachable WSDL ends in the RuntimeException below.
                positionService = Service.create(new URL(POSITION_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.POSITION_SERVICE_IMPL)).getPort(IPosition.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Web service error getPositionService");
                throw new RuntimeException(e.getMessage());
            }
        }
        return positionService;
    }


    /**
     * @return ICarringtonMap carrington map services interface
     * */
    public static ICarringtonMap getCarringtonMapService() {
        if (carringtonMapService == null) {
            log.info("Call getCarringtonMap web service, URL " + CARRINGTONMAP_URL);
            try {
                // Takes the service local name from the CARRIGTONMAP_SERVICE_IMPL constant.
                carringtonMapService = Service.create(new URL(CARRINGTONMAP_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.CARRIGTONMAP_SERVICE_IMPL)).getPort(ICarringtonMap.class);
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the AMDA and position getters, a failure here is only logged. The method
                // then returns null, so callers must check for it.
                log.warn("Carrington map not found");
            }
        }
        return carringtonMapService;
    }

    /**
     * Returns the ecliptic map proxy, or null when it could not be created; a failed attempt is
     * repeated on the next call.
     */
    public static IEclipticMap getEclipticMapService() {
        if (eclipticMapService == null) {
            log.info("Call getEclipticMap web service, URL " + ECLIPTICMAP_URL);
            try {
                eclipticMapService = Service.create(new URL(ECLIPTICMAP_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.ECLIPTICMAP_SERVICE_IMPL)).getPort(IEclipticMap.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("Ecliptic map not found");
            }
        }
        return eclipticMapService;
    }

    /**
     * Returns the J-Map proxy, or null when creation fails; a failed attempt is repeated on the
     * next call.
     */
    public static IJMap getJMapService() {
        if (jMapService == null) {
            log.info("Call getJMap web service, URL " + JMAP_URL);
            try {
                jMapService = Service.create(new URL(JMAP_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.JMAP_SERVICE_IMPL)).getPort(IJMap.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("J-Map not found");
            }
        }
        return jMapService;
    }

    /**
     * Returns the fit proxy, or null when creation fails; the next call tries again.
     */
    public static IFit getFitService() {
        if (fitService == null) {
            log.info("Call getFit web service, URL " + FIT_URL);
            try {
                fitService = Service.create(new URL(FIT_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.FIT_SERVICE_IMPL)).getPort(IFit.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("Fit not found");
            }
        }
        return fitService;
    }

    /**
     * Returns the flare proxy, or null when creation fails; the next call tries again.
     */
    public static IFlare getFlareService() {
        if (flareService == null) {
            log.info("Call getFlare web service, URL " + FLARE_URL);
            try {
                flareService = Service.create(new URL(FLARE_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.FLARE_SERVICE_IMPL)).getPort(IFlare.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("Flare not found");
            }
        }
        return flareService;
    }

    /**
     * @return IVPlot vplot services interface
     * */
    public static IVPlot getVPlotService() {
        // Returns the VPlot proxy, or null when creation fails; the next call tries again.
        if (vPlotService == null) {
            log.info("Call getVPlot web service, URL " + VPLOT_URL);
            try {
                vPlotService = Service.create(new URL(VPLOT_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.VPLOT_SERVICE_IMPL)).getPort(IVPlot.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("VPlot not found");
            }
        }
        return vPlotService;
    }


    /**
     * Reads SEP_URL, which is built from the spectro service path, and returns null when creation
     * fails.
     */
    public static ISpectro getSpectroService() {
        if (spectroService == null) {
            log.info("Call getSpectro web service, URL " + SEP_URL);
            try {
                spectroService = Service.create(new URL(SEP_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.SPECTRO_SERVICE_IMPL)).getPort(ISpectro.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("sep not found");
            }
        }
        return spectroService;
    }

    /**
     * Returns the tool proxy, or null when creation fails; the next call tries again.
     */
    public static ITool getToolService() {
        if (toolService == null) {
            log.info("Call getTool web service, URL " + TOOL_URL);
            try {
                toolService = Service.create(new URL(TOOL_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.TOOL_SERVICE_IMPL)).getPort(ITool.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("Tool not found");
            }
        }
        return toolService;
    }

    /**
     * Returns the field line proxy, or null when creation fails; the next call tries again.
     */
    public static IFieldLine getFieldLineService() {
        if (fieldLineService == null) {
            log.info("Call getFieldLineService web service, URL " + FIELDLINE_URL);
            try {
                fieldLineService = Service.create(new URL(FIELDLINE_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.FIELDLINE_SERVICE_IMPL)).getPort(IFieldLine.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("FieldLine not found");
            }
        }
        return fieldLineService;
    }

    /**
     * Returns the shock proxy, or null when creation fails; the next call tries again.
     */
    public static IShock getShockService() {
        if (shockService == null) {
            log.info("Call getShock web service, URL " + SHOCK_URL);
            try {
                shockService = Service.create(new URL(SHOCK_URL), new QName(CONFIG.NAME_SPACE_URI, CONFIG.SHOCK_SERVICE_IMPL)).getPort(IShock.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("Shock not found");
            }
        }
        return shockService;
    }
}
