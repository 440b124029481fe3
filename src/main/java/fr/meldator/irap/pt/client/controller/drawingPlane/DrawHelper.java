/*
 * Static helpers that build and maintain the JavaFX nodes of the drawing plane: body nodes, labels
 * and orbit paths from space elements, in-place rescaling of node geometry by a zoom coefficient,
 * visibility tests against a viewport centred on the origin, and conversion of longitudes from HAE
 * to HEE. Bodies are plain circles or, for probes, a group of a circle and a two-wing path;
 * buildNode tags each with an id, the element as user data, a tooltip and a shadow. The static
 * scale is shared state read by the CME drawings to size themselves, and zoomNode consults it to
 * decide whether some circles grow. ViewType picks whether the element's Y or Z coordinate becomes
 * the screen's vertical axis.
 */
package fr.meldator.irap.pt.client.controller.drawingPlane;

import fr.meldator.irap.pos.Position;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.utils.CoordConverter;

import java.util.List;

import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.InnerShadow;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.QuadCurveTo;
import javafx.scene.shape.Rectangle;

/**
 * Static class to help with drawing the nodes of the drawing plane
 */
public class DrawHelper {

    /**
     * Placed in orbit path ids between the element name and class name, which keeps them distinct
     * from the body node's id.
     */
    static final String ORBIT = "Orbit";
    public static final double INIT_SCALE = 1;

    /**
     * Current zoom scale, starting at INIT_SCALE; read by the CME drawings and by
     * zoomNode(Circle).
     */
    private static Double scale = INIT_SCALE;

    /**
     * Checks run in the order Sun, Probe, Planet, Comet; any other element type yields null, which
     * callers must handle.
     */
    public static Node createNodeFrom(SpaceElement spaceElement, ViewType xy) {
        if (spaceElement instanceof Sun) {
            return createCircle(spaceElement, xy);
        }
        if (spaceElement instanceof Probe) {
            return createProbe(spaceElement, xy);
        }
        if (spaceElement instanceof Planet) {
            return createCircle(spaceElement, xy);
        }
        if (spaceElement instanceof Comet) {
            return createCircle(spaceElement, xy);
        }

        return null;
    }

    /**
     * The Sun, like any unlisted type, gets no label and null is returned. For planets and comets
     * the node must be the Circle from createCircle, since it is cast.
     */
    public static Node createLabelFrom(Node node, SpaceElement spaceElement) {
        if (spaceElement instanceof Probe) {
            return createProbeLabel(node, spaceElement);
        }
        if (spaceElement instanceof Planet) {
            return createCircleLabel(node, spaceElement);
        }
        if (spaceElement instanceof Comet) {
            return createCircleLabel(node, spaceElement);
        }
        return null;
    }


    private static Node createProbeLabel(Node node, SpaceElement spaceElement) {
        Label nodeLabel = new Label(spaceElement.getLongName());
        nodeLabel.setLayoutX(node.getLayoutX());
        nodeLabel.setLayoutY(node.getLayoutY());
        nodeLabel.setVisible(false);
        nodeLabel.setId("Label");
        return nodeLabel;
    }


    private static Node createCircleLabel(Node node, SpaceElement spaceElement) {
        Label nodeLabel = new Label(spaceElement.getLongName());
        nodeLabel.setLayoutX(((Circle) node).getCenterX());
        nodeLabel.setLayoutY( ((Circle) node).getCenterY());
        nodeLabel.setVisible(false);
        nodeLabel.setId("Label");
        return nodeLabel;
    }

    /**
     * A missing colour falls back to white. The gradient runs from near-white at proportional
     * point (0.2, 0.3) to the element colour at the rim.
     */
    private static Circle createCircle(SpaceElement spaceElement, ViewType viewType) {
        Color color;
        if (spaceElement.getColor() == null) {
            color = Color.WHITE;
        } else {
            color = Color.web(spaceElement.getColor());
        }
        Circle circle = new Circle(spaceElement.getSize(),
                new RadialGradient(0.0, 0.0, 0.2, 0.3, 1, true, CycleMethod.NO_CYCLE,
                        new Stop[] {new Stop(0, Color.rgb(250, 250, 255)), new Stop(1, color) }));
        circle.setCenterX(spaceElement.getDisplayX());
        // The XY view places the element by its Y coordinate, any other view by its Z coordinate.
        if (viewType.equals(ViewType.XY)) {
            circle.setCenterY(spaceElement.getDisplayY());
        }
        else {
            circle.setCenterY(spaceElement.getDisplayZ());
        }
        buildNode(circle, spaceElement, color);
        return circle;
    }

