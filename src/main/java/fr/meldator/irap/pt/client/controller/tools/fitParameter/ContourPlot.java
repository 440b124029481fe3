package fr.meldator.irap.pt.client.controller.tools.fitParameter;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.PixelWriter;
import javafx.scene.paint.Color;

/**
 * Colour map of a fit error matrix, drawn over the error chart. Row 0 is drawn at the top and
 * column 0 at the left; values go from hue 250 (smallest error) to hue 0 (largest), the same
 * scale as the colour bar beside it. The region whose error is at most twice the smallest one
 * is outlined in black: its half extents, one cell being 1 km/s in speed and 1 degree in beta,
 * are the speed and beta errors.
 */
public class ContourPlot extends Canvas {

    private static final double CONTOUR_RATIO = 2.0;

    private boolean logInterpolation;
    private double[][] z;
    private double speedError;
    private double betaError;

    public ContourPlot(int width, int height) {
        super(width, height);
    }

    public void setLogInterpolation(boolean logInterpolation) {
        this.logInterpolation = logInterpolation;
    }

    /**
     * @param z matrix indexed [row][column], rows from top to bottom
     */
    public void setZ(double[][] z) {
        this.z = z;
        computeErrors();
    }

    public void paint() {
        GraphicsContext gc = getGraphicsContext2D();
        gc.clearRect(0, 0, getWidth(), getHeight());
        if (z == null || z.length == 0 || z[0].length == 0) {
            return;
        }
        int rows = z.length;
        int columns = z[0].length;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double[] row : z) {
            for (double value : row) {
                if (!Double.isNaN(value)) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        int width = (int) getWidth();
        int height = (int) getHeight();
        double threshold = min * CONTOUR_RATIO;
        PixelWriter writer = gc.getPixelWriter();
        for (int y = 0; y < height; y++) {
            int row = y * rows / height;
            for (int x = 0; x < width; x++) {
                int column = x * columns / width;
                double value = z[row][column];
                if (Double.isNaN(value)) {
                    continue;
                }
                boolean inside = value <= threshold;
                // A pixel on the edge of the region has a neighbour cell outside it.
                boolean edge = inside && (isOutside(row - 1, column, threshold) || isOutside(row + 1, column, threshold)
                        || isOutside(row, column - 1, threshold) || isOutside(row, column + 1, threshold));
                writer.setColor(x, y, edge ? Color.BLACK : Color.hsb(250 * (1 - scale(value, min, max)), 1, 1));
            }
        }
    }

    public double getSpeedError() {
        return speedError;
    }

    public double getBetaError() {
        return betaError;
    }

    /**
     * Position of a value between min and max, from 0 to 1, linear or logarithmic.
     */
    private double scale(double value, double min, double max) {
        if (max <= min) {
            return 0;
        }
        if (logInterpolation) {
            return Math.log1p(value - min) / Math.log1p(max - min);
        }
        return (value - min) / (max - min);
    }

    private boolean isOutside(int row, int column, double threshold) {
        return row >= 0 && row < z.length && column >= 0 && column < z[row].length && !(z[row][column] <= threshold);
    }

    /**
     * Half extents, in cells, of the box holding every cell whose error stays within
     * CONTOUR_RATIO times the smallest one.
     */
    private void computeErrors() {
        speedError = 0;
        betaError = 0;
        if (z == null || z.length == 0) {
            return;
        }
        int minRow = 0;
        int minColumn = 0;
        for (int row = 0; row < z.length; row++) {
            for (int column = 0; column < z[row].length; column++) {
                if (z[row][column] < z[minRow][minColumn] || Double.isNaN(z[minRow][minColumn])) {
                    minRow = row;
                    minColumn = column;
                }
            }
        }
        double threshold = z[minRow][minColumn] * CONTOUR_RATIO;
        int firstRow = z.length, lastRow = -1, firstColumn = Integer.MAX_VALUE, lastColumn = -1;
        for (int row = 0; row < z.length; row++) {
            for (int column = 0; column < z[row].length; column++) {
                if (z[row][column] <= threshold) {
                    firstRow = Math.min(firstRow, row);
                    lastRow = Math.max(lastRow, row);
                    firstColumn = Math.min(firstColumn, column);
                    lastColumn = Math.max(lastColumn, column);
                }
            }
        }
        if (lastRow >= 0) {
            speedError = (lastColumn - firstColumn) / 2.0;
            betaError = (lastRow - firstRow) / 2.0;
        }
    }
}
