/*
 * Holds the fixed help texts for the tool's plots and input fields, plus one global switch for
 * turning tooltips off. All texts are public static final strings built from literals, so they are
 * constants the UI can read directly. The multi-line texts use "\n" to break lines, with a header
 * line followed by "- " bullet lines. The only mutable piece is the static disable flag, shared by
 * every caller through the static getter and setter.
 */
package fr.meldator.irap.pt.client.controller.common.constant;

public class TOOLTIP {
    
    /**
     * Static, so one value is shared by the whole application; it starts false as the default for
     * a boolean field, meaning tooltips are enabled until setDisable(true) is called.
     */
    private static boolean disable;
    
    /**
     * Right-click help texts: each is a header sentence followed by one line per available action,
     * each action line prefixed with "- ".
     */
    public final static String ECLIPTIC_RIGHT_CLICK         = "Right click on ecliptic plane to:"
            + "\n" + "- see extent of FOVS";
    public final static String CARRINGTON_RIGHT_CLICK       = "Right click on carrington map to:"
            + "\n" + "- change wavelength of map" + "\n" + "- define source and extent of CME" + "\n" + "- locate flares near launch time";
    public final static String VPLOT_RIGHT_CLICK            = "Right click on V-plot to:"   
            + "\n" + "- change data source of vplot" + "\n" + "- zoom in/out";
    public final static String FLUXPLOT_RIGHT_CLICK         = "Right click on Flux plot to:"
            + "\n" + "- show/hide flare flux" + "\n" + "- zoom in/out";
    public final static String SEPPLOT_RIGHT_CLICK          = "Right click on SEP plot to:"
            + "\n" + "- show spectrogram/fluxes\n";
    public final static String JMAP_RIGHT_CLICK             = "Right click on J-map to:"
            + "\n" + "- change observer of map" + "\n" + "- plot elongation of planets/probes" + "\n" + "- zoom in/out";
    /**
     * Unlike the texts above, these two begin with a line break and have no header, so appending
     * one to JMAP_RIGHT_CLICK adds further "- " bullet lines under the same header.
     */
    public final static String JMAP_SELECT_FIT              = "\n" + "- select a fit points";
    public final static String JMAP_ADD_FIT                 = "\n" + "- click points on J-map" + "\n" + "- fit your clicked points";

    
    public final static String START_CLICK                  = "Click to change START point";
    public final static String END_CLICK                    = "Click to change END point";
    
    /**
     * Labels for the fields describing the START point of a propagation and the drag-model inputs.
     */
    public final static String START_TIME                   = "Time at START point";
    public final static String SPEED                        = "Radial speed";
    public final static String DELTA_SPEED                  = "Error in Radial speed";
    public final static String LONG_START                   = "HAE Longitude of START point";
    public final static String DRAG_MODEL                   = "Drag model use";
    public final static String INNER_BOUNDARY               = "Radial distance from the sun from which drag model starts";
    public final static String ASYMPTOTIC_SPEED             = "Solar wind ambiant speed used by drag model";
    /**
     * Encodes the rule for the gamma field: a positive value is passed to the drag model, and zero
     * asks the drag model to compute it.
     */
    public final static String DRAG_PARAM                   = "Drag parameter (gamma):" + "\n" + " - > 0 : used by drag model" + "\n" + " - = 0 : calculated by drag model";
    
    /**
     * Labels for the END point results, including the min/max arrival bounds produced by the
     * speed, spread and spiral-length errors.
     */
    public final static String END_TIME                     = "Time at END point";
    public final static String DELTA_SPEED_MIN              = "Earliest arrival due to error in speed";
    public final static String DELTA_SPEED_MAX              = "Latest arrival due to error in speed";
    public final static String LONG_END                     = "HAE Longitude of END point";
    public final static String DELTA_LONG                   = "Longitudinal separation of START and END points";
    public final static String SPREAD                       = "Longitudinal spread of spiral footpoint";
    public final static String ROT_PERIOD                   = "Solar rotation period";
    public final static String DELTA_SPREAD_MIN             = "Earliest arrival time for spread of spiral footpoint";
    public final static String DELTA_SPREAD_MAX             = "Latest arrival time for spread of spiral footpoint";
    public final static String DELTA_LENGTH_MIN             = "Length of spiral for speed minus speed error";
    public final static String DELTA_LENGTH_MAX             = "Length of spiral for speed plus speed error";
    public final static String DELTA_TIME_MINL              = "Earliest arrival time for speed error";
    public final static String DELTA_TIME_MAXL              = "Latest arrival time for speed error";
    public final static String PARTICLE_ENERGY              = "Particle energy (MeV)";
    public final static String START_LENGTH                 = "Length of spiral from Sun to START point";
    public final static String DELTA_LENGTH                 = "Length of spiral from START to END points";
    
    /**
     * Labels for the CME source fields and the J-map blob settings; the blob interval is stated in
     * hours.
     */
    public final static String CME_FOOTPOINT                = "Carrington longitude of central axis of CME";
    public final static String CME_EXTENT                   = "Longitudinal extent of CME";
    public final static String JMAP_BETA                    = "Longitudinal separation of OBSERVER and central axis of CME";
    public final static String JMAP_BLOB_INTERVAL           = "Time interval between each blobs (hours)";

    /**
     * Texts for the mode menu: the radial and corotation modes offer J-map tools, while the SEP
     * mode text states that no J-map is available.
     */
    public final static String MENU_RADIAL                  = "In Radial propagation mode, you have three different types of J-map tools";
    public final static String MENU_COROTATION              = "In Corotation mode, you have three different types of J-map tools";
    public final static String MENU_SEP                     = "In SEP propagation mode, no J-map can be accessed";
    
    public static boolean isDisable() {
        return disable;
    }

    /**
     * Writes through the class name because the parameter shadows the static field of the same
     * name.
     */
    public static void setDisable(boolean disable) {
        TOOLTIP.disable = disable;
    }
    
    

}
