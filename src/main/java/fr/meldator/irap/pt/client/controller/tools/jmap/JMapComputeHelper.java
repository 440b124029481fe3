/*
 * Static geometry for elongation curves seen from an observer at distance dstart from the origin:
 * single angles, curves sampled over time, the inverse distance, and RMS scoring of a trial grid
 * against clicked points.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.tool.radial.DragModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JMapComputeHelper {

    public final static int NB_DAYS = 10;
    public final static int DELTA_SECONDS = 600;

    /**
     * Puts the observer on the x axis at dstart and the point at distance dfor, at angle beta seen
     * from the origin, then returns the angle at the observer; for dstart 1, dfor 1, beta 90 this
     * is atan2(1, 1) = 45 degrees.
     */
    public static double computeElongation(double dstart, double dfor, double beta)
    {
        double x, y;
        beta = Math.toRadians(beta);
        x = dstart - dfor * Math.cos(beta);
        y = dfor * Math.sin(beta);
        return Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Computes CME particules elongations proxy data points
     *
     * @param speed speed of the SW
     * @param beta cme angle in degree
     * @return Data points (time, elongation) computed until elongation reaches 90deg
     */
    public static List<FitPoint> computeFitPoints(double dstart, double speed,
                                                  double beta, double dualpha, Date tempsSol) {
        return JMapComputeHelper.computeFitPoints(dstart, speed, beta, dualpha, tempsSol,
                DELTA_SECONDS, NB_DAYS * 86400L);
    }

    public static List<FitPoint> computeFitPoints(double dstart, double speed,
                                                  double beta, double dualpha,
                                                  Date tempsSol, long deltas, long tmax) {
        double eloncur = 0.0d;
        long tcur = 0L;
        List<FitPoint> fitPoints = new ArrayList<>();

        // Angles past 180 degrees give an empty list instead of a curve.
        if(beta > 180.0){
            return fitPoints;
        }
        // The test runs before each step, so the point that first reaches 90 degrees is kept;
        // distance grows as speed times time, the angle drifts by dualpha per second, and with the
        // defaults at most 864000 / 600 = 1440 points result.
        while (eloncur < 90.0 && tcur < tmax) {
            eloncur = computeElongation(dstart, speed * tcur, beta + dualpha * tcur);
            Long t = tempsSol.getTime() + (tcur * 1000);
            FitPoint fitPoint = new FitPoint(t, eloncur);
            fitPoints.add(fitPoint);
            tcur += deltas;
        }
        return fitPoints;
    }

    public static List<FitPoint> computeFitPoints(double dstart, DragModel dragModel,
                                                  double alphaCur, double dualpha,
                                                  Date tempsSol) {
        long tcur = 0;
        double eloncur = 0;
        List<FitPoint> points = new ArrayList<>();
        if (alphaCur > 180)
            return points;
        // Same sampling, with distance, step and end time taken from the drag model.
        while (eloncur < 90 && tcur < dragModel.getDuration()) {
            eloncur  = computeElongation(dstart, dragModel.getRadius(tcur),
            		alphaCur + dualpha * tcur);
            Long t = tempsSol.getTime() + tcur * 1000;
            FitPoint point = new FitPoint(t, eloncur);
            points.add(point);
            tcur += dragModel.getResolution();
        }
        return points;
    }

    /**
     * 
     * @param elongation in deg possibly computed with computeElongation function
     * @param beta in deg
     */
    public static double computeRadialDistance(double dstart, double elongation, double beta) {
        double b = Math.toRadians(beta);
        double e = Math.toRadians(elongation);
        // Law of sines in the origin, observer, point triangle, inverting computeElongation:
        // dstart 1, elongation 45, beta 90 gives sin 45 / sin 45 = 1; as elongation plus beta
        // nears 180 the result grows without bound, then turns negative.
        return dstart * Math.sin(e) / Math.sin(Math.PI - e - b);
    }

    /**
     *
     * @return the earliest time among the points
     */
    public static Long minTime(List<FitPoint> clickPoints) {
        // An empty list fails here on get(0).
        Long minTime = clickPoints.get(0).getTime();
        for (FitPoint fitPoint : clickPoints) {
            if (fitPoint.getTime() < minTime) {
                minTime = fitPoint.getTime();
            }
        }
        return minTime;
    }

    public static double minElongation(List<FitPoint> clickPoints) {
        // Starting at 90 means an empty list, or one with no elongation under 90, yields 90.
        double minElong = 90.0d;
        for (FitPoint fitPoint : clickPoints) {
            if (fitPoint.getElongation() < minElong) {
                minElong = fitPoint.getElongation();
            }
        }
        return minElong;
    }

    public static double maxElongation(List<FitPoint> fitPoints) {
        double maxEl = 0.0d;
        for (FitPoint fitPoint : fitPoints) {
            if (fitPoint.getElongation() > maxEl) {
                maxEl = fitPoint.getElongation();
            }
        }
        return maxEl;
    }

    public static int[] minIndex(double[][] fitError, int FIT_ERROR_YSIZE, int FIT_ERROR_XSIZE) {
        // Only errors below this start value can be picked; ties keep the first cell in row order,
        // and if no cell qualifies the result is {0, 0}.
        double min = 9.999999E6d;
        int[] index = {0, 0};
        for (int yIdx = 0; yIdx < FIT_ERROR_YSIZE; ++yIdx)
            for (int xIdx = 0; xIdx < FIT_ERROR_XSIZE; ++xIdx)
                if (fitError[yIdx][xIdx] < min) {
                    min = fitError[yIdx][xIdx];
                    index[0] = yIdx;
                    index[1] = xIdx;
                }
        return index;
    }

    public static double computeError(List<FitPoint> clickPoints, Double[] elongCur) {
        int k;
        double err;

        err = 0.0d;
        for (k = 0; k < clickPoints.size(); ++k) {
            err += Math.pow(clickPoints.get(k).getElongation() - elongCur[k], 2.0d);
        }
        // Root mean square of the elongation differences; elongCur needs at least as many entries
        // as clickPoints, and an empty list gives 0/0, which is NaN.
        return Math.sqrt(err / clickPoints.size());
    }
}
