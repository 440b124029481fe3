/*
 * Draws a CME as a gradient-filled disc with a white arc laid over every angle outside its window,
 * so only a wedge of the disc shows. The disc is made as a full 360° arc and its angles never
 * change; the window comes from the white arc, which starts half the extent past the longitude and
 * sweeps the remaining 360 minus extent degrees. Callers set longitude and extent, or the radial
 * distance, through updateViewWith, which recomputes angles and radii from the shared DrawHelper
 * scale; the plain setters only store fields, which take effect at the next update.
 */
package fr.meldator.irap.pt.client.controller.drawingPlane;

import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;

public class CmeFixPoint implements IDrawingCme{

    /**
     * Margin added to the white arc's radius so it reaches past the disc's rim and covers it fully
     * outside the window; it is also the white arc's radius until the first setRadius.
     */
    private static double DELTA_RADIUS = 20;
    /** arc representing the CME in the plane */
    private Arc arc;
    private Arc complementArc;
    private double longitude;
    private double extent;
    private double radiusInKm;

    public CmeFixPoint() {
        longitude = 0.0;
        radiusInKm = 0.0;
        extent = DEFAULT_EXTENT;
        createCMEArc(longitude,360, 0.0);
        createComplementArc(longitude, extent, DELTA_RADIUS);
    }

    public void updateViewWith(double lon, double ext) {
        longitude = lon;
        extent = ext;
        update();
    }

    public void updateViewWith(double radialDistKm) {
        radiusInKm = radialDistKm;
        update();
    }

    public void update() {
        // Longitude is converted with HAEToHEE before the window is placed. Example: HEE longitude
        // 90 and extent 60 give a white arc starting at 120 with length 300, covering 120° to
        // 420°, so only 60° to 120° of the disc shows.
        modifyCMEWith(DrawHelper.HAEToHEE(longitude), extent);
        // INIT_SCALE is 1, so this is the current zoom scale, applied to the kilometre distance
        // before conversion.
        Double scale = DrawHelper.INIT_SCALE * DrawHelper.getScale();
        setRadius( CoordConverter.toEcliptic(radiusInKm * scale));
    }

    private void createCMEArc(double longitude, double extent, double radius) {
        arc = new Arc();
        arc.setType(ArcType.ROUND);
        arc.setId("CME");
        Stop[] stops = new Stop[] { new Stop(1, Color.RED), new Stop(0.9, Color.web("#ef504c")),
                new Stop(.8, Color.web("#f8bd55")), new Stop(0.65, Color.web("#c0fe56")),
                new Stop(0.40, Color.web("#5dfbc1")), new Stop(0.25, Color.web("#64c2f8")),
                new Stop(0.1, Color.DARKBLUE) };

        RadialGradient gradient = new RadialGradient(0.0, 0.0, 0.5, 0.5, 0.5, true, CycleMethod.NO_CYCLE, stops);
        arc.setRadiusX(radius);
        arc.setRadiusY(radius);
        arc.setStartAngle(longitude-extent/2.0);
        arc.setLength(extent);
        arc.setFill(gradient);
        arc.setVisible(false);
    }

    private void createComplementArc(double longitude, double extent, double radius) {
        complementArc = new Arc();
        complementArc.setType(ArcType.ROUND);
        complementArc.setId("CME");
        complementArc.setRadiusX(radius);
        complementArc.setRadiusY(radius);
        complementArc.setStartAngle(longitude+extent/2.0);
        complementArc.setLength(360-extent);
        complementArc.setFill(Color.WHITE);
        complementArc.setVisible(false);
    }

    private void modifyCMEWith( double longitude, double extent) {
        complementArc.setStartAngle(longitude + extent/2.0);
        complementArc.setLength(360-extent);
    }

    public Arc getArc() {
        return arc;
    }

    public Arc getComplementArc() {
        return complementArc;
    }

    public void setArc(Arc arc) {
        this.arc = arc;
    }

    public void setComplementArc(Arc complementArc) {
        this.complementArc = complementArc;
    }

    public double getExtent() {
        return extent;
    }

    public void setExtent(double extent) {
        this.extent = extent;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double getRadialDistKm() {
        return radiusInKm;
    }

    /**
     * Disabling only blocks show; a CME already visible stays visible after setDisable(true) until
     * hide is called.
     */
    public void show() {
        if (!arc.isDisable()) {
            arc.setVisible(true);
            complementArc.setVisible(true);
        }
    }

    public void hide() {
        arc.setVisible(false);
        complementArc.setVisible(false);
    }

    /**
     * Reports the disc only; show and hide keep both arcs in step.
     */
    public boolean isVisible() {
        return arc.isVisible();
    }

    @Override
    public void setDisable(boolean b) {
        arc.setDisable(b);
        complementArc.setDisable(b);
    }

    /**
     * A new list on each call, disc first and white arc second, so a caller adding them in this
     * order draws the white arc on top.
     */
    @Override
    public List<Node> getNodes() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(arc);
        nodes.add(complementArc);
        return nodes;
    }

    public double getRadius() {
        return arc.getRadiusX();
    }

    /**
     * The white arc stays DELTA_RADIUS larger than the disc. Example: radius 100 gives a white arc
     * of radius 120.
     */
    public void setRadius(double radius) {
        arc.setRadiusX(radius);
        arc.setRadiusY(radius);
        complementArc.setRadiusX(radius+DELTA_RADIUS);
        complementArc.setRadiusY(radius+DELTA_RADIUS);
    }
}
