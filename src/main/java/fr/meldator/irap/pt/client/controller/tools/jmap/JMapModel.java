/*
 * Holds the current J-map settings (source instrument, source type, elongation range and position
 * angle) as plain fields, mirrored into JavaFX string properties for display. updateView copies
 * the fields into the properties, restore parses the properties back into the fields, reset loads
 * SECCHI-A defaults, and the update methods fill the fields from a menu choice or a map header.
 * Fields and labels drift apart until updateView or restore runs, so the caller decides which side
 * wins.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.map.JMapHeader;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.spaceElement.Probe;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class JMapModel {
  private StringProperty startLabel;
  private StringProperty sourceLabel;
  private StringProperty typeLabel;
  private StringProperty minElongLabel;
  private StringProperty maxElongLabel;
  private StringProperty posAngleLabel;
  private StringProperty fitTypeLabel;

  private String source;
  private String type;
  private double minElong;
  private double maxElong;
  private double posAngle;

  public JMapModel() {
    startLabel = new SimpleStringProperty();
    sourceLabel = new SimpleStringProperty();
    typeLabel = new SimpleStringProperty();
    minElongLabel = new SimpleStringProperty();
    maxElongLabel = new SimpleStringProperty();
    posAngleLabel = new SimpleStringProperty();
    fitTypeLabel = new SimpleStringProperty();

  }

 /*
   State utils
 */

  public void reset() {
    // Defaults: SECCHI-A, REAL, 0–90° elongation, position angle 90.
    source =  InstrumentFov.SECCHI_A.getName();
    type = JMapModel.SourceType.REAL.name();
    minElong = 0.0;
    maxElong = 90.0;
    posAngle = 90;
  }

  public void restore() {
    source = sourceLabel.get();
    type = typeLabel.get();
    minElong = Formatter.toDouble(minElongLabel.get());
    maxElong = Formatter.toDouble(maxElongLabel().get());
    String posAngleText = posAngleLabel().get();
    // The position angle label has the form PA=<value>°, so the prefix and degree sign are
    // stripped before parsing; a null label text is passed on as null.
    posAngle = Formatter.toDouble(posAngleText == null ? null : posAngleText.replace("PA=", "").replace("°", "").trim());
  }

  public void updateView() {
    sourceLabel.set(source);
    typeLabel.set(type);
    minElongLabel.set(Formatter.toDecimal(minElong));
    maxElongLabel.set(Formatter.toDecimal(maxElong));
    // A position angle of 0 or less leaves the previous label text in place; the catalogue label
    // is then cleared.
    if (posAngle > 0) {
      posAngleLabel.set("PA=" + Formatter.toDecimal1D(posAngle) + "°");
    }
    updateView(null);
  }

  public void updateView(String catalog) {
    if (catalog != null) {
      fitTypeLabel.set("Catalogue=" + catalog);
    } else {
      fitTypeLabel.set("");
    }
  }

  public void update(String source, String type) {
    this.source = source;
    this.type = type;
  }

  /**
   * A null header changes nothing. Header values are kept unless the position angle is exactly 0;
   * then source, which must be non-null here, picks defaults. SECCHI-A and SECCHI-B take 0–90° and
   * angle 270 when Probe.isBackward reports their spacecraft at map start, else 90. WISPR takes
   * 13–108° at 252 and SOLOHI 0–20° at 20, while SOHO and unknown sources keep the header values,
   * angle 0 included.
   */
  public void update(JMapHeader jMapHeader) {
    if (jMapHeader != null) {
      minElong = jMapHeader.getMinElongation();
      maxElong = jMapHeader.getMaxElongation();
      posAngle = jMapHeader.getPositionAngle();
      if (posAngle == 0) {
        if (source.equals(InstrumentFov.SECCHI_A.getName())) {
          minElong = 0.0;
          maxElong = 90.0;
          if (Probe.isBackward("STEREO-A", jMapHeader.getStartDate())) {
            posAngle = 270;
          } else {
            posAngle = 90;
          }
        } else if (source.equals(InstrumentFov.SECCHI_B.getName())) {
          minElong = 0.0;
          maxElong = 90.0;
          if (Probe.isBackward("STEREO-B", jMapHeader.getStartDate())) {
            posAngle = 270;
          } else {
            posAngle = 90;
          }
        } else if (source.equals(InstrumentFov.WISPR.getName())) {
          minElong = 13;
          maxElong = 108;
          posAngle = 252;
        } else if (source.equals(InstrumentFov.SOLOHI.getName())) {
          minElong = 0;
          maxElong = 20;
          posAngle = 20;
        }
      }
    }
  }

  /**
   * Maps the source name to its observing spacecraft, for example WISPR to PSP; null when no
   * instrument matches.
   */
  public String getObserver() {
    for (InstrumentFov instrumentFov: InstrumentFov.values()) {
      if (instrumentFov.getName().equals(source)) {
        return instrumentFov.getObs();
      }
    }
    return null;
  }

  /*
    ENUM
   */

  public enum InstrumentFov {
    /**
     * Each constant pairs its source name with the probe name used to look up its observing
     * spacecraft.
     */
    SECCHI_A("SECCHI-A", "STEREO-A"),
    SECCHI_B("SECCHI-B", "STEREO-B"),
    SOLOHI("SOLOHI", "SOLO"),
    SOHO("SOHO","SOHO"),
    WISPR("WISPR", "PSP");

    private String name;
    private String obs;

    InstrumentFov(String name, String obs) {
      this.name = name;
      this.obs = obs;
    }
    public String getName() {
      return name;
    }
    public String getObs() {
      return obs;
    }
  }

  /**
   * Their name() strings are what the type field and the menu labels hold.
   */
  public enum SourceType {
    REAL,
    ENLIL
  }

  /*
    Getter & Setter
   */

  public StringProperty startLabel() {
    return startLabel;
  }

  public StringProperty sourceLabel() {
    return sourceLabel;
  }

  public StringProperty typeLabel() {
    return typeLabel;
  }

  public StringProperty minElongLabel() {
    return minElongLabel;
  }

  public StringProperty maxElongLabel() {
    return maxElongLabel;
  }

  public StringProperty posAngleLabel() {
    return posAngleLabel;
  }

  public StringProperty fitTypeLabel() {
    return fitTypeLabel;
  }

  public String getSource() {
    return source;
  }

  public String getType() {
    return type;
  }

  public double getMinElong() {
    return minElong;
  }

  public void setMinElong(double minElong) {
    this.minElong = minElong;
  }

  public double getMaxElong() {
    return maxElong;
  }

  public void setMaxElong(double maxElong) {
    this.maxElong = maxElong;
  }

  public double getPosAngle() {
    return posAngle;
  }

  public void setPosAngle(double posAngle) {
    this.posAngle = posAngle;
  }

}
