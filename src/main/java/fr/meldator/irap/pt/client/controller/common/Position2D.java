package fr.meldator.irap.pt.client.controller.common;

/**
 * A point of a 2D drawing: x and y in the units of the drawing.
 */
public class Position2D {

    private final double x;
    private final double y;

    public Position2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
