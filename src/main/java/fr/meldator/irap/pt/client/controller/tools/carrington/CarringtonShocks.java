/*
 * Draws the selected shock of a CarringtonShockModel as a JavaFX path of dots inside a Group.
 * setModel subscribes to the model's hasChanged flag. On each true step the path is rebuilt from
 * getPositions when the model is valid, and emptied and hidden otherwise. A separate visibility
 * property records what the user asked for, and the path is shown only while that request is on
 * and the model is valid.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.pt.client.controller.common.Position2D;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.StrokeLineCap;

public class CarringtonShocks {

    private CarringtonShockModel shockModel;

    private BooleanProperty visibilityChanged;

    private Path shock;

    private Group nodes;

    public CarringtonShocks() {

        visibilityChanged = new SimpleBooleanProperty();
        nodes = new Group();

        shock = createShock();
        nodes.getChildren().add(shock);

        // Applies the visibility request only while the model is valid. The listener reads
        // shockModel, so setModel must be called before any visibility change.
        visibilityChanged.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (shockModel.isValid()) {
                    shock.setVisible(visibilityChanged.get());
                }
                else {
                    shock.setVisible(false);
                }
            }
        });
        // Equal to the property's initial false, so the listener does not fire here while
        // shockModel is still null.
        visibilityChanged.set(false);
    }

    /**
     * Child 0 is the path added in the constructor.
     */
    public void setColor(Color color) {
        ((Path) nodes.getChildren().get(0)).setFill(color);
        ((Path) nodes.getChildren().get(0)).setStroke(color);
    }

    public void setModel(CarringtonShockModel shockModel) {
        this.shockModel = shockModel;

        this.shockModel.getHasChanged().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The model sets the flag to false then true; only the true step redraws.
                if (newValue) {
                    if (CarringtonShocks.this.shockModel.isValid()) {
                        drawShock();
                    }
                    else {
                        clearShock();
                    }
                }
            }
        });
    }

    public CarringtonShockModel getModel() {
        return shockModel;
    }

    protected void drawShock() {
        updateShock(shock, shockModel.getPositions());

        // Shown only when requested and the outline has points; getPositions builds a new list on
        // each call.
        if (visibilityChanged.get() && shockModel.getPositions().size() > 0) {
            shock.setVisible(true);
        }
    }

    protected void clearShock() {
        shock.getElements().clear();
        shock.setVisible(false);
    }

    public void setVisibility(boolean isVisible) {
        visibilityChanged.set(isVisible);
    }

    /**
     * Reports the path's actual visibility, which can be false even after a request to show it.
     */
    public boolean isVisible() {
        return shock.isVisible();
    }

    public void showHide() {
        visibilityChanged.set(!visibilityChanged.get());
    }

    public Group getNodes() {
        return nodes;
    }

    public static Path createShock() {
        Path shock = new Path();
        Color color = Color.LIGHTGREEN;
        shock.setFill(color);
        shock.setStroke(color);
        shock.setStrokeWidth(2.0);
        shock.setStrokeLineCap(StrokeLineCap.ROUND);
        shock.setId("SHOCK");
        shock.setVisible(false);
        return shock;
    }

    /**
     * Each position becomes a MoveTo and a LineTo at the same point, a zero-length segment that
     * the round cap set in createShock draws as a dot.
     */
    public static void updateShock(Path shock, List<Position2D> positions) {
        shock.getElements().clear();
        for (Position2D p : positions) {
            MoveTo moveTo = new MoveTo(p.getX(), p.getY());
            LineTo lineTo = new LineTo(p.getX(), p.getY());
            shock.getElements().add(moveTo);
            shock.getElements().add(lineTo);
        }
    }

}
