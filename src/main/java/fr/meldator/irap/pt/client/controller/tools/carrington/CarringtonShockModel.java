/*
 * Turns a list of shocks into drawable outlines on a Carrington map. After setShocks,
 * initView(date) creates an empty point list for each qualifying shock, stores the sun attitude
 * for that date and builds the outline of shock 0. updateViewWith selects another index and builds
 * its outline. computeEllipse fills a point list once in Carrington coordinates, and getPositions
 * maps that list to 2D through CarringtonHelper. Each successful build, and each clearView,
 * toggles hasChanged so the view redraws or erases, with isValid telling it which.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.fieldLine.Footpoint;
import fr.meldator.irap.pos.Position;
import fr.meldator.irap.pt.client.controller.common.Position2D;
import fr.meldator.irap.shock.Shock;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarringtonShockModel {

    protected static final Logger log = LoggerFactory.getLogger(CarringtonShockModel.class);

    /**
     * Length of one Carrington rotation in days; 27.2753 × 86400 s ≈ 2.3565858E6 s, which is the
     * literal window tested in initView.
     */
    private final static float CARRINGTON_DAYS = 27.2753f;

    private boolean isValid;

    /**
     * Set to false then true after each build or clear, so JavaFX listeners are notified even when
     * the value was already true.
     */
    private BooleanProperty hasChanged = new SimpleBooleanProperty();

    private int indexShock;

    private List<Shock> shocks;

    /**
     * One footpoint list per shock kept by initView; computeEllipse fills each list lazily and
     * later calls reuse it.
     */
    private List<List<Footpoint>> shockPts;

    /**
     * Sun attitude for the initView date, passed to every Carrington conversion in computeEllipse.
     */
    private double[] attSun;

    public CarringtonShockModel() {
        shockPts = new ArrayList<>();
        indexShock = 0;
    }

    public void updateView() {
        try {
            computeEllipse(indexShock);
            isValid = true;
            // A BooleanProperty only notifies on a real change, so resetting to false first makes
            // the set to true fire.
            hasChanged.set(false);
            hasChanged.set(true);

        } catch (NumberFormatException e) {
            isValid = false;
        }
    }

    public void initView(Date date) {
        // Only keep shocks occurring less than one Carrington rotation (in seconds) after date.
        for (Shock shock : shocks) {
            // Times are truncated to whole seconds; shocks earlier than date give a negative
            // difference and also pass.
            if (shock.getShockTime().getTime() / 1000 - date.getTime() / 1000 < 2.3565858E06F) {
                shockPts.add(new ArrayList<>());
            }
        }
        attSun = CarringtonHelper.getAttitudeSun(date);

        indexShock = 0;
        updateView();
    }

    public void updateViewWith(int indexShock) {
        this.indexShock = indexShock;
        updateView();
    }

    public int getSteps() {
        return shockPts.size();
    }

    public Date getShockDate(int indexShock) {
        return shocks.get(indexShock).getShockTime();
    }

    /**
     * Builds the selected shock's outline only while its list is empty, so selecting the same
     * index again reuses the cached points. The index must be valid for both shockPts and shocks.
     */
    private void computeEllipse(int indexShock) {

        if (shockPts.size() > 0) {
            List<Footpoint> points = shockPts.get(indexShock);
            if (points.isEmpty()) {

                Shock shock = shocks.get(indexShock);
                double rdSun = shock.getRdSun();
                double radiusY = shock.getRadiusY();
                double radiusZ = shock.getRadiusZ();

                List<Position> tempPoints = new ArrayList<>();
                tempPoints.add(new Position(rdSun, 0, 0));

                final int epsilon = 30;

                // Points are the centre (rdSun, 0, 0) plus, for i = 0..30, y = radiusY·i/30 and z
                // = radiusZ·√(1−(y/radiusY)²) mirrored into four quadrants, giving 1 + 31×4 = 125
                // points on an ellipse in the plane x = rdSun; for i = 15, y = radiusY/2 and z ≈
                // 0.866·radiusZ.
                for (int i = 0; i <= epsilon; i++) {

                    double y = radiusY * i / epsilon;
                    double z = radiusZ * Math.sqrt(1 - ((y / radiusY) * (y / radiusY)));

                    tempPoints.add(new Position(rdSun, y, z));
                    tempPoints.add(new Position(rdSun, y, -z));
                    tempPoints.add(new Position(rdSun, -y, -z));
                    tempPoints.add(new Position(rdSun, -y, z));
                }

                // Each point is rotated by the shock's theta and phi angles, given in degrees,
                // before conversion with the sun attitude.
                double cosT = Math.cos(Math.toRadians(shock.getTheta()));
                double cosP = Math.cos(Math.toRadians(shock.getPhi()));
                double sinT = Math.sin(Math.toRadians(shock.getTheta()));
                double sinP = Math.sin(Math.toRadians(shock.getPhi()));

                for (Position point : tempPoints) {
                    double[] coord = CoordConverter.rectangularToCarrington(
                            point.getX() * cosT * cosP + point.getY() * sinP - point.getZ() * cosP * sinT,
                            -point.getX() * cosT * sinP + point.getY() * cosP + point.getZ() * sinP * sinT,
                            point.getX() * sinT + point.getZ() * cosT, attSun);
                    points.add(new Footpoint((float) coord[0], (float) coord[1]));
                }
            }
        }
    }

    // Return the position in x/y axis of the shocks
    public List<Position2D> getPositions() {
        return getPositions(indexShock);
    }

    private List<Position2D> getPositions(int indexShock) {
        List<Position2D> list = new ArrayList<>();
        // Returns an empty list until initView has created point lists.
        if (shockPts != null && shockPts.size() > 0) {
            for (Footpoint p : shockPts.get(indexShock)) {
                double x = CarringtonHelper.longToX(p.getLon());
                double y = CarringtonHelper.latToY(p.getLat());
                list.add(new Position2D(x, y));
            }
        }
        return list;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public BooleanProperty getHasChanged() {
        return hasChanged;
    }

    public int getIndexShock() {
        return indexShock;
    }

    public void setIndexShock(int indexShock) {
        this.indexShock = indexShock;
    }

    public List<Shock> getShocks() {
        return shocks;
    }

    public void setShocks(List<Shock> shocks) {
        this.shocks = shocks;
    }

    /**
     * Clears the same list object given to setShocks, then the point lists. With isValid false,
     * the toggle makes listeners erase the drawing.
     */
    public void clearView() {
        if (shocks != null) {
            shocks.clear();
        }
        while (shockPts.size() > 0) {
            shockPts.get(0).clear();
            shockPts.remove(0);
        }
        isValid = false;
        hasChanged.set(false);
        hasChanged.set(true);
    }

}