    private static Group createProbe(SpaceElement spaceElement, ViewType viewType) {
        Color color;
        if (spaceElement.getColor() == null) {
            color = Color.BLUE;
        } else {
            color = Color.web(spaceElement.getColor());
        }
        Circle circle = new Circle(spaceElement.getSize(),
                new RadialGradient(0.0, 0.0, 0.2, 0.3, 1, true, CycleMethod.NO_CYCLE,
                        new Stop[] {new Stop(0, Color.rgb(250, 250, 255)), new Stop(1, color) }));
        double centerX = spaceElement.getDisplayX();
        double centerY;
        if (viewType.equals(ViewType.XY)) {
            centerY = spaceElement.getDisplayY();
        }
        else {
            centerY = spaceElement.getDisplayZ();
        }
        circle.setCenterX(centerX);
        circle.setCenterY(centerY);
        // Each wing is an open outline of four points, one on each side of the circle; every
        // QuadCurveTo uses its end point as control, so the segments are straight. Example with
        // size 3 and centre (cx, cy): the right wing runs (cx+3, cy+2), (cx+12, cy+3), (cx+12,
        // cy-3), (cx+3, cy-2), and the left mirrors it.
        Path path = new Path();
        double x1 = centerX + spaceElement.getSize();
        double y1 = centerY + spaceElement.getSize()*2/3;
        MoveTo m1 = new MoveTo(x1, y1);
        path.getElements().add(m1);

        double x2 = x1 + 3 * spaceElement.getSize();
        double y2 = centerY + spaceElement.getSize();
        QuadCurveTo q1 = new QuadCurveTo(x2, y2, x2, y2);
        path.getElements().add(q1);

        double x3 = x2;
        double y3 = y2 - 2 * spaceElement.getSize() ;
        QuadCurveTo q2 = new QuadCurveTo(x3, y3, x3, y3);
        path.getElements().add(q2);

        double x4 = x3 - 3 * spaceElement.getSize();
        double y4 = y3 + (spaceElement.getSize() / 3);
        QuadCurveTo q3 = new QuadCurveTo(x4, y4, x4 , y4);
        path.getElements().add(q3);

        double x5 = centerX - spaceElement.getSize();
        double y5 = centerY + spaceElement.getSize() * 2/3;
        MoveTo m2 = new MoveTo(x5,y5);
        path.getElements().add(m2);

        double x6 = x5 - 3 * spaceElement.getSize();
        double y6 = centerY + spaceElement.getSize();
        QuadCurveTo q4 = new QuadCurveTo(x6, y6, x6, y6);
        path.getElements().add(q4);

        double x7 = x6;
        double y7 = y6 - 2 * spaceElement.getSize();
        QuadCurveTo q5 = new QuadCurveTo(x7, y7, x7, y7);
        path.getElements().add(q5);

        double x8 = x7 + 3 * spaceElement.getSize();
        double y8 = y7 + (spaceElement.getSize() / 3);
        QuadCurveTo q6 = new QuadCurveTo(x8, y8,x8 , y8);
        path.getElements().add(q6);
        path.setStroke(color);
        Group group = new Group();
        // The circle must stay the group's first child: zoomNode(Path) and isInside(Group) read
        // child 0 as the probe's circle.
        group.getChildren().add(circle);
        group.getChildren().add(path);
        buildNode(group, spaceElement, color);
        return group;
    }

    private static void buildNode(Node node, SpaceElement spaceElement, Color color) {

        node.setId(spaceElement.getName() + spaceElement.getClass().getSimpleName());
        // Children get the element too, because zoomNode(Path) identifies a probe's wings by their
        // own user data.
        node.setUserData(spaceElement);
        if (node instanceof Group) {
            for (Node nodechild : ((Group) node).getChildren()) {
                nodechild.setUserData(spaceElement);
            }
        }
        node.setCursor(Cursor.HAND);
        node.setEffect(new InnerShadow(7,color.darker().darker()));
        Tooltip.install(node, new Tooltip(spaceElement.getLongName()));
    }

    /**
     * Positions alternate between MoveTo and QuadCurveTo, starting with MoveTo, so the path joins
     * the 1st to the 2nd position, the 3rd to the 4th, and so on, each by a straight segment since
     * control equals end point. An element with no positions gives an empty path.
     */
    public static Path createEllipse(SpaceElement spaceElement, ViewType viewType, Color color) {

        Path path = new Path();
        boolean firstItem = false;
        for (Position pos : spaceElement.getDisplayPositions()) {
            firstItem = !firstItem;
            if (firstItem) {
                MoveTo m;
                if (viewType.equals(ViewType.XY)) {
                    m = new MoveTo (pos.getX(),pos.getY());
                }
                else {
                    m = new MoveTo (pos.getX(),pos.getZ());
                }
                path.getElements().add(m);
            } else {
                QuadCurveTo a;
                if (viewType.equals(ViewType.XY)) {
                    a = new QuadCurveTo (pos.getX(), pos.getY(), pos.getX(), pos.getY());
                }
                else {
                    a = new QuadCurveTo (pos.getX(), pos.getZ(), pos.getX(), pos.getZ());
                }
                path.getElements().add(a);
            }
        }
        path.setId(spaceElement.getName() + ORBIT + spaceElement.getClass().getSimpleName());
        path.setFill(color);
        path.setStroke(color);
        return path;
    }


