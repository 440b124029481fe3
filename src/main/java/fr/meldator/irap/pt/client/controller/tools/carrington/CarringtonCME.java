/*
 * Draws one CME as a JavaFX Path inside a Group, driven by a CarringtonCMEModel. Once setModel is
 * called, each time the model's hasChanged flag becomes true the path is rebuilt from the model's
 * positions and shown if the model is valid, or emptied and hidden if not. The drawing type picks
 * the colour, while show and hide only toggle visibility and leave the path's elements alone.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.pt.client.controller.common.Position2D;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.StrokeLineCap;

public class CarringtonCME {

    private CarringtonCMEModel CMEModel;
    private Path cme;
    private Group nodes = new Group();
    private DrawHelper.DrawingCmeType type;


    public CarringtonCME() {
        this.cme = createCme();
        nodes.getChildren().add(cme);
    }

    /**
     * The Path is child 0 of nodes, added in the constructor, so fill and stroke both follow this
     * colour.
     */
    public void setColor(Color color) {
        (((Path) nodes.getChildren().get(0))).setFill(color);
        (((Path) nodes.getChildren().get(0))).setStroke(color);
    }

    public void setModel(CarringtonCMEModel model) {
        this.CMEModel = model;
        // Only the change to true is acted on; the model sets the flag false then true so each
        // update fires a change even when the flag was already true.
        CMEModel.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    if (CMEModel.isValid()) {
                        drawCme();
                    } else {
                        clearCme();
                    }
                }
            }
        });
    }

    public void setDrawingType(DrawHelper.DrawingCmeType type) {
        this.type = type;
        // type must not be null because equals is called on it; every type other than CME gets the
        // light blue.
        if (type.equals(DrawHelper.DrawingCmeType.CME)) {
            setColor(Color.ORANGE);
        } else {
            setColor(Color.web("48ACFA"));
        }
    }

    public DrawHelper.DrawingCmeType getDrawingType() {
        return this.type;
    }

    public CarringtonCMEModel getModel() {
        return this.CMEModel;
    }

    protected void drawCme() {
        updateCme(cme, CMEModel.getPositions());
        cme.setVisible(true);
    }

    protected void clearCme() {
        cme.getElements().clear();
        cme.setVisible(false);
    }

    public void show() {
        cme.setVisible(true);
    }

    public void hide() {
        cme.setVisible(false);
    }

    public boolean isVisible() {
        return cme.isVisible();
    }

    public Group getNodes() {
        return nodes;
    }

    public static Path createCme() {
        Path cme = new Path();
        cme.setFill(Color.ORANGE);
        cme.setStroke(Color.ORANGE);
        cme.setStrokeWidth(2);
        cme.setStrokeLineCap(StrokeLineCap.ROUND);
        cme.setId("CME");
        // Starts hidden until the model first reports a valid update.
        cme.setVisible(false);
        return cme;
    }

    public static void updateCme(Path cme, List<Position2D> footpoints) {
        cme.getElements().clear();
        // Each footpoint becomes its own MoveTo plus a LineTo to the same point, a zero-length
        // subpath, so points are never joined to one another.
        for (Position2D footpoint : footpoints) {
            MoveTo moveTo = new MoveTo(footpoint.getX(), footpoint.getY());
            LineTo lineTo = new LineTo(footpoint.getX(), footpoint.getY());
            cme.getElements().add(moveTo);
            cme.getElements().add(lineTo);
        }
    }
}
