package fr.meldator.irap.pt.client.controller.drawingPlane;

import fr.meldator.irap.pt.client.controller.common.Position2D;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;

public class DrawingSpiral {
    private static int DEFAULT_NBPOS_CYCLE = 30;
    private static double MIN_SPREAD = 1;

    private Polygon spiral;
    private double spread = 0; // Width of the spiral in °

    private double startAngle;
    private double rotationPeriod;

    private double speed;
    private double footPointLong;
    private double positionMax;

    public DrawingSpiral() {
        createSpiral();

        startAngle = 0;
    }

    public void drawWith(double positionMax) {
        setPositionMax(positionMax);
        // The start angle is always recomputed from footPointLong, so a value passed to
        // setStartAngle is overwritten here.
        setStartAngle(DrawHelper.HAEToHEE(footPointLong));
        drawSpiral();
    }

    private void drawSpiral() {
        double distFactor = 0.95;
        // Stops the spiral at 95% of positionMax.
        double maxDist = positionMax * distFactor;

        // 1800 steps of 6° is 30 full turns; in practice the maxDistance test ends the loop
        // sooner.
        int nbPos = 60*DEFAULT_NBPOS_CYCLE;
        // The upper arm starts spread degrees ahead of the foot point and the lower arm spread
        // degrees behind, so the polygon is a band 2*spread degrees wide.
        List<Position2D> spiralUp = computeSpiralPositions(
                nbPos, speed, startAngle + spread ,
                rotationPeriod, maxDist);

        // Bottom part of the spiral must end at the same latitude.
        // Delta between nb position up and down must be the same as
        // Delta startAngle up and down
        int nbPos2 =  spiralUp.size() - (int) (spread/(90)*DEFAULT_NBPOS_CYCLE);
        // Each step turns the angle by 6°, so the 2*spread° gap between the two arms equals
        // spread/3 steps; spread 15 removes 5 points. The int cast truncates, and a very large
        // spread makes the count negative, which yields an empty lower arm.
        List<Position2D> spiralDown = computeSpiralPositions(
                nbPos2, speed, startAngle - spread,
                rotationPeriod, maxDist);

        modifySpiralWith(spiralDown, spiralUp);
    }

    private void createSpiral() {
        spiral = new Polygon();
        spiral.setFill(Color.web("48ACFA"));
        spiral.setId("SPIRAL");
        spiral.setVisible(false);
    }

    /**
     * Modify the spiral shape with the given points
     *
     * @param spiralDown
     * @param spiralUp
     */
    private void modifySpiralWith(List<Position2D> spiralDown, List<Position2D> spiralUp) {
        // Points would otherwise accumulate across redraws.
        spiral.getPoints().clear();

        for(Position2D pos: spiralDown) {
            spiral.getPoints().add(pos.getX());
            spiral.getPoints().add(pos.getY());
        }

        // The upper arm is walked backwards so the outline goes out along one arm and back along
        // the other without crossing itself.
        for(int i = spiralUp.size()-1; i >= 0; i--) {
            Position2D pos = spiralUp.get(i);
            spiral.getPoints().add(pos.getX());
            spiral.getPoints().add(pos.getY());
        }

    }

    /**
     * <p>
     * Compute the spiral for the font view in the Heliocentric Earth Equatorial (HEEQ) coordinates
     * </p>
     * The computed trajectory corresponds to the following equation
     * <p>
     * R(Au) = R0 + ((V(km/s)*0.0047(/Rs)/Omega))*(phi0-phi)
     * </p>
     * where V is the speed of the solar wind, phi0 the initial spiral angle, phi the longitude of the planet
     * after a time t, and Ω the rotation rate of the Sun.
     *
     * @param nbPos number of position compute for the spiral
     * @param speed speed of the spiral (km/s)
     * @param startAngle Initial angle of the spiral
     * @param rotationPeriod rotation period of the sun (days)
     * @param maxDistance maximal distance of the spiral (in pixel)
     *
     * @return the spiral represented by positions (x,y)
     */
    private static List<Position2D> computeSpiralPositions(int nbPos, Double speed, Double startAngle, Double  rotationPeriod, double maxDistance){

        double SPIRAL_CONV_SPEED_COEF = 0.124138;
        double spiralSpeed = SPIRAL_CONV_SPEED_COEF*speed;

        double t0 = Math.toRadians(startAngle);
        // Angular rate in radians per day; a rotation period of 0 makes omega infinite and the
        // spiral collapses to a circle of radius R0.
        double omega=2*Math.PI/rotationPeriod;
        double phiSpiralSpeedConvFactor = spiralSpeed/(215.095*omega) ;

        final double R0 = 0.004649108533438713;

        // Computing the scale of 1 pixel
        double baseValue = 1.;
        double kmValue = CoordConverter.toKm(baseValue);
        kmValue = CoordConverter.toEcliptic(kmValue);
        // Scale from spiral distance to drawing units, read on every call so the current
        // DrawHelper scale is applied.
        double result = kmValue*baseValue*DrawHelper.getScale();

        List<Position2D> pSpiral = new ArrayList<>();
        double rSpiral = 0;
        double tSpiral = 0;
        double tStep = 0;
        double xSpiral = 0;
        double phi0, phi, ySpiral;

        int i = 0;
        // Stops once the horizontal extent reaches the maximal distance
        while (i < nbPos && Math.abs(xSpiral) < maxDistance) {
            // Each step moves pi/30 rad (6°) clockwise from t0; 30 steps make half a turn.
            tSpiral = t0 - ((double) i/(double) (DEFAULT_NBPOS_CYCLE))*Math.PI;
            phi0 = t0;
            phi = tSpiral;
            // The distance starts at R0 for i = 0 and grows linearly with the angle swept since
            // t0.
            tStep = R0 + phiSpiralSpeedConvFactor*(phi0-phi);
            rSpiral = tStep*result;
            xSpiral = rSpiral * Math.cos(tSpiral);
            // y is negated because screen y grows downwards, which keeps angles counter-clockwise
            // on screen.
            ySpiral = -rSpiral * Math.sin(tSpiral);

            pSpiral.add(new Position2D(xSpiral, ySpiral));
            i++;
        }
        return pSpiral;
    }

    public void show() {
        // A disabled spiral stays hidden even when show is requested.
        if(!spiral.isDisable()) {
            spiral.setVisible(true);
        }
    }

    public void hide() {
        spiral.setVisible(false);
    }

    public boolean isVisible() {
        return spiral.isVisible();
    }
    public void setDisable(boolean disable){
        spiral.setDisable(disable);
    }

    public Polygon getSpiral() {
        return this.spiral;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }

    public double getRotationPeriod() {
        return rotationPeriod;
    }

    public void setRotationPeriod(double rotationPeriod) {
        this.rotationPeriod = rotationPeriod;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getSpread() {
        return spread;
    }

    public void setSpread(double spread) {
        // Zero or negative widths become MIN_SPREAD (1°), so the two arms never coincide.
        if (spread > 0) {
            this.spread = spread;
        } else {
            this.spread = MIN_SPREAD;
        }
    }

    public double getPositionMax() {
        return positionMax;
    }

    public void setPositionMax(double positionMax) {
        this.positionMax = positionMax;
    }

    public double getFootPointLong() {
        return footPointLong;
    }

    public void setFootPointLong(double footPointLong) {
        this.footPointLong = footPointLong;
    }
}
