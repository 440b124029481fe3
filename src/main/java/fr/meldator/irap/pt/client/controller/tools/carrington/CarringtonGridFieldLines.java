package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.fieldLine.FieldPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.paint.Color;

/**
 * Draws the PFSS grid on the map: one set of field lines per date, all started at the same
 * radius. Only the set of the shown date is drawn.
 */
public class CarringtonGridFieldLines {

    private List<Date> flTimes = new ArrayList<>();

    private List<List<FieldLine>> fieldLines = new ArrayList<>();

    private float startRadius;

    private Group nodes = new Group();

    /**
     * Dates are ascending and parallel to the sets. Null lists clear the grid.
     */
    public void setFieldLines(List<Date> dates, List<List<FieldLine>> lines) {
        flTimes = dates == null ? new ArrayList<>() : dates;
        fieldLines = lines == null ? new ArrayList<>() : lines;
        nodes.getChildren().clear();
    }

    /**
     * Draws the set of the last date not after the given one, and shows or hides it. A date
     * before every set draws nothing.
     */
    public void show(Date date, boolean isVisible) {
        int idx = -1;
        for (Date lDate : flTimes) {
            if (date.before(lDate)) {
                break;
            }
            idx++;
        }
        nodes.getChildren().clear();
        if (idx > -1 && idx < fieldLines.size()) {
            for (FieldLine fieldLine : fieldLines.get(idx)) {
                nodes.getChildren().add(CarringtonFieldLines.createLine(fieldLine, getFLColor(fieldLine)));
            }
        }
        nodes.setVisible(isVisible);
    }

    /**
     * The line's own colour when it has one. Otherwise the polarity of the field where the line
     * starts: red for an outward field (Br >= 0), blue for an inward one; grey for a line without
     * points.
     */
    public static Color getFLColor(FieldLine fieldLine) {
        if (fieldLine.getColor() != null) {
            return Color.web(fieldLine.getColor());
        }
        if (fieldLine.getPoints() == null || fieldLine.getPoints().isEmpty()) {
            return Color.GREY;
        }
        FieldPoint start = fieldLine.getPoints().get(0);
        return start.Br() >= 0 ? Color.RED : Color.BLUE;
    }

    public List<List<FieldLine>> getFieldLines() {
        return fieldLines;
    }

    public List<Date> getFlTimes() {
        return flTimes;
    }

    public float getStartRadius() {
        return startRadius;
    }

    public void setStartRadius(float startRadius) {
        this.startRadius = startRadius;
    }

    public Group getNodes() {
        return nodes;
    }
}
