/*
 * Holds the inputs for one propagation and drives two DragModel instances with them: a fine grid
 * of 10 days at 3-minute steps and a coarse grid of 200 days at 30-minute steps. computeDrag must
 * run, with the drag flag set, before the getDrag queries, and it feeds both models the same
 * values. Arrival-time lookups try the fine grid, then the coarse grid, then search past the
 * coarse grid, and convert seconds to milliseconds. Radius and speed lookups take milliseconds and
 * use only the fine grid.
 */
package fr.meldator.irap.tool.radial;

import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Radial implements Serializable {

    private static final long serialVersionUID = 1L;
    private static double DEFAULT_SPEED = 500;

    private DragModel innerDragModel = new DragModel(10, 3);
    private DragModel outerDragModel = new DragModel(200, 30);
    private boolean inSitu = true;
    private String obs;
    private CMEType cmeType = CMEType.FIXED_POINT;
    private boolean linkcatMode = false;
    private Calendar sunTime;
    private Calendar startTime;
    private SpaceElement startElement;
    private SpaceElement endElement;
    private Double speedSolarWind = DEFAULT_SPEED;
    private Double speedError = 0D;
    private boolean dragModel;
    /**
     * Defaults read by computeDrag: the inner boundary is truncated to a whole number there, a
     * dragParam of 0 lets the model derive gamma, and the extent is in degrees because compute
     * converts it with toRadians.
     */
    private Double innerBoundary = 3D;
    private Double asymptoticSpeed = DEFAULT_SPEED;
    private Double dragParam = 0D;
    private Double extentCME = 45D;
    private double sunAttitudeTSun[] = new double[2];
    private Double radialDistanceStart;
    private Double longStartT;
    private Double latStartT;
    private double longSource;
    private double latSource;

    /**
     * Both calendars start at the current time with milliseconds cleared.
     */
    public Radial() {
        this.startTime = new GregorianCalendar();
        startTime.set(Calendar.MILLISECOND, 0);
        this.sunTime = new GregorianCalendar();
        sunTime.set(Calendar.MILLISECOND, 0);
    }

    public void computeDrag() {
        if(isDragModel()) {
            // speedSolarWind goes in as the initial speed Vi and asymptoticSpeed as the asymptotic
            // speed; both models get identical inputs, so they differ only in their grids.
            innerDragModel.compute(speedSolarWind, extentCME, innerBoundary, asymptoticSpeed, dragParam);
            outerDragModel.compute(speedSolarWind, extentCME, innerBoundary, asymptoticSpeed, dragParam);
            // Stores the derived value, so dragParam is non-zero afterwards and later calls take
            // the gammaIn branch, reusing this gamma even if innerBoundary or extentCME change;
            // set dragParam back to 0 to derive it again.
            dragParam = innerDragModel.getDragParam();
        }
    }

    /**
     * Each fallback runs only when the previous lookup returns -1; the result is multiplied by
     * 1000, so a -1 still left at the end comes back as -1000.
     */
    public long getDragTime(double radMax) {
        long dmTime = innerDragModel.getDragTime(radMax);

        if (dmTime < 0) {
            dmTime = outerDragModel.getDragTime(radMax);
            if (dmTime < 0) {
                dmTime = outerDragModel.getDragTimeOver(radMax);
            }
        }
        return dmTime * 1000;
    }

    /**
     * timS is in milliseconds and is truncated to whole seconds; only the inner model is used, and
     * beyond its 10 days it evaluates the closed form directly instead of a grid sample.
     */
    public double getDragRadius(double timS) {
        return innerDragModel.getRadius((long) (timS / 1000));
    }

    public double getDragSpeed(double timS) {
        return innerDragModel.getSpeed((long) (timS / 1000));
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    /**
     * Updates the existing Calendar in place instead of replacing it, so a Calendar handed to
     * setStartTime(Calendar) is changed too, and a null one makes this throw NullPointerException.
     */
    public void setStartTime(Date startTime) {
        this.startTime.setTime(startTime);
    }

    public Double getSpeedError() {
        return speedError;
    }

    public void setSpeedError(Double speedError) {
        this.speedError = speedError;
    }

    public Double getRadialDistanceStart() {
        return radialDistanceStart;
    }

    public void setRadialDistanceStart(Double radialDistanceStart) {
        this.radialDistanceStart = radialDistanceStart;
    }

    public Calendar getSunTime() {
        return sunTime;
    }

    public void setSunTime(Calendar sunTime) {
        this.sunTime = sunTime;
    }

    public void setSunTime(Date sunTime) {
        this.sunTime.setTime(sunTime);
    }

    public double getLongSource() {
        return longSource;
    }

    public void setLongSource(double longSource) {
        this.longSource = longSource;
    }

    /**
     * Boxed accessors over a primitive field: the getter never returns null, and passing null to
     * the setter throws NullPointerException on unboxing.
     */
    public Double getLatSource() {
        return latSource;
    }

    public void setLatSource(Double latSource) {
        this.latSource = latSource;
    }


    public SpaceElement getStartElement() {
        return startElement;
    }

    public void setStartElement(SpaceElement startElement) {
        this.startElement = startElement;
    }

    public SpaceElement getEndElement() {
        return endElement;
    }

    public void setEndElement(SpaceElement endElement) {
        this.endElement = endElement;
    }

    public Double getSpeedSolarWind() {
        return speedSolarWind;
    }

    public void setSpeedSolarWind(Double speedSolarWind) {
        this.speedSolarWind = speedSolarWind;
    }

    public boolean startIsSun() {
        return  (startElement != null) ? (startElement instanceof Sun) : false;
    }

    public Double getExtentCME() {
        return extentCME;
    }

    public void setExtentCME(Double extentCME) {
        this.extentCME = extentCME;
    }

    /**
     * Returns the internal array, so writes through it change this object.
     */
    public double[] getSunAttitudeTSun() {
        return sunAttitudeTSun;
    }

    public void setSunAttitudeTSun(double[] sunAttitudeTSun) {
        this.sunAttitudeTSun = sunAttitudeTSun;
    }

    public Double getLongStartT() {
        return longStartT;
    }

    public void setLongStartT(Double longStartT) {
        this.longStartT = longStartT;
    }

    public Double getDragParam() {
        return dragParam;
    }

    public void setDragParam(Double dragParam) {
        this.dragParam = dragParam;
    }

    /**
     * Reads the inner model's gamma scaled by 1e7, which is 0 until computeDrag has run and can
     * differ from dragParam if that was set since.
     */
    public Double getComputedDragParam() {
        return innerDragModel.getDragParam();
    }

    public Double getAsymptoticSpeed() {
        return asymptoticSpeed;
    }

    public void setAsymptoticSpeed(Double asymptoticSpeed) {
        this.asymptoticSpeed = asymptoticSpeed;
    }

    public Double getInnerBoundary() {
        return innerBoundary;
    }

    public void setInnerBoundary(Double innerBoundary) {
        this.innerBoundary = innerBoundary;
    }

    public boolean isDragModel() {
        return dragModel;
    }

    public void setDragModel(boolean dragModel) {
        this.dragModel = dragModel;
    }

    public DragModel getInnerDragModel() {
        return innerDragModel;
    }

    public void setInnerDragModel(DragModel innerDragModel) {
        this.innerDragModel = innerDragModel;
    }

    public DragModel getOuterDragModel() {
        return outerDragModel;
    }

    public void setOuterDragModel(DragModel outerDragModel) {
        this.outerDragModel = outerDragModel;
    }

    public boolean isInSitu() {
        return inSitu;
    }

    public void setInSitu(boolean inSitu) {
        this.inSitu = inSitu;
    }

    public CMEType getCmeType() {
        return cmeType;
    }

    public void setCmeType(CMEType cmeType) {
        this.cmeType = cmeType;
    }

    public Double getLatStartT() {
        return latStartT;
    }

    public void setLatStartT(Double latStartT) {
        this.latStartT = latStartT;
    }

    public static double getDEFAULT_SPEED() {
        return DEFAULT_SPEED;
    }

    public boolean isLinkcatMode() {
        return linkcatMode;
    }

    public void setLinkcatMode(boolean linkcatMode) {
        this.linkcatMode = linkcatMode;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }
}
