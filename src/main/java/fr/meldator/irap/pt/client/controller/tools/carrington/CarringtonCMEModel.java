/*
 * Turns text inputs for a CME source point and longitudinal extent into spherical angles, then
 * collects on a grid the points lying at the half-extent from the source, plus a small disc around
 * it. updateView parses the inputs, recomputes and signals listeners by toggling hasChanged, while
 * updateExtent instead derives the extent text from an edge point. fieldLines slot 0 holds the
 * computed points; getPositions turns the slot chosen by indexFieldLine into screen coordinates.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.fieldLine.Footpoint;
import fr.meldator.irap.fieldLine.Footpoints;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.Position2D;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CarringtonCMEModel {

    private static double DEFAULT_EXTENT = 45.0;

    private boolean isValid;
    /**
     * Serves as an event rather than a state: each update sets it false then true so a listener on
     * the true transition fires every time.
     */
    private BooleanProperty hasChanged = new SimpleBooleanProperty();

    private StringProperty longSource = new SimpleStringProperty();
    private StringProperty latSource = new SimpleStringProperty();

    private StringProperty longExtent = new SimpleStringProperty();

    private DoubleProperty fpRadius = new SimpleDoubleProperty();

    private double longExt;
    private double latExt;

    private static MTreeNode treeFieldLines;
    /**
     * Angles are radians and theta is colatitude, 90 minus latitude, so the default source lies on
     * the equator at longitude 0.
     */
    private double phiSrc = 0.0;
    private double thetaSrc = Math.toRadians(90.);

    private double phiExt = 0.0;
    private double thetaExt = Math.toRadians(90. - DEFAULT_EXTENT);

    private double extent = Math.toRadians(DEFAULT_EXTENT);
    private double radius = 2.5;


    /**
     * Only slots above 0 count for hasFieldLines and are dropped by clearFieldLines.
     */
    private List<Footpoints> fieldLines = new ArrayList<>();
    private int indexFieldLine = 0;

    public void updateView() {
        // Unparsable text marks the model invalid and still notifies listeners so the view clears;
        // parseDouble throws NullPointerException on null text, which this catch does not cover.
        try {
            // The edge point sits half the extent east of the source on the equator: source 10
            // with extent 60 gives longExt 40 and extent 30 degrees in radians.
            this.longExt = Double.parseDouble(longSource.getValue()) + Double.parseDouble(longExtent.getValue()) / 2.0;
            this.latExt = 0.0;

            phiSrc = Math.toRadians(Double.parseDouble(longSource.getValue()));
            thetaSrc = Math.toRadians(90. - Double.parseDouble(latSource.getValue()));

            phiExt = Math.toRadians(longExt);
            thetaExt = Math.toRadians(90. - latExt);

            extent = Math.toRadians(Double.parseDouble(longExtent.getValue()) / 2.0);

            radius = fpRadius.getValue();
            computeFootpoints();
            isValid = true;
            hasChanged.set(false);
            hasChanged.set(true);
        } catch (NumberFormatException err) {
            isValid = false;
            hasChanged.set(false);
            hasChanged.set(true);
        }
    }

    /**
     * Works from the edge point set through setLongExt and setLatExt: source (0, 0) and edge (30,
     * 0) are 30 degrees apart, so longExtent becomes 60.0. Neither recomputes points nor fires
     * hasChanged.
     */
    public void updateExtent() {
        try {
            phiSrc = Math.toRadians(Double.parseDouble(longSource.getValue()));
            thetaSrc = Math.toRadians(90. - Double.parseDouble(latSource.getValue()));

            phiExt = Math.toRadians(longExt);
            thetaExt = Math.toRadians(90. - latExt);

            extent = computeLengthCME(phiSrc, thetaSrc, phiExt, thetaExt);
            setLongExtent(CoordConverter.normalizeLongitude(Math.toDegrees(extent) * 2.0));
            isValid = true;
        } catch (NumberFormatException err) {
            isValid = false;
        }
    }

    public void updateViewWith(double radius) {
        setFpRadius(radius);
        indexFieldLine = 0;

        // Only selects which stored slot is shown, without recomputing; slot 1 must already exist
        // for getPositions to succeed.
        if (radius < 2.5) {
            indexFieldLine = 1;
        }
        isValid = true;
        hasChanged.set(false);
        hasChanged.set(true);
    }

    /**
     * The second argument is the full extent, not the edge longitude.
     */
    public void updateViewWith(double longSrc, double longExt) {
        setLongSource(longSrc);
        setLatSource(0.0);
        setLongExtent(longExt);
        setFpRadius(2.5);
        updateView();
    }

    public void computeFootpoints() {
        long iLength = Math.round(Math.toDegrees(this.extent));

        clearFieldLines();
        if (fieldLines.size() == 0) {
            fieldLines.add(new Footpoints());
        }
        indexFieldLine = 0;
        List<Footpoint> footpoints = fieldLines.get(indexFieldLine).getFootpoints();
        footpoints.clear();

        // i is longitude in whole degrees and j colatitude in half-degree steps, so latDeg runs
        // from 90 down to -89.5; 129,600 points are tested per call.
        for (int i = 0; i < 360; ++i) {
            double longFp = Math.toRadians(i);
            for (int j = 0; j < 360; ++j) {
                double latFp = Math.toRadians(j / 2.0);
                double latDeg = 90 - (j / 2.0);
                long fieldLineLength = Math.round(Math.toDegrees(computeLengthCME(phiSrc, thetaSrc, longFp, latFp)));
                // Keeps points whose rounded distance equals the half-extent, forming a ring, and
                // points under 2.5 degrees from the source, marking the source.
                if (fieldLineLength == iLength || fieldLineLength <= 2) {
                    footpoints.add(new Footpoint(i, (float) latDeg));
                }
            }
        }

    }

    /**
     * Spherical law of cosines with theta as colatitude, giving the central angle in radians
     * between 0 and pi.
     */
    private static double computeLengthCME(double phiSrc, double thetaSrc,
                                           double phiExt, double thetaExt) {
        return Math.acos(Math.cos(thetaSrc) * Math.cos(thetaExt) + Math.sin(thetaSrc) * Math.sin(thetaExt) * Math.cos(phiExt - phiSrc));
    }

    public StringProperty getLongExtent() {
        return longExtent;
    }

    public void setLongExtent(double longExtent) {
        this.longExtent.set(Formatter.toDecimal1D(longExtent));
    }

    public StringProperty getLongSource() {
        return longSource;
    }

    public void setLongSource(double longSource) {
        this.longSource.set(Formatter.toDecimal1D(longSource));
    }

    public StringProperty getLatSource() {
        return latSource;
    }

    public void setLatSource(double latSource) {
        this.latSource.set(Formatter.toDecimal1D(latSource));
    }

    public DoubleProperty getFpRadius() {
        return fpRadius;
    }

    public void setFpRadius(double radius) {
        this.fpRadius.set(radius);
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    /**
     * Returns null rather than throwing when the text is null or unparsable.
     */
    public Double getSrcLong() {
        try {
            return Double.parseDouble(longSource.get());
        } catch (Exception e) {
            return null;
        }
    }

    public Double getSrcLat() {
        try {
            return Double.parseDouble(latSource.get());
        } catch (Exception e) {
            return null;
        }
    }

    public Double getLongExt() {
        return longExt;
    }

    public void setLongExt(double longExt) {
        this.longExt = longExt;
    }

    public Double getLatExt() {
        return latExt;
    }

    public void setLatExt(double latExt) {
        this.latExt = latExt;
    }

    public BooleanProperty getHasChanged() {
        return hasChanged;
    }

    public List<Position2D> getPositions() {
        return getPositions(indexFieldLine);
    }

    /**
     * Returns an empty list when there are no slots; otherwise index must be within fieldLines.
     */
    public List<Position2D> getPositions(int index) {
        List<Position2D> result = new ArrayList<>();
        if (fieldLines.size() > 0) {
            for (Footpoint footpoint : fieldLines.get(index).getFootpoints()) {
                double x = CarringtonHelper.longToX(footpoint.getLon());
                double y = CarringtonHelper.latToY(footpoint.getLat());
                result.add(new Position2D(x, y));
            }
        }
        return result;
    }
    public int getIndexFieldLine() {
        return indexFieldLine;
    }

    public void setIndexFieldLine(int index) {
        indexFieldLine = index;
    }

    public void clearFieldLines() {
        while(fieldLines.size() > 1) {
            fieldLines.remove(1);
        }
    }

    public boolean hasFieldLines() {
        return fieldLines.size() > 1;
    }

    /**
     * Returns the list itself, so entries added by callers become the extra slots that
     * indexFieldLine can select.
     */
    public List<Footpoints> getFieldLines() {
        return fieldLines;
    }
}
