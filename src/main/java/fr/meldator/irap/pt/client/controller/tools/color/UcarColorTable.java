/*
 * Maps numeric values to colors from a palette read from a classpath text file. The constructor
 * stores the range and loads the palette chosen by type. getColor then scales a value into a
 * palette index, clamping at both ends and optionally reading the palette backwards. setMin and
 * setMax change the range for later lookups without reloading.
 */
package fr.meldator.irap.pt.client.controller.tools.color;

import java.awt.Color;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Scanner;
import java.util.logging.Logger;

public class UcarColorTable implements IColorTable, Serializable {
    private final static Logger LOGGER = Logger.getLogger(UcarColorTable.class.getName());

    /**
     * Folder searched for palettes; the type name plus ".rgb" is appended to it.
     */
    public final String COLOR_TABLE_LOCATION = "/fr/meldator/irap/pt/client/controller/tools/color";

    private double min;
    private double max;
    private boolean invert;
    /**
     * Palette size taken from the ncolors line; getColor scales indexes against it.
     */
    private int nbColors;
    private Color[] colorTable;


    public UcarColorTable(double min, double max, UcarColorTableType type) {
        this.min = min;
        this.max = max;
        loadColorTable(type);
    }

    public void invertColors(boolean invert) {
        this.invert = invert;
    }

    public Color getColor(double value) {
        if (Double.isNaN(value)) {
            // NaN gets a fully transparent color (alpha 0), so missing data draws nothing.
            return new Color(1, 1, 1, 0);
        }
        // Linear scaling maps min to 0 and max to nbColors - 1, truncated; e.g. min 0, max 10, 256
        // colors, value 5 gives 5*255/10 = 127.
        int index = (int) ((value - min) * (nbColors - 1) / (max - min));
        // Values above max or below min clamp to the last or first color.
        if (index >= nbColors) {
            index = nbColors - 1;
        }
        if (index < 0) {
            index = 0;
        }
        if (invert) {
            // Inversion mirrors the index, so index 0 returns the last palette entry.
            return colorTable[colorTable.length - index - 1];
        }
        return colorTable[index];
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    private void loadColorTable(UcarColorTableType type) {
        InputStream resourceAsStream = getClass().getResourceAsStream(COLOR_TABLE_LOCATION + "/" + type.name() +
                ".rgb");
        System.out.println("Url = " + COLOR_TABLE_LOCATION + "/" + type.name() + ".rgb");
        Scanner scanner = new Scanner(resourceAsStream);
        int isInColorTable = 0;
        int cpt = 0;
        // Lines before "ncolors = N" are ignored; after it, each line not starting with # and
        // holding at least three whitespace-separated integers becomes the next R G B entry.
        while (scanner.hasNext()) {
            String line = scanner.nextLine().trim();
            if (line.startsWith("ncolors")) {
                nbColors = Integer.valueOf(line.split("=")[1].trim());
                LOGGER.info("Found a " + nbColors + " color table for " + type.name() + ".");
                colorTable = new Color[nbColors];
                isInColorTable = 1;
            } else if (isInColorTable != 0 && !line.trim().startsWith("#")) {
                String[] split = line.trim().split("\\s+");
                if (split.length >= 3) {
                    colorTable[cpt++] = new Color(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
                            Integer.parseInt(split[2]));
                }
            }
        }
        scanner.close();
    }
}