    public static Path createEllipse(SpaceElement spaceElement, ViewType viewType) {
        return createEllipse(spaceElement,viewType, Color.GREY);
    }

    /**
     * Changes the node's geometry in place, multiplying coordinates about the origin; node types
     * not listed, such as Label, are left unchanged. Each branch casts so the specific overload
     * below runs.
     */
    public static void zoomNode(Node node, double zoomCoef) {
        if (node instanceof Circle) {
            DrawHelper.zoomNode((Circle) node, zoomCoef);
        } else if (node instanceof Rectangle) {
            DrawHelper.zoomNode((Rectangle) node, zoomCoef);
        } else if (node instanceof Ellipse) {
            DrawHelper.zoomNode((Ellipse) node, zoomCoef);
        } else if (node instanceof Arc) {
            DrawHelper.zoomNode((Arc) node, zoomCoef);
        } else if (node instanceof Polygon) {
            DrawHelper.zoomNode((Polygon) node, zoomCoef);
        } else if (node instanceof Path) {
            DrawHelper.zoomNode((Path) node, zoomCoef);
        } else if (node instanceof Group) {
            DrawHelper.zoomNode((Group) node, zoomCoef);
        }
    }

    /**
     * Recurses into children in list order; for a probe group the circle is scaled before the
     * path, which zoomNode(Path) relies on.
     */
    public static void zoomNode(Group node, double coef) {
        for(Node n : node.getChildren()) {
            DrawHelper.zoomNode(n, coef);
        }
    }

    /**
     * Points are stored flat as x, y pairs, so scaling every entry scales both coordinates.
     */
    public static void zoomNode(Polygon node, double coef) {
        for(int i = 0 ; i<node.getPoints().size(); i++) {
            double point = node.getPoints().get(i);
            node.getPoints().set(i, point * coef);
        }
    }

    public static void zoomNode(Circle node, double coef) {
        node.setCenterX(node.getCenterX()*coef);
        node.setCenterY(node.getCenterY()*coef);
        // Centres always scale, but radii scale only for the CME cap circle and for the element
        // whose id is 10 within the scale limits below; every other body keeps its on-screen size.
        if (node.getId() != null && node.getId().equals("CME")) {
            node.setRadius(node.getRadius() * coef);
        } else if (node.getUserData() != null && node.getUserData() instanceof SpaceElement && ((SpaceElement) node.getUserData()).getId() == 10 &&
                    ((coef > 1 && scale > 0.25) || (coef < 1 && scale > 0.5))
            ){
            // The element whose id is 10 grows when zooming in only while scale exceeds 0.25, and
            // shrinks when zooming out only while scale exceeds 0.5; a coef of exactly 1 changes
            // nothing.
            node.setRadius(node.getRadius() * coef);
        }
    }

    public static void zoomNode(Rectangle node, double coef) {
        // Scales the centre and keeps the size. Example: x 10, width 4, coef 2: centre 12 becomes
        // 24, so x becomes 22.
        node.setX((node.getX()+node.getWidth()/2.0)*coef - node.getWidth()/2.0);
        node.setY((node.getY()+node.getHeight()/2.0)*coef - node.getHeight()/2.0);
    }
    public static void zoomNode(Ellipse node, double coef) {
        node.setCenterX(node.getCenterX()*coef);
        node.setCenterY(node.getCenterY()*coef);
        node.setRadiusX(node.getRadiusX()*coef);
        node.setRadiusY(node.getRadiusY()*coef);
    }
    public static void zoomNode(Arc node, double coef) {
        node.setCenterX(node.getCenterX()*coef);
        node.setCenterY(node.getCenterY()*coef);
        node.setRadiusX(node.getRadiusX()*coef);
        node.setRadiusY(node.getRadiusY()*coef);
    }

