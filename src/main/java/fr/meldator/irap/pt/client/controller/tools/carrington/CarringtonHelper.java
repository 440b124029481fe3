/*
 * Converts between Carrington longitude/latitude and pixel positions on the displayed map image,
 * builds the JavaFX shapes and labels drawn over it, and computes Carrington coordinates of space
 * elements. The static imgWidth and imgHeight are read by every conversion, by createXAxis and by
 * extractValue, so callers must set them to the current image size first. Coordinate methods
 * obtain the Sun attitude for a date from the position service via getAttitudeSun and pass it to
 * CoordConverter. They return null when no attitude or position is available.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.flare.Flare;
import fr.meldator.irap.map.CarringtonMap;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.tools.common.FXImageHelper;
import fr.meldator.irap.pt.client.controller.tools.common.ImageHelper;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.utils.CoordConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarringtonHelper {

    protected final static Logger log = LoggerFactory.getLogger(CarringtonHelper.class);

    public static double imgWidth;
    public static double imgHeight;


    /**
     * Longitude 0 to 360 maps linearly onto 0 to imgWidth, and xToLong is its inverse; with
     * imgWidth 720, longitude 90 gives x 180.
     */
    public static double longToX(Double longitude) {
        return longitude * imgWidth / 360;
    }

    /**
     * Latitude is flipped so +90 is the top row, and yToLat is its inverse; with imgHeight 360,
     * latitude 45 gives (90 - 45) * 360 / 180 = 90.
     */
    public static double latToY(Double latitude) {
        return (90 - latitude) * imgHeight / 180;
    }

    public static Double xToLong(double x) {
        return x * 360 / imgWidth;
    }

    public static Double yToLat(double y) {
        return 90 - y * 180 / imgHeight;
    }


    public static Path createXAxis() {
        Path xAxis = new Path();
        // Latitude 0 sits at half the image height and is drawn as 5-pixel dashes every 10 pixels;
        // a zero width gives an empty path.
        for (int i = 0; i < imgWidth; i = i + 10) {
            MoveTo moveTo = new MoveTo(i, imgHeight / 2.0);
            xAxis.getElements().add(moveTo);
            LineTo lineTo = new LineTo(i + 5, imgHeight / 2.0);
            xAxis.getElements().add(lineTo);
        }
        xAxis.setStroke(Color.ORANGE);
        return xAxis;
    }

    /**
     * The 10-pixel square is centred on the flare position and starts hidden; getIntensity must be
     * non-null because toString is called on it.
     */
    public static Rectangle createFlare(Flare flare) {
        double x = longToX(flare.getDisplayLongitude());
        double y = latToY(flare.getLatitude());
        Rectangle rectangle = new Rectangle(x - 5, y - 5, 10, 10);
        // Only X, M and B get their own colors; A, C and any other category share one green.
        switch (flare.getCategory()) {
            case X:
                rectangle.setFill(Color.web("#cc33ff"));
                break;
            case M:
                rectangle.setFill(Color.web("#00e6e6"));
                break;
            case C:
                rectangle.setFill(Color.web("#73e600"));
                break;
            case B:
                rectangle.setFill(Color.web("#ffff00"));
                break;
            case A:
                rectangle.setFill(Color.web("#73e600"));
                break;
            default:
                rectangle.setFill(Color.web("#73e600"));
        }
        rectangle.setId("FLARE" + flare.getCategory());
        Tooltip.install(rectangle, new Tooltip("Cat=" + flare.getCategory() + ", Intensity=" +
                flare.getIntensity().toString() + ", Time=" + flare.getEventTime()));
        rectangle.setVisible(false);
        return rectangle;
    }

    /**
     * Planets, defined probes and comets are added in that order; a null wrapper gives an empty
     * list.
     */
    public static List<Node> createSpaceElementsLabels() {
        List<Node> labels = new ArrayList<>();
        if (SpaceElementCollection.getSpaceElementWrapper() != null) {
            for (Planet planet : SpaceElementCollection.getPlanets()) {
                labels.add(createNodeLabelFromSpaceElement(planet));
            }
            for (Probe probe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
                if (probe.isDefined()) {
                    labels.add(createNodeLabelFromSpaceElement(probe));
                }
            }
            for (Comet comet : SpaceElementCollection.getComets()) {
                labels.add(createNodeLabelFromSpaceElement(comet));
            }
            // Elements that are not planets, probes or comets yield null labels, which are dropped
            // here.
            labels.removeAll(Collections.singleton(null));
        }
        return labels;

    }

    /**
     * Probes get a 12 by 8 rectangle, planets a radius-10 circle and comets a radius-5 circle,
     * shaded from near-white to the element's web color, or to white when it has none; any other
     * type gives null.
     */
    public static Node createNodeFromSpaceElement(SpaceElement se) {
        Color startColor;
        if (se.getColor() == null) {
            startColor = Color.WHITE;
        } else {
            startColor = Color.web(se.getColor());
        }
        // The proportional gradient is centred 20% across and 30% down the shape.
        RadialGradient rad = new RadialGradient(0, 0, 0.2, 0.3, 1, true, CycleMethod.NO_CYCLE,
                new Stop[]{new Stop(0, Color.rgb(250, 250, 255)), new Stop(1, startColor)});
        Node node = null;
        if (se instanceof Probe) {
            node = new Rectangle(12, 8, rad);
        } else if (se instanceof Planet) {
            node = new Circle(10, rad);
        } else if (se instanceof Comet) {
            node = new Circle(5, rad);
        } else {
            return null;
        }
        node.setId(se.getName() + se.getClass().getSimpleName());
        Tooltip.install(node, new Tooltip(se.getName()));
        return node;
    }

    /**
     * The label is given the same id as its inner shape, e.g. EarthPlanet for a Planet named
     * Earth.
     */
    public static Node createNodeLabelFromSpaceElement(SpaceElement se) {
        Node image = createNodeFromSpaceElement(se);
        if (image != null) {
            Label node = new Label(se.getName(), image);
            node.setId(se.getName() + se.getClass().getSimpleName());
            return node;
        } else {
            return null;
        }
    }

    /**
     * With interpolate set, the position at the date comes from the position service; otherwise
     * the element's current x, y and z are used. Either way a missing Sun attitude gives null.
     */
    public static double[] computeCarringtonCoordinates(SpaceElement se, Date date,
                                                        boolean interpolate) {
        double[] attitude = getAttitudeSun(date);
        if (attitude != null) {
            if (interpolate) {
                return computeCarringtonCoordinates(se, date, attitude);
            } else {
                return CoordConverter.rectangularToCarrington(se.getX(), se.getY(), se.getZ(), attitude);
            }
        } else {
            return null;
        }
    }

    /**
     * Also returns null when the position service has no position for the element at that date.
     */
    public static double[] computeCarringtonCoordinates(SpaceElement se, Date date, double[] attitude) {
        double[] coord = null;
        if (attitude != null) {
            SpaceElement seInter =  ServiceFactory.getPositionService().getPositionElement(se, date);
            if (seInter != null) {
                coord = CoordConverter.rectangularToCarrington(seInter.getX(), seInter.getY(), seInter.getZ(), attitude);

            }
        }
        return coord;
    }

    public static double[] HAEToCarringtonCoordinates(double[] in, Date date) {
        double[] coord = null;
        double[] attitude = getAttitudeSun(date);
        if (attitude != null) {
            coord = CoordConverter.HAEToCarrington(in, attitude);
        }
        return coord;

    }

    /**
     * Uses the Sun attitude already held by the space element wrapper rather than one looked up by
     * date, so the wrapper must be non-null; the cartesian position is made spherical before
     * conversion.
     */
    public static double[] getCarringtonCoordinates(SpaceElement spaceElement) {
        double[] spherical = CoordConverter.toSpheric(spaceElement.getX(), spaceElement.getY(), spaceElement.getZ());
        return CoordConverter.HAEToCarrington(spherical, SpaceElementCollection.getSpaceElementWrapper().getSun().getAttitude());
    }

    /**
     * Null comes back when the service returns no Sun or when any exception is raised, including a
     * failed cast; exceptions are also logged as a warning.
     */
    public static double[] getAttitudeSun(Date date) {
        double[] coef;
        Sun sun = new Sun();
        coef = null;
        try {
            sun = (Sun) ServiceFactory.getPositionService().getPositionElement(sun, date);
            if (sun != null) {
                coef = sun.getAttitude();
            }
        } catch (Exception e) {
            log.warn("Sun attitude not found for : " + date);
        }
        return coef;
    }

    /**
     * MODEL maps get the rainbow color map and all others no color array; probe and measurement
     * prefixes are compared case-sensitively.
     */
    public static Image createImage(CarringtonMap map) throws IOException {
        java.awt.Color[] colors = null;
        if (map.getHeader().getProbe().equals("MODEL")) {
            colors = ImageHelper.rainbowColorMap;
        }
        // image type code: 2 by default, 1 for SOHO magnetic maps, 6 for other magnetic maps
        int type = 2;
        if (map.getHeader().getMeasurement().startsWith("M")) {
            if (map.getHeader().getProbe().startsWith("SOHO")) {
                type = 1;
            } else {
                type = 6;
            }
        }
        return FXImageHelper.createImage(map.fDataCompressed, map.getHeader().getWidth(),
                map.getHeader().getHeight(), type, colors);
    }
    public static Float extractValue(CarringtonMap carringtonMap, double x, double y) {
        if (carringtonMap != null) {
            // Scales image pixels to map pixels with truncation; with imgWidth 720 and a map 360
            // wide, x 101 gives xPos 50. Only upper bounds are tested, so x and y must be
            // non-negative.
            int xPos = (int) (x / imgWidth * carringtonMap.getHeader().getWidth());
            int yPos = (int) (y / imgHeight * carringtonMap.getHeader().getHeight());
            if (xPos < carringtonMap.getHeader().getWidth() &&
                    yPos < carringtonMap.getHeader().getHeight()) {
                // Data is stored row by row: width 360, xPos 50 and yPos 10 read index 50 + 10 *
                // 360 = 3650.
                int pos = xPos + yPos * carringtonMap.getHeader().getWidth();
               return carringtonMap.fDataCompressed[pos];
            }
        }
        return null;
    }

    public static String getValueUnit(CarringtonMap carringtonMap) {
        if (carringtonMap != null) {
            if (carringtonMap.getHeader().getUnit() != null) {
                return carringtonMap.getHeader().getUnit();
            } else {
                return "";
            }
        }
        return "";
    }
}
