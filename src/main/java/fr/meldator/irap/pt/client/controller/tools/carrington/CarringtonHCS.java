package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.fieldLine.Footpoint;
import fr.meldator.irap.map.HCSLine;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;
import javafx.scene.shape.StrokeLineCap;

/**
 * Draws the heliospheric current sheet, a line through its footpoints, on the map. It starts
 * hidden; showHide toggles it, and the choice is kept when the line is replaced.
 */
public class CarringtonHCS {

    private Path line;

    private Group nodes = new Group();

    public CarringtonHCS() {
        line = new Path();
        line.setStroke(Color.WHITE);
        line.setStrokeWidth(2);
        line.setStrokeLineCap(StrokeLineCap.ROUND);
        line.setId("HCS");
        line.setVisible(false);
        nodes.getChildren().add(line);
    }

    /**
     * A null line clears the drawing.
     */
    public void setLine(HCSLine hcsLine) {
        line.getElements().clear();
        if (hcsLine != null) {
            for (Footpoint footpoint : hcsLine.getPoints()) {
                CarringtonFieldLines.addPoint(line, footpoint.getLon(), footpoint.getLat());
            }
        }
    }

    public void showHide() {
        line.setVisible(!line.isVisible());
    }

    public Group getNodes() {
        return nodes;
    }
}
