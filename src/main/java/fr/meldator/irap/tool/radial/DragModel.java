/*
 * Propagates a CME outward with a closed-form drag model. compute must run first: it fixes the
 * initial speed vi, asymptotic speed vw, inner boundary riKm, drag coefficient gamma and ti = riKm
 * / vi. Radius and speed are then read at times measured from ti, either exactly or snapped to a
 * grid of steps samples spaced res seconds apart and spanning dt seconds, with uniform motion at
 * vi before the grid.
 */
package fr.meldator.irap.tool.radial;

import fr.meldator.irap.utils.CoordConverter;

public class DragModel  {

    private static double rSunM = 696000000;
    private static int cd = 1;
    private static double mi = 1.67e-27;
    private static double mCME = 1e12;

    private int res;
    private int dt;
    private int steps;
    private long ti;
    private long vi;
    private long vw;

    private double riKm;
    private double gamma;

    public DragModel() { }

    /**
     * For 10 days at 3 minutes this gives dt = 864000 s, res = 180 s and steps = 4800.
     */
    public DragModel(int nbDays, int resMin) {
        dt = 86400 * nbDays;
        res = 60 * resMin;
        steps = dt / res;
    }

    // A gammaIn of 0 derives the drag parameter from the inner boundary and the CME extent
    public void compute(double Vi, double deltaCME, double rbSun, double VwkmpS, double gammaIn) {
        // Inputs are truncated to whole numbers, so a boundary of 3.7 is used as 3.
        long rISun = (long) rbSun;
        double deltaRad = Math.toRadians(deltaCME);
        riKm = CoordConverter.rsunToKm(rISun);
        vw = (long) VwkmpS;
        vi = (long) Vi;
        ti = (long) (riKm / vi);
        // For rISun = 3 the bracket is 2.8/9 + 35/81 + 680/729 ≈ 1.676, so gammaTmp ≈ 1.676e11.
        double gammaTmp = 1e11 * (2.8 * Math.pow(rISun, -2) + 35 * Math.pow(rISun, -4) + 680 * Math.pow(rISun, -6));
        double S = Math.pow((rSunM * rISun * deltaRad / 2), 2);
        // A non-zero gammaIn is scaled by 1e-7, the inverse of getDragParam, so feeding that value
        // back in reproduces the same gamma.
        if (gammaIn == 0) {
            gamma = (gammaTmp * cd * mi * S * 1000) / mCME;
        } else {
            gamma = gammaIn * 1e-7;
        }
    }


    private double computeSpeed(long t) {
        // Both branches return vi at t = 0 and approach vw as t grows, falling when vi exceeds vw
        // and rising otherwise.
        if (vi >= vw) {
            return (vi - vw) / (1 + gamma * (vi - vw) * t) + vw;
        } else {
            return (vi - vw) / ( 1 - gamma * (vi - vw) * t) + vw;
        }
    }

    /**
     * Integral of computeSpeed plus riKm, so t = 0 gives riKm; gamma must be non-zero because
     * 1/gamma scales the logarithm.
     */
    private double computeRadius(long t) {
        if (vi >= vw) {
            return 1 / gamma * Math.log(1 + gamma * (vi - vw) * t) + vw * t + riKm;
        } else {
            return -(1 / gamma) * Math.log(1 - gamma * (vi - vw) * t) + vw * t + riKm;
        }
    }

    /**
     * dstKm is a double, so this uses the distance overload getStep(double); at step 0 the
     * distance is covered at the uniform speed vi, and -1 means the grid never reaches dstKm.
     */
    public long getDragTime(double dstKm) {
        long dmTime = 0;
        int ind = getStep(dstKm);
        if (ind == 0) {
            dmTime = (long) (dstKm / vi);
        } else if (ind > 0) {
            dmTime = getTime(ind);
        } else {
            dmTime = -1;
        }
        return dmTime;
    }

    /**
     * Uses the time overload getStep(long): index 0 covers all times before ti plus the first res
     * seconds after it, and positive indexes snap down to their grid sample.
     */
    public double getRadius(long timS) {
        double current = 0.0;
        int ind = getStep(timS);
        if (ind == 0) {
            current = timS * vi;
        } else if (ind > 0) {
            current = getRadius(ind);
        } else {
            current = computeRadius(timS - ti);
        }
        return current;
    }

    public double getSpeed(long timS) {
        double current = 0;
        int ind = getStep(timS);
        if (ind == 0) {
            current = vi;
        } else if (ind > 0) {
            // ind is an int, so this resolves to the step overload, not back to getSpeed(long).
            current = getSpeed(ind);
        } else {
            current = computeSpeed(timS - ti);
        }
        return current;
    }

    public long getTime(int step) {
        return ti + getTimeDecc(step);
    }

    // 0 before the drag phase starts, -1 beyond the model duration
    public int getStep(long time) {
        // Truncates toward zero: with ti = 3000 and res = 180, time 3500 gives 1 and time 2900
        // gives 0.
        int ind = (int) ((time - ti) / res);
        if (ind < 0) {
            ind = 0;
        } else if (ind >= steps) {
            ind = -1;
        }
        return ind;
    }

    public double getSpeed(int step) {
        return computeSpeed(getTimeDecc(step));
    }

    public double getRadius(int step) {
        return computeRadius(getTimeDecc(step));
    }

    public double getDragParam() {
        return gamma * 1e7;
    }

    private long getTimeDecc(int step) {
        return res *step;
    }

    public long getDuration() {
        return dt;
    }

    public long getResolution() {
        return  res;
    }


    public long getDragTimeOver(double radMax) {
        long dmTime = -1;
        int it = getStepOver(radMax);
        if(it > 0 ) {
            dmTime = getTime(it);
        }
        return dmTime;
    }

    /**
     * Returns the sample nearest radMax: radii 100 then 200 with radMax = 140, which is below
     * their midpoint 150, give the earlier step.
     */
    public int getStep(double radMax) {
        double current = 0;
        int step = -1;
        double prev = 0;
        for(int it=0; it < steps; it++) {
            prev = current;
            current = computeRadius(getTimeDecc(it));
            if(current >= radMax) {
                step = it;
                if(it > 0) {
                    if(radMax < (current + prev) / 2) {
                        step = it - 1;
                    }
                }
                break;
            }
        }
        return step;
    }

    // Searches past the model range, stopping after step 30000 at the latest
    public int getStepOver(double radMax) {
        // Starts just past the grid; step is incremented after the test, so the result is one past
        // the sample that reached radMax.
        int step = steps;
        double current = 0;
        boolean end = false;
        while(!end) {
            current = computeRadius(getTimeDecc(step));
            if(current >= radMax) {
                end = true;
            }  else if (step > 30000) {
                end = true;
            }
            step++;
        }
        return  step;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public int getDt() {
        return dt;
    }

    public void setDt(int dt) {
        this.dt = dt;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public long getTi() {
        return ti;
    }

    public void setTi(long ti) {
        this.ti = ti;
    }

    public long getVi() {
        return vi;
    }

    public void setVi(long vi) {
        this.vi = vi;
    }

    public long getVw() {
        return vw;
    }

    public void setVw(long vw) {
        this.vw = vw;
    }

    public double getRiKm() {
        return riKm;
    }

    public void setRiKm(double riKm) {
        this.riKm = riKm;
    }

    public double getGamma() {
        return gamma;
    }

    public void setGamma(double gamma) {
        this.gamma = gamma;
    }
}
