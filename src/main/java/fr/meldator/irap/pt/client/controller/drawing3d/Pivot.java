/*
 * A scene-graph group positioned and oriented by a single 4x4 Affine, which starts as the identity
 * matrix. The translation column holds the position, and the upper 3x3 block holds the rotation,
 * set either from Euler angles or by lookAt. Each setter touches only its own part of the matrix,
 * so position and rotation can be changed independently.
 */
package fr.meldator.irap.pt.client.controller.drawing3d;

import com.sun.javafx.geom.Vec3d;

import javafx.scene.Group;
import javafx.scene.transform.Affine;
import javafx.scene.transform.MatrixType;
import javafx.scene.transform.Transform;

public class Pivot extends Group {

    /**
     * Row-major 4x4 identity used to seed the Affine; the trailing 0 passed with it in the
     * constructor is the start offset into this array.
     */
    private final double idt[] = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    protected Affine matrix;

    public Pivot() {
        matrix = new Affine(idt, MatrixType.MT_3D_4x4, 0);

        // setAll replaces any existing transforms, so this Affine is the group's only transform.
        getTransforms().setAll(new Transform[]{matrix});
    }

    public Pivot(double x, double y, double z) {
    	this();
    	matrix.setTx(x);
    	matrix.setTy(y);
    	matrix.setTz(z);
    }

    public void setPosition(double x,double y,double z) {
        matrix.setTx(x);
        matrix.setTy(y);
        matrix.setTz(z);
    }

    public void setPosition(Vec3d coord) {
        matrix.setTx(coord.x);
        matrix.setTy(coord.y);
        matrix.setTz(coord.z);
    }

    public Vec3d getPosition() {
        return new Vec3d(matrix.getTx(),matrix.getTy(),matrix.getTz());
    }

    /**
     * Scales only the translation, moving the pivot along the line from the origin: a position of
     * (2, 0, 4) with s = 0.5 becomes (1, 0, 2), while the rotation block stays unchanged.
     */
    public void setScale(double s){
        Vec3d p = getPosition();
        p.mul(s);
        setPosition(p);
    }

    /**
     * Overwrites the 3x3 rotation from cosines (A, B, C) and sines (D, E, F) of the three angles,
     * leaving the translation unchanged; all angles zero gives A = B = C = 1 and D = E = F = 0,
     * which is the identity.
     */
    public void setEularRotation(double rx, double ry, double rz) {

        double A = Math.cos(rx);
        double B = Math.cos(ry);
        double C = Math.cos(rz);
        double D = Math.sin(rx);
        double E = Math.sin(ry);
        double F = Math.sin(rz);

        matrix.setMxx( B*C);           matrix.setMxy(D*E*C+A*F);    matrix.setMxz(-A*E*C+D*F);
        matrix.setMyx(-B*F);          matrix.setMyy(-D*E*F+A*C);   matrix.setMyz(A*E*F+D*C);
        matrix.setMzx(E);             matrix.setMzy(-D*B);         matrix.setMzz(A*B);
    }

    /**
     * Rebuilds the rotation so the pivot faces target from its current translation; the
     * translation itself is not changed.
     */
    public void lookAt(Vec3d target, Vec3d randomvec) {
        Vec3d    fwd      = new Vec3d(),
                 rgt      = new Vec3d(),
                 up       = new Vec3d(),
                 tmp      = new Vec3d(),
                 position = new Vec3d();

        position.set(matrix.getTx(),matrix.getTy(),matrix.getTz());
        // let fwd be the (inverse) direction the camera is facing
        // which is position - target
        fwd.set(position);// set fwd to position vector
        fwd.sub(target); // substract the target from fwd
        fwd.normalize(); // normalize fwd

        // Normalizes the caller's vector in place, so the object passed in is modified.
        randomvec.normalize();

        tmp.set(fwd);
        // rgt is perpendicular to both fwd and the helper vector; if the helper is parallel to fwd
        // the cross product is zero, so it must point away from the viewing direction.
        rgt.cross(   tmp, randomvec );
        rgt.normalize();

        tmp.set(rgt);
        // Crossing fwd with rgt gives an up vector perpendicular to both, completing an orthogonal
        // basis.
        up.cross(fwd, tmp);
        up.normalize();

        // Columns become -rgt, up and -fwd, so the local z axis points from the pivot toward the
        // target.
        matrix.setMxx(-rgt.x);matrix.setMxy(up.x);matrix.setMxz(-fwd.x);
        matrix.setMyx(-rgt.y);matrix.setMyy(up.y);matrix.setMyz(-fwd.y);
        matrix.setMzx(-rgt.z);matrix.setMzy(up.z);matrix.setMzz(-fwd.z);
    }

}
