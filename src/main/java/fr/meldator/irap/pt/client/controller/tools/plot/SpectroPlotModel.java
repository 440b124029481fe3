/*
 * Holds the time window for the spectrogram plot: a centre date with start and end dates set
 * deltaDays on either side of it, plus a validity flag. It also builds coloured legend labels.
 * setDates or setTime must run before getDate or getTime, because date starts out null. Only
 * setDates moves the window.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import java.util.Date;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.QuadCurveTo;

public class SpectroPlotModel {
    public static final int NB_TICS = 12;
    /**
     * Because this field is a long, the whole window offset is computed in long arithmetic. With a
     * value of 1, the offset is 1 × 86400 × 1000 = 86,400,000 ms.
     */
    private static long deltaDays = 1;

    private Date startDate;
    private Date endDate;
    private Date date;

    private boolean valid = true;

    public SpectroPlotModel() {
        // setDates mutates these two Date objects in place. Any reference returned earlier by
        // getStartDate or getEndDate therefore sees the new window.
        startDate = new Date();
        endDate = new Date();
    }

    public void setDates(Date date) {
        this.date = date;
        startDate.setTime(this.date.getTime() - deltaDays * 86400 * 1000);
        endDate.setTime(this.date.getTime() + deltaDays * 86400 * 1000);
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getDate() {
        return date;
    }

    public long getT1() {
        return startDate.getTime();
    }

    public long getT2() {
        return endDate.getTime();
    }

    public long getTime() {
        return date.getTime();
    }

    /**
     * Only the centre date is replaced here. startDate and endDate keep their old values until
     * setDates is called.
     */
    public void setTime(long time) {
        date = new Date();
        date.setTime(time);
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * The label's graphic is the coloured path from createNode. Both the label and the path take
     * streamName as their id.
     */
    public static Node createNodeLabel(String streamName, Color color) {
        Node node = SpectroPlotModel.createNode(streamName, color);
        if (node != null) {
            Label label = new Label(streamName, node);
            label.setId(streamName);
            return label;
        }
        return null;
    }

    private static Node createNode(String streamName, Color color) {
        Path node = new Path();
        MoveTo moveTo = new MoveTo(0, 0);
        node.getElements().add(moveTo);
        // The control point and the end point are both at (15,0), so the curve is a straight
        // horizontal 15-unit stroke drawn as a colour sample.
        QuadCurveTo quadTo = new QuadCurveTo(15, 0, 15, 0);
        node.getElements().add(quadTo);
        node.setFill(color);
        node.setStroke(color);
        node.setId(streamName);
        node.setUserData(null);
        return node;
    }

}
