/*
 * Draws a CME as a single-colour cone: a wedge of the given angular extent centred on the origin,
 * capped by a circle that touches both straight edges of the wedge. update turns longitude,
 * extent, deltaLong and radial distance into the wedge radius M, then modifyCMEWith places the arc
 * and the circle from M. The setters only store values, so the two updateViewWith overloads are
 * the paths that redraw. The distance is multiplied by the shared DrawHelper scale before
 * conversion.
 */
package fr.meldator.irap.pt.client.controller.drawingPlane;

import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;

public class CmeSSE implements IDrawingCme {
    private static Color CME_COLOR = Color.web("#BDBDBD");
    /** arc representing the CME in the plane */
    private Arc arc;
    private Circle circle;
    private double longitude;
    /**
     * Offset in degrees from the central longitude; update sizes the cone so the cap's outer edge
     * in this direction lies at the radial distance.
     */
    private double deltaLong;
    private double extent;
    private double radialDistKm;

    public CmeSSE() {
        longitude = 0.0;
        deltaLong = 0.0;
        radialDistKm = 0.0;
        extent = DEFAULT_EXTENT;
        createCMEArc(longitude, extent, 0.0);
        createCMECircle(0,0,0);
    }

    public void updateViewWith(double lon, double dLong, double ext) {
        setLongitude(lon);
        setDeltaLong(dLong);
        setExtent(ext);
        update();
    }

    public void updateViewWith(double radialDistKm, double dLong) {
        setRadialDistKm(radialDistKm);
        setDeltaLong(dLong);
        update();
    }

    public void update() {
        double longDeg = DrawHelper.HAEToHEE(longitude);
        Double scale = DrawHelper.INIT_SCALE * DrawHelper.getScale();
        double radialDistScaled = CoordConverter.toEcliptic(radialDistKm * scale);
        // Despite its name, this holds half the extent, in radians.
        double extentRad = Math.toRadians(extent/2.0);
        double deltaLongRad = Math.toRadians(deltaLong);

        double adaptativePenalty = radialDistScaled;
        if (deltaLongRad != 0.0 && deltaLongRad <= extentRad) {
            // Distance along the central longitude to the cap's far point, chosen so the cap's
            // edge at deltaLong off axis lies at radialDistScaled. When deltaLong equals the
            // half-extent the denominator is its cosine and M works out to exactly
            // radialDistScaled. At deltaLong 0 the ratio is 1, so that case and offsets beyond the
            // half-extent keep the plain distance.
            adaptativePenalty = radialDistScaled*(1+Math.sin(extentRad)) / (Math.cos(deltaLongRad)+Math.sqrt(Math.pow(Math.sin(extentRad),2)-Math.pow(Math.sin(deltaLongRad), 2)));
        }
        // Example: half-extent 30° gives M = d·0.866/1.5, about 0.577·d.
        double M = adaptativePenalty*Math.cos(extentRad)/(1+Math.sin(extentRad));

        // With this M the cap's far point lies at M(1+sin)/cos of the half-extent from the origin,
        // which equals adaptativePenalty.
        modifyCMEWith(longDeg, M ,extent);
    }

    private void createCMEArc(double longitude, double extent, double radius) {
        arc = new Arc();
        arc.setType(ArcType.ROUND);
        arc.setId("CME");

        arc.setRadiusX(radius);
        arc.setRadiusY(radius);
        arc.setStartAngle(longitude-extent/2.0);
        arc.setLength(extent);
        arc.setFill(CME_COLOR);
        arc.setStroke(CME_COLOR);
        arc.setVisible(false);
    }

    private void createCMECircle(double centerX, double centerY, double radius) {
        circle = new Circle(radius);
        circle.setId("CME");
        circle.setFill(CME_COLOR);
        circle.setStroke(Color.TRANSPARENT);
        circle.setCenterX(centerX);
        circle.setCenterY(centerY);
        circle.setVisible(false);
    }

    private void modifyCMEWith(double longitude, double M ,double extent) {
        arc.setStartAngle(longitude-extent/2.0);
        arc.setLength(extent);
        arc.setRadiusX(M);
        arc.setRadiusY(M);

        double longRad = Math.toRadians(longitude);
        double latRad = Math.toRadians(extent/2.0);
        // The circle's centre lies R along the central longitude and its radius is R times the
        // sine of the half-extent, so it touches both wedge edges at distance M, where the arc
        // ends. Example: M 10 and half-extent 30° give R about 11.55 and a circle radius about
        // 5.77.
        double R = M/Math.cos(latRad);

        circle.setCenterX(R * Math.cos(longRad));
        // Y is negated to match JavaFX Arc angles, which run counter-clockwise on a y-down screen,
        // so the circle sits on the arc's bisector.
        circle.setCenterY(-R * Math.sin(longRad));
        circle.setRadius(R * Math.sin(latRad));
    }

    public Arc getArc() {
        return arc;
    }

    public void setArc(Arc arc) {
        this.arc = arc;
    }

    public double getExtent() {
        return extent;
    }

    public void setExtent(double extent) {
        // Values of 180 or more are ignored and the previous extent is kept. This keeps the
        // half-extent below 90°, so the cosine and sine used in update stay finite and
        // positive.
        if (extent < 180){
            this.extent = extent;
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Disabling only blocks show; it does not hide nodes already shown.
     */
    public void show() {
        if (!arc.isDisable()) {
            arc.setVisible(true);
            circle.setVisible(true);
        }
    }

    public void hide() {
        arc.setVisible(false);
        circle.setVisible(false);
    }

    public boolean isVisible() {
        return arc.isVisible();
    }

    @Override
    public void setDisable(boolean b) {
        arc.setDisable(b);
        circle.setDisable(b);
    }

    public double getRadius() {
        return arc.getRadiusX();
    }

    /**
     * Changes only the arc; the circle is not resized and the next update resets the arc's radius
     * to M.
     */
    public void setRadius(double radius) {
        arc.setRadiusX(radius);
        arc.setRadiusY(radius);
    }

    @Override
    public List<Node> getNodes() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(arc);
        nodes.add(circle);
        return nodes;
    }

    public double getDeltaLong() {
        return deltaLong;
    }

    public void setDeltaLong(double deltaLong) {
        // angles above 180° are folded back into the 0 to 180° range
        this.deltaLong = deltaLong > 180 ? 360-deltaLong : deltaLong;
    }

    @Override
    public double getRadialDistKm() {
        return radialDistKm;
    }

    public void setRadialDistKm(double radialDistKm) {
        this.radialDistKm = radialDistKm;
    }
}
