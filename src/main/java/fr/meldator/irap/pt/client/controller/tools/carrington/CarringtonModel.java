/*
 * Holds the selection state of the Carrington view as JavaFX properties: observer, instrument,
 * measurement, altitude, rotation number, start label and image. It also holds the catalog of
 * available map types as a tree shared by all instances. getTreeCMaps builds that tree once from
 * the Carrington map service, grouping map types into observer, instrument, measurement and
 * altitude nodes. reset chooses default selections from the tree, setUpView copies a map type into
 * the properties and update copies them back, so a round trip through both keeps only the first
 * radial distance.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.map.CarringtonMapCatalog;
import fr.meldator.irap.map.CarringtonMapType;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.services.ServiceFactory;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.image.Image;

public class CarringtonModel {
    private StringProperty startLabel;
    private ObjectProperty<Image> carringtonImg;
    private StringProperty rotationNumber;
    private StringProperty measurement;
    private StringProperty observer;
    private StringProperty instrument;
    private StringProperty altitude;
    /**
     * Stored and returned as is; this class attaches it to no property.
     */
    private ChangeListener<String> altitudeChange;

    /**
     * Static and lazily built, so every model instance shares one tree and the catalog it came
     * from.
     */
    private static MTreeNode treeCMaps;
    private static CarringtonMapCatalog cMapCatalog;

    /**
     * Every property starts with a null value, so altitude must be set, for example by reset or
     * setUpView, before update is called.
     */
    public CarringtonModel() {
        startLabel = new SimpleStringProperty();
        carringtonImg = new SimpleObjectProperty<Image>();
        rotationNumber = new SimpleStringProperty();
        measurement = new SimpleStringProperty();
        altitude = new SimpleStringProperty();
        observer = new SimpleStringProperty();
        instrument = new SimpleStringProperty();
    }


    /**
     * Built only on the first call; later calls return the same tree even if the service's catalog
     * changes. Each catalog entry is merged in by name at every level, so entries sharing an
     * observer, instrument or measurement share those nodes.
     */
    public static MTreeNode getTreeCMaps() {
        if (treeCMaps == null) {
            treeCMaps = new MTreeNode("Carrington map");

            cMapCatalog = ServiceFactory.getCarringtonMapService().getCarringtonMapCatalog();
            for (CarringtonMapType cMapType : cMapCatalog.getCatalog()) {
                MTreeNode observerItem = treeCMaps.getChild(cMapType.getProbe());
                if (observerItem == null) {
                    observerItem = new MTreeNode();
                    observerItem.setName(cMapType.getProbe());
                    observerItem.setDesc(observerItem.getName());
                    observerItem.setParent(treeCMaps);
                    treeCMaps.getChildren().add(observerItem);
                }
                MTreeNode instrumentItem = observerItem.getChild(cMapType.getInstrument());
                if (instrumentItem == null) {
                    instrumentItem = new MTreeNode();
                    instrumentItem.setName(cMapType.getInstrument());
                    instrumentItem.setDesc(instrumentItem.getName());
                    instrumentItem.setParent(observerItem);
                    observerItem.getChildren().add(instrumentItem);
                }
                MTreeNode measurementItem = instrumentItem.getChild(cMapType.getMeasurement());
                if (measurementItem == null) {
                    measurementItem = new MTreeNode();
                    measurementItem.setName(cMapType.getMeasurement());
                    measurementItem.setDesc(measurementItem.getName());
                    measurementItem.setParent(instrumentItem);
                    instrumentItem.getChildren().add(measurementItem);
                }
                for (String altitudeLabel : cMapType.getRadialDistances()) {
                    if (measurementItem.getChild(altitudeLabel) == null) {
                        MTreeNode altitudeItem = new MTreeNode();
                        altitudeItem.setName(altitudeLabel);
                        // The description adds the unit suffix, e.g. 2.5 becomes 2.5 Rsun, while
                        // the name keeps the bare value that CarringtonItemBuilder passes back as
                        // a radial distance.
                        altitudeItem.setDesc(altitudeLabel + " Rsun");
                        altitudeItem.setParent(measurementItem);
                        measurementItem.getChildren().add(altitudeItem);
                    }
                }
            }

        }
        return treeCMaps;
    }


    public void reset() {
        reset(GregorianCalendar.getInstance().getTime());
    }

    /**
     * Picks the first instrument and first measurement of a default observer. The first observer
     * in catalog order is used for dates on or after the fixed cutoff, and the second for earlier
     * dates, which then requires at least two observers. With no tree yet, only altitude and
     * rotation number are cleared; a parse failure is printed and leaves the three names
     * unchanged.
     */
    public void reset(Date startDate) {
        if (treeCMaps != null) {
            try {
                int observerIndex = 0;
                if (startDate.before(Formatter.getSdf().parse("2010-04-22T05:53:04"))) {
                    observerIndex = 1;
                }

                MTreeNode observer = treeCMaps.getChildren().get(observerIndex);
                setObserver(observer.getName());
                MTreeNode instrument = observer.getChildren().get(0);
                setInstrument(instrument.getName());
                MTreeNode measurementItem = instrument.getChildren().get(0);
                setMeasurement(measurementItem.getName());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        setAltitude("");
        setRotationNumber("");
    }

    public void setUpView(CarringtonMapType cMapType) {
        setObserver(cMapType.getProbe());
        setInstrument(cMapType.getInstrument());
        setMeasurement(cMapType.getMeasurement());
        // Only the first radial distance is shown; a map type without one clears the altitude.
        if (cMapType.getRadialDistances().size() > 0) {
            setAltitude(cMapType.getRadialDistances().get(0));
        } else {
            setAltitude("");
        }
    }

    /**
     * Overwrites the given map type in place; an empty altitude leaves its radial distance list
     * empty.
     */
    public void update(CarringtonMapType cMapType) {
        cMapType.setProbe(observer.get());
        cMapType.setMeasurement(measurement.get());
        cMapType.setInstrument(instrument.get());
        cMapType.getRadialDistances().clear();
        String altitudetext = altitude.get();
        if (!altitudetext.isEmpty()) {
            cMapType.getRadialDistances().add(altitudetext);
        }
    }


    public ObjectProperty<Image> getCarringtonImg() {
        return carringtonImg;
    }

    public void setCarringtonImg(Image carringtonImg) {
        this.carringtonImg.set(carringtonImg);
    }

    public StringProperty getRotationNumber() {
        return rotationNumber;
    }

    public void setRotationNumber(String rotationNumber) {
        this.rotationNumber.set(rotationNumber);
    }


    public StringProperty getMeasurement() {
        return measurement;
    }

    public void setMeasurement(String measurement) {
        this.measurement.set(measurement);
    }

    public StringProperty getObserver() {
        return observer;
    }

    public void setObserver(String observer) {
        this.observer.set(observer);
    }

    public StringProperty getStartLabel() {
        return startLabel;
    }

    public void setStartLabel(String startLabel) {
        this.startLabel.set(startLabel);
    }

    public StringProperty getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude.set(altitude);
    }

    public StringProperty getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument.set(instrument);
    }

    public void setAltitudeChange(ChangeListener<String> altitudeChange) {
        this.altitudeChange = altitudeChange;
    }

    public ChangeListener<String> getAltitudeChange() {
        return altitudeChange;
    }
}
