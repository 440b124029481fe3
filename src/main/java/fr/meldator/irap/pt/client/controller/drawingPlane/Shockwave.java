/*
 * Draws a shock as a semi-transparent lime-green JavaFX ellipse. updateView copies the shock's
 * geometry into fields, projecting its sun distance and X/Z radii by the theta angle. update then
 * converts those fields to pixels with the current drawing scale and places the ellipse by its HEE
 * longitude. update can be called again on its own after a scale change, since it reads only the
 * stored fields. The ellipse starts hidden, and show only reveals it when not disabled.
 */
package fr.meldator.irap.pt.client.controller.drawingPlane;

import fr.meldator.irap.shock.Shock;
import fr.meldator.irap.utils.CoordConverter;

import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Shockwave {
    protected static final Logger log = LoggerFactory.getLogger(Shockwave.class);
    private Ellipse ellipse;

    private double HAELon = 0; // Deg
    private double rx;
    private double ry;
    private double rdSun;

    static final String className = "Shock";
    private static double SHOCK_TRANSPARENCY = 0.2;
    private static double SHOCK_STROKEWIDTH = 1;

    public Shockwave(Shock shock) {
        createShock();
        updateView(shock);
    }

    private void createShock() {
        this.ellipse = new Ellipse();
        Color strokeColor = Color.LIMEGREEN;
        this.ellipse.setStroke(strokeColor);
        this.ellipse.setStrokeWidth(SHOCK_STROKEWIDTH);
        this.ellipse.setFill(new Color(strokeColor.getRed(),
                strokeColor.getGreen(),
                strokeColor.getBlue(), SHOCK_TRANSPARENCY));
        this.ellipse.setId(className);
        this.ellipse.setVisible(false);
    }

    public void updateView(Shock shock) {
        double thetaRad = Math.toRadians(shock.getTheta());
        // The sun distance is projected by cos(theta): with theta at 60°, cos is 0.5, so half the
        // distance is kept.
        this.rdSun = shock.getRdSun() * Math.cos(thetaRad);
        this.HAELon = shock.getPhi();

        // The horizontal radius blends X and Z by the absolute cosine and sine of theta, so at
        // theta 0 it is radiusX and at 90° it is radiusZ.
        this.rx = shock.getRadiusX() * Math.abs(Math.cos(thetaRad)) + shock.getRadiusZ() * Math.abs(Math.sin(thetaRad));
        this.ry = shock.getRadiusY();
        update();
    }

    public void update() {
        double scale = DrawHelper.INIT_SCALE * DrawHelper.getScale();
        this.getEllipse().setRadiusX(CoordConverter.toEcliptic(rx * scale));
        this.getEllipse().setRadiusY(CoordConverter.toEcliptic(ry * scale));
        double rPos = CoordConverter.toEcliptic(rdSun * scale);

        double HEELon = DrawHelper.HAEToHEE(HAELon);
        double HEELonRad = Math.toRadians(HEELon);

        // Y is negated because JavaFX screen Y grows downward, so positive longitudes appear
        // counterclockwise.
        this.getEllipse().setCenterX(rPos * Math.cos(HEELonRad));
        this.getEllipse().setCenterY(-rPos * Math.sin(HEELonRad));

        // Rotating by the negated longitude keeps the ellipse's X axis along the radial direction
        // from the origin.
        this.getEllipse().setRotate(-HEELon);
    }

    public Ellipse getEllipse() {
        return ellipse;
    }

    public void setEllipse(Ellipse ellipse) {
        this.ellipse = ellipse;
    }

    public void show() {
        if(!this.ellipse.isDisable()) {
            this.ellipse.setVisible(true);
        }
    }

    public void hide() {
        this.ellipse.setVisible(false);
    }

    public boolean isVisible() {
        return this.ellipse.isVisible();
    }

    public void setDisable(boolean disable) {
        this.ellipse.setDisable(disable);
    }

    public boolean isDisable() {
        // A missing ellipse also counts as disabled.
        return this.ellipse == null || this.ellipse.isDisable();
    }
}
