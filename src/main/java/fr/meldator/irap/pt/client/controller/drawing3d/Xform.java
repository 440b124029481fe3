package fr.meldator.irap.pt.client.controller.drawing3d;

import javafx.scene.Group;
import javafx.scene.transform.Rotate;

/**
 * Group turned by a rotation about X, then one about Z, both about its origin.
 */
public class Xform extends Group {

    private final Rotate rx = new Rotate(0, Rotate.X_AXIS);
    private final Rotate rz = new Rotate(0, Rotate.Z_AXIS);

    public Xform() {
        super();
        getTransforms().addAll(rz, rx);
    }

    public void setRotateX(double angle) {
        rx.setAngle(angle);
    }

    public void setRotateZ(double angle) {
        rz.setAngle(angle);
    }
}