    public static void zoomNode(Path node, double coef) {
        // we translate the footpoint at the center of the sun
        // then we use the usual factor zoom
        if (node.getUserData() != null && node.getUserData() instanceof Probe) {
            // Requires the path's parent to be a Group whose first child is the probe's circle, as
            // createProbe builds it.
            Circle circle = (Circle) ((Group) node.getParent()).getChildren().get(0);
            // The circle is already scaled, so centre/coef is its old centre and dx is how far it
            // moved. Example: old centre 100, coef 2: the circle is now at 200 and dx is 100.
            // Translating the wings by that shift keeps their size while they follow the circle.
            double dx = circle.getCenterX() - circle.getCenterX()/coef;
            double dy = circle.getCenterY() - circle.getCenterY()/coef;

            node.setTranslateX(node.getTranslateX()+dx);
            node.setTranslateY(node.getTranslateY()+dy);
        } else {
            // Other paths, such as orbits, scale every point, including curve control points;
            // element types other than MoveTo, QuadCurveTo and LineTo are left as they are.
            for(PathElement element : node.getElements()) {
                if (element instanceof MoveTo) {
                    ((MoveTo) element).setX(((MoveTo) element).getX()*coef);
                    ((MoveTo) element).setY(((MoveTo) element).getY()*coef);
                }
                else if (element instanceof QuadCurveTo) {
                    ((QuadCurveTo) element).setX(((QuadCurveTo) element).getX()*coef);
                    ((QuadCurveTo) element).setY(((QuadCurveTo) element).getY()*coef);
                    ((QuadCurveTo) element).setControlX(((QuadCurveTo) element).getControlX()*coef);
                    ((QuadCurveTo) element).setControlY(((QuadCurveTo) element).getControlY()*coef);
                }
                else if(element instanceof LineTo) {
                    ((LineTo) element).setX(((LineTo) element).getX()*coef);
                    ((LineTo) element).setY(((LineTo) element).getY()*coef);
                }
            }
        }
    }

    /**
     * An element is inside when each display coordinate lies within half the viewport size;
     * display Y is used whatever the view.
     */
    public static boolean isInside(SpaceElement element, double width, double height) {
        return Math.abs(element.getDisplayX()) <= width/2.0 && Math.abs(element.getDisplayY()) <= height/2.0;
    }

    /**
     * Only circles and paths are tested; any other node, a Group included, counts as inside.
     */
    public static boolean isInside(Node node, double width, double height) {
        if (node instanceof Circle) {
            return isInside((Circle) node, width, height);
        } else if (node instanceof Path) {
            return isInside((Path) node, width, height);
        }
        return true;
    }

    public static boolean isInside(Circle node, double width, double height) {
        return isInside(node.getCenterX(), node.getCenterY(), width, height);
    }

    /**
     * Tests only the first child's centre, which must be a Circle; an empty group counts as
     * outside.
     */
    public static boolean isInside(Group node, double width, double height) {
        if (node.getChildren().size() > 0) {
            return isInside((Circle) node.getChildren().get(0), width, height);
        }
        return false;
    }
    /**
     * Only the path's first element is tested; an empty path, or one starting with another element
     * type, counts as outside.
     */
    public static boolean isInside(Path path, double width, double height) {
        if (path.getElements().size() > 0) {
            PathElement e1 = path.getElements().get(0);
            if (e1 instanceof MoveTo) {
                return isInside(((MoveTo)e1).getX(), ((MoveTo)e1).getY(), width, height);
            } else if (e1 instanceof QuadCurveTo) {
                return isInside(((QuadCurveTo)e1).getX(), ((QuadCurveTo)e1).getY(), width, height);
            } else if (e1 instanceof LineTo) {
                return isInside(((LineTo)e1).getX(), ((LineTo)e1).getY(), width, height);
            }
        }
        return false;
    }

    private static boolean isInside(double x, double y, double width, double height) {
        return Math.abs(x) <= width/2.0 && Math.abs(y) <= height/2.0;
    }

    public static Double getScale() {
        return scale;
    }

    public static void setScale(Double scale) {
        DrawHelper.scale = scale;
    }

    /**
     * Only direct children are made visible, and disabled ones are skipped; nothing is hidden.
     */
    public static void showAllNodes(Group group) {
        for(Node node : group.getChildren()) {
            if (!node.isDisable()) {
                node.setVisible(true);
            }
        }
    }

    /**
     * Substring match on ids, where the first match in list order wins; nodes without an id are
     * skipped and null means no match. Orbit path ids also contain the element name, so a name
     * search can return the orbit if it comes first.
     */
    public static Node findByName(List<Node> nodes, String name) {
        for (Node node : nodes) {
            if (node.getId() != null && node.getId().contains(name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Adds SpaceElement's rotation, converted from radians to degrees, then normalises the result
     * with CoordConverter.
     */
    public static double HAEToHEE(double longitudeHAE) {
        return CoordConverter.normalizeLongitude(longitudeHAE + Math.toDegrees(SpaceElement.getRotate()));
    }

    public enum DrawingCmeType {
        CME,
        SPIRAL
    }
    public enum ViewType {
        XY,
        XZ
    }
}
