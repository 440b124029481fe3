/*
 * Holds the SEP start parameters as JavaFX properties for the start/end controller, copies them
 * into and out of a Sep, and computes the start geometry. compute looks up the start body's
 * position at a given time and stores its longitude, latitude and radial distances in the Sep. It
 * then calls computeSource, which derives the Sun time, the source longitude and latitude, and
 * finally the spiral length to the start. The position found is kept in src, and
 * computeSource(Sep) does nothing until compute or computeSource(Sep, Date) has found one. These
 * calculations branch on whether the start source is a Sun.
 */
package fr.meldator.irap.pt.client.controller.tools.sep;

import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.tool.sep.Sep.Particle;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SepStartModel {

    protected final static Logger log = LoggerFactory.getLogger(SepStartModel.class);

    ObjectProperty<SpaceElement> startSource = new SimpleObjectProperty<>();
    StringProperty startTime = new SimpleStringProperty();
    StringProperty speed = new SimpleStringProperty();
    StringProperty deltaSpeed = new SimpleStringProperty();
    StringProperty rotPeriod = new SimpleStringProperty();
    StringProperty spread = new SimpleStringProperty();
    StringProperty startLength = new SimpleStringProperty();
    ObjectProperty<Particle> particle = new SimpleObjectProperty<>();
    StringProperty particleEnergy = new SimpleStringProperty();
    StringProperty longStart = new SimpleStringProperty();

    /**
     * Position of the start body from the last lookup; a null lookup result also sets it to null,
     * which stops computeSource.
     */
    SpaceElement src;

    /**
     * Cached Sun, replaced by each successful lookup in computeSunTime.
     */
    Sun sun = new Sun();


    /**
     * A null Sep leaves all properties unchanged; start time and start source are never set here.
     */
    public void setUpViewWith(Sep sep) {
        if(sep != null) {
            setSpeed(Formatter.toDecimal(sep.getSpeedSolarWind()));
            setDeltaSpeed(Formatter.toDecimal(sep.getSpeedError()));

            setStartLength(Formatter.toDecimal(sep.getSpiralLengthStart()));
            setRotPeriod(Formatter.toDecimal(sep.getRotationPeriod()));
            setSpread(Formatter.toDecimal(sep.getSpreadCIR()));
            setParticle(sep.getParticle());
            setParticleEnergy(Formatter.toDecimal4D(sep.getParticleEnergy()));
            setLongStart(Formatter.toDecimal1D(sep.getLongStartT()));
        }
    }

    public void update(Sep sep) {
        sep.setSpeedSolarWind(Formatter.toDouble(speed.getValue()));
        sep.setSpeedError(Formatter.toDouble(deltaSpeed.getValue()));
        sep.setSpiralLengthStart(Formatter.toDouble(startLength.getValue()));
        sep.setRotationPeriod(Formatter.toDouble(rotPeriod.getValue()));
        sep.setSpreadCIR(Formatter.toDouble(spread.getValue()));
        sep.setParticle(particle.getValue());
        sep.setParticleEnergy(Formatter.toDouble(particleEnergy.getValue()));
        sep.setLongStartT(Formatter.toDouble(longStart.getValue()));
    }

    /**
     * The start time given here is stored in the Sep before computeSource, which reads it back in
     * computeSunTime.
     */
    public void compute(Sep sep, Date startTime) {
        src = ServiceFactory.getPositionService().getPositionElement(startSource.get(), startTime);

        if(src != null) {

            sep.setStartTime(startTime);

            // A Sun start takes longitude and latitude from the first two attitude values; any
            // other body is converted from its x, y, z position to spherical angles.
            if (startIsSun()) {
                sep.setLongStartT(src.getAttitude()[0]);
                sep.setLatStartT(src.getAttitude()[1]);
            } else {
                double[] lambdaBeta = CoordConverter.toSpheric(
                        src.getX(),
                        src.getY(),
                        src.getZ());

                sep.setLongStartT(lambdaBeta[0]);
                sep.setLatStartT(lambdaBeta[1]);
            }
            sep.setRadialDistanceStart(ToolHelper.computeRadialDistance(src));
            sep.setRadialDistStartXY(ToolHelper.computeRadialDistanceXY(src));

            computeSource(sep);
        }
    }

    /**
     * Inverse of the Sun branch of computeSource: adding the stored source offset to the Sun
     * attitude gives the start. For example, attitude longitude 10 and source longitude 20 give 30
     * before normalization, and computeSource recovers 20 from 30 - 10. The check uses the Sep's
     * own startIsSun rather than this model's start source, and a non-Sun start leaves the Sep
     * unchanged.
     */
    public void computeFromSource(Sep sep) {

        if (sep.startIsSun()) {
            sep.setLongStartT(
                    CoordConverter.normalizeLongitude(sep.getSunAttitudeT()[0] + sep.getLongSource()));
            sep.setLatStartT(CoordConverter.normalizeLatitude(sep.getSunAttitudeT()[1] + sep.getLatSource()));
            sep.setLongSourceT(sep.getLongStartT());
            sep.setLatSourceT(sep.getLatStartT());
        }
    }

    /**
     * Refreshes only the radial distances and source values; unlike compute it keeps the Sep's
     * start time and start angles, so the Sep must already hold a start time.
     */
    public void computeSource(Sep sep, Date startTime) {
        src = ServiceFactory.getPositionService().getPositionElement(startSource.get(), startTime);

        if(src != null) {
            sep.setRadialDistanceStart(ToolHelper.computeRadialDistance(src));
            sep.setRadialDistStartXY(ToolHelper.computeRadialDistanceXY(src));
            computeSource(sep);
        }
    }

    /**
     * Returns at once when no start position is known.
     */
    public void computeSource(Sep sep) {
        if (src == null) {
            return;
        }

        // Runs first because both branches read the Sun attitude it stores; it uses the spiral
        // length already held by the Sep, which this method refreshes only at its end.
        computeSunTime(sep);

        if (startIsSun()) {
            sep.setLongSource(
                    CoordConverter.normalizeLongitude(sep.getLongStartT() - sep.getSunAttitudeT()[0]));
            sep.setLatSource(
                    CoordConverter.normalizeLatitude(sep.getLatStartT() - sep.getSunAttitudeT()[1]));
            sep.setLongSourceT(sep.getLongStartT());
            sep.setLatSourceT(sep.getLatStartT());
        } else {

            double[] source = CoordConverter.rectangularToCarrington(
                    src.getX(),
                    src.getY(),
                    src.getZ(),
                    sep.getSunAttitudeT());

            double rotationFrequency = Math.toDegrees(ToolHelper.getRotationFrequency(sep.getRotationPeriod()));

            // The start's distance in the XY plane times the rotation rate in degrees, divided by
            // the wind speed, gives the longitude offset added to both source longitudes; a slower
            // wind gives a larger offset.
            double delta = sep.getRadialDistStartXY() * rotationFrequency / sep.getSpeedSolarWind();

            sep.setLongSource(
                    CoordConverter.normalizeLongitude(source[0] + delta));
            sep.setLatSource(
                    source[1]);

            sep.setLongSourceT(
                    CoordConverter.normalizeLongitude(sep.getLongStartT() + delta));
            sep.setLatSourceT(
                    CoordConverter.normalizeLatitude(sep.getLatStartT()));
        }
        computeSpiralLength(sep);
    }

    public void computeSpiralLength(Sep sep) {
        // A Sun start has zero spiral length; otherwise the length comes from the wind speed, the
        // start's radial distance converted to AU and the rotation period.
        if (startIsSun()) {
            sep.setSpiralLengthStart(0.0);
        } else {
            sep.setSpiralLengthStart(
                    ToolHelper.computeSpiralLength(
                            sep.getSpeedSolarWind(),
                            CoordConverter.toAU(
                                    sep.getRadialDistanceStart()),
                            sep.getRotationPeriod()));
        }
    }

    private void computeSunTime(Sep sep) {

        if (startIsSun()) {
            sep.setSunTime(sep.getStartTime().getTime());
            sep.setSunAttitudeT(src.getAttitude());
        } else {
            // Sun time = start time minus particle propagation time along the spiral
            double value = (sep.getStartTime().getTimeInMillis() / 1000.) -
                    ToolHelper.computePropagationTime(
                            sep.getParticleEnergy(),
                            sep.getParticle(),
                            sep.getSpiralLengthStart())
                            * 60.;

            // The propagation time is multiplied by 60 before being taken from the start in
            // seconds; a start at 1,000,000 s and a result of 20 give 998,800 s. The cast binds to
            // value before the multiplication, so any fraction of a second is dropped.
            Date date = new Date();
            date.setTime((long) value * 1000);
            sep.setSunTime(date);

            // The Sun is looked up at the start time, not at the Sun time just computed; a null
            // result leaves the Sep's previous Sun attitude in place.
            Sun found = (Sun) ServiceFactory.getPositionService().getPositionElement(sun, sep.getStartTime().getTime());

            if(found != null) {
                sun = found;
                sep.setSunAttitudeT(sun.getAttitude());
            }

        }
    }

    /**
     * A null source is not an instance, so it gives false, as does any exception.
     */
    public Boolean startIsSun() {
        try {
            return startSource.get() instanceof Sun;
        }catch(Exception e){
            return false;
        }
    }

    public StringProperty getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime.set(startTime);
    }

    public StringProperty getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed.set(speed);
    }

    public StringProperty getDeltaSpeed() {
        return deltaSpeed;
    }

    public void setDeltaSpeed(String deltaSpeed) {
        this.deltaSpeed.set(deltaSpeed);
    }

    public StringProperty getLongStart() {
        return longStart;
    }

    public void setLongStart(String longStart) {
        this.longStart.set(longStart);
    }

    public ObjectProperty<SpaceElement> getStartSource() {
        return startSource;
    }

    public void setStartSource(SpaceElement startSource) {
        this.startSource.set(startSource);
    }

    public StringProperty getSpread() {
        return spread;
    }

    public void setSpread(String spread) {
        this.spread.set(spread);
    }

    public StringProperty getRotPeriod() {
        return rotPeriod;
    }

    public void setRotPeriod(String rotPeriod) {
        this.rotPeriod.set(rotPeriod);
    }

    public ObjectProperty<Particle> getParticle() {
        return particle;
    }

    public void setParticle(Particle particle) {
        this.particle.set(particle);
    }

    public StringProperty getParticleEnergy() {
        return particleEnergy;
    }

    public void setParticleEnergy(String particleEnergy) {
        this.particleEnergy.set(particleEnergy);
    }

    public StringProperty getStartLength() {
        return startLength;
    }

    public void setStartLength(String startLength) {
        this.startLength.set(startLength);
    }
}
