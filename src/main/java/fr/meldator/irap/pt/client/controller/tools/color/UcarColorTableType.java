/*
 * Palettes UcarColorTable can load; each constant's exact name must match its .rgb resource file.
 */
package fr.meldator.irap.pt.client.controller.tools.color;

public enum  UcarColorTableType {
    rainbow,
    rainbow_wht_gr,
    WhBlGrYeRe,
    WhiteGreen,
    WhiteBlue,
    red,
    green,
    blue,
    white,

    radar_1_24,
    cb_9step,

    UKM_hadcrut12,
    GHRSST_anomaly42,

    MPL_rainbow,
    MPL_Greys
}
