/*
 * Holds the Carrington longitude and latitude of one space element, found by one of three tools:
 * radial, corotation or SEP. The tool models are static and shared by every instance, so the
 * matching setter must be called before compute. Compute runs at most once with success: computed
 * becomes true only after the chosen branch finishes without throwing, so a failed element is
 * tried again on the next call. When the tool's path ends at the Sun, both coordinates are set to
 * zero.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.corotation.CorotationEnd;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.tool.sep.SepEnd;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarringtonElement {
    protected static final Logger log = LoggerFactory.getLogger(CarringtonElement.class);
    private static Radial radial;
    private static Corotation corotation;
    private static Sep sep;
    private SpaceElement element;
    private ElementType type;
    /**
     * Set only after a compute that did not throw; setComputed(false) makes the next compute call
     * work again.
     */
    private boolean computed = false;

    private double longitude;
    private double latitude;
    private FieldLine fieldLine;

    public CarringtonElement(SpaceElement element, ElementType type) {
        this.element = element;
        this.type = type;
    }

    public static void setRadialModel(Radial model) {
        radial = model;
    }

    public static void setCorotationModel(Corotation model) {
        corotation = model;
    }

    public static void setSepModel(Sep model) {
        sep = model;
    }

    public void compute() {
        if (!computed) {
            try {
                switch (type) {
                    case RADIAL:
                        computeRadial();
                        break;
                    case COROTATION:
                        computeCorotation();
                        break;
                    case SEP:
                        computeSep();
                        break;
                }
                computed = true;
            }catch (Exception e) {
                // Any exception, such as an unset radial model, is only logged, so the coordinates
                // keep their previous values and computed stays false.
                log.warn("Error on compute Carrington coordinates for " + element.getName() + ". " + e.getMessage());
            }
        }
    }
    private void computeRadial() {
        // Uses the radial tool's start time. A null result leaves the old coordinates in place,
        // yet compute still marks the element as computed.
        double[] lonlat = CarringtonHelper.computeCarringtonCoordinates(element, radial.getStartTime().getTime(), radial.getSunAttitudeTSun());
        if (lonlat != null) {
            longitude = lonlat[0];
            latitude = lonlat[1];
        }
    }

    private void computeCorotation() {
        CorotationEnd end = ServiceFactory.getToolService().computeCorotation(corotation, element);
        // A path that ends at the Sun has no end source to convert, so both coordinates are set to
        // zero.
        if (end.isSun()) {
            this.longitude = 0;
            this.latitude = 0;
        }else {
            double[] lonlat = CarringtonHelper.computeCarringtonCoordinates(end.getEndSource(), end.getEndTime().getTime(), false);
            if (lonlat != null) {
                // Longitude shift from the Sun's rotation during the solar wind travel to the end source
                double angularSpeed = Math.toDegrees(ToolHelper.getRotationFrequency(corotation.getRotationPeriod()));
                // The travel time to the end source is its XY radial distance over the solar wind
                // speed, and this is multiplied by the Sun's angular speed in degrees. For
                // example, a travel time of 100000 units at 0.0001 degrees per unit gives a shift
                // of 10 degrees, which is added to the source longitude before it is normalized.
                double x = ToolHelper.computeRadialDistanceXY(end.getEndSource()) * angularSpeed / corotation.getSpeedSolarWind();
                longitude = CoordConverter.normalizeLongitude(lonlat[0] + x);
                latitude = lonlat[1];
            }
        }
    }

    private void computeSep() {
        SepEnd end = ServiceFactory.getToolService().computeSep(sep, element);
        if (end.isSun()) {
            this.longitude = 0;
            this.latitude = 0;
        }else {
            // Same steps as the corotation branch, but with the SEP model's rotation period and
            // solar wind speed.
            double[] lonlat = CarringtonHelper.computeCarringtonCoordinates(end.getEndSource(), end.getEndTime().getTime(), false);
            if (lonlat != null) {
                // Longitude shift from the Sun's rotation during the solar wind travel to the end source
                double angularSpeed = Math.toDegrees(ToolHelper.getRotationFrequency(sep.getRotationPeriod()));
                double x = ToolHelper.computeRadialDistanceXY(end.getEndSource()) * angularSpeed / sep.getSpeedSolarWind();
                longitude = CoordConverter.normalizeLongitude(lonlat[0] + x);
                latitude = lonlat[1];
            }
        }
    }


    public SpaceElement getElement() {
        return element;
    }

    public void setElement(SpaceElement element) {
        this.element = element;
    }

    public boolean isComputed() {
        return computed;
    }

    public void setComputed(boolean computed) {
        this.computed = computed;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getName() {
        return element.getName();
    }

    public ElementType getType() {
        return type;
    }

    public FieldLine getFieldLine() {
        return fieldLine;
    }

    public void setFieldLine(FieldLine fieldLine) {
        this.fieldLine = fieldLine;
    }

    /**
     * Chosen at construction. It selects the branch compute runs, and it has no setter.
     */
    public enum ElementType {RADIAL, COROTATION, SEP}
}
