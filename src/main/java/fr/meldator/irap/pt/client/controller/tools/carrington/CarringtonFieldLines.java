package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.fieldLine.FieldPoint;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.StrokeLineCap;

/**
 * Draws the field lines of the probes on the map. Their points are Cartesian in the Carrington
 * frame, so each is drawn at its Carrington longitude and latitude, in the line's colour.
 */
public class CarringtonFieldLines {

    private List<FieldLine> fieldLines = new ArrayList<>();

    private Group nodes = new Group();

    /**
     * A null list clears the lines.
     */
    public void setFieldLines(List<FieldLine> lines) {
        fieldLines = lines == null ? new ArrayList<>() : lines;
        nodes.getChildren().clear();
        for (FieldLine fieldLine : fieldLines) {
            nodes.getChildren().add(createLine(fieldLine, fieldLine.getColor() == null ? Color.WHITE : Color.web(fieldLine.getColor())));
        }
    }

    public List<FieldLine> getFieldLines() {
        return fieldLines;
    }

    public Group getNodes() {
        return nodes;
    }

    public static Path createLine(FieldLine fieldLine, Color color) {
        Path path = new Path();
        path.setStroke(color);
        path.setStrokeWidth(1.5);
        path.setStrokeLineCap(StrokeLineCap.ROUND);
        path.setId("FieldLine");
        for (FieldPoint point : fieldLine.getPoints()) {
            double[] spheric = CoordConverter.toSpheric(point.getX(), point.getY(), point.getZ());
            addPoint(path, spheric[0], spheric[1]);
        }
        return path;
    }

    /**
     * Extends the path to the point. The first point, and a point more than half the map width
     * away from the previous one (the line crossing longitude 0/360), start a new piece.
     */
    public static void addPoint(Path path, double longitude, double latitude) {
        double x = CarringtonHelper.longToX(longitude);
        double y = CarringtonHelper.latToY(latitude);
        List<PathElement> elements = path.getElements();
        if (!elements.isEmpty()) {
            PathElement last = elements.get(elements.size() - 1);
            double lastX = last instanceof MoveTo ? ((MoveTo) last).getX() : ((LineTo) last).getX();
            if (Math.abs(x - lastX) <= CarringtonHelper.imgWidth / 2) {
                elements.add(new LineTo(x, y));
                return;
            }
        }
        elements.add(new MoveTo(x, y));
    }
}
