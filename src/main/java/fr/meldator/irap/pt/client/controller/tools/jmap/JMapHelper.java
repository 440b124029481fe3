/*
 * Helpers for the J-map view build legend labels and marker shapes for planets, defined probes and
 * comets taken from SpaceElementCollection, and look elements up again from marker ids. They also
 * validate fit points and convert dates. They turn a JMap's compressed pixel bytes into a JavaFX
 * image, either the whole map or a crop between two fit points. For a crop, the points' times
 * become pixel columns through the header's start date, end date and width, and their elongations
 * become pixel rows through its elongation range and height. Marker and label ids are the element
 * name followed by its class simple name, which is the form findById searches.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.map.JMap;
import fr.meldator.irap.map.JMapHeader;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.tools.common.FXImageHelper;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.QuadCurveTo;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMapHelper {

  protected static final Logger log = LoggerFactory.getLogger(JMapHelper.class);

  /**
   * Builds one label per planet, then per defined probe, then per comet; removeAll strips any null
   * entries so callers get only real nodes.
   */
  public static List<Node> createSpaceElementsLabels() {
    List<Node> nodes = new ArrayList<>();
    for (Planet planet : SpaceElementCollection.getPlanets()) {
      nodes.add(createNodeLabelFromSpaceElement(planet));
    }

    for (Probe probe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
      if (probe.isDefined()) {
        nodes.add(createNodeLabelFromSpaceElement(probe));
      }
    }

    for (Comet comet : SpaceElementCollection.getComets()) {
      nodes.add(createNodeLabelFromSpaceElement(comet));
    }

    nodes.removeAll(Collections.singleton(null));

    return nodes;
  }

  /**
   * Draws a short horizontal dashed marker in the element's colour string parsed by Color.web, or
   * white when none is set. Probes get four 1-pixel dashes at x 0, 5, 10 and 15; planets and
   * comets get two 5-pixel dashes, 0–5 and 10–15; any other type keeps only the MoveTo and draws
   * nothing.
   */
  public static Node createNodeFromSpaceElement(SpaceElement spaceElement) {
    Color color;
    if (spaceElement.getColor() == null) {
      color = Color.WHITE;
    } else {
      color = Color.web(spaceElement.getColor());
    }
    Path marker = new Path();
    MoveTo mt = new MoveTo(0,0);
    marker.getElements().add(mt);
    if (spaceElement instanceof Probe) {
      QuadCurveTo qc1 = new QuadCurveTo(1,0,1,0);
      marker.getElements().add(qc1);
      MoveTo mt1 = new MoveTo(5,0);
      marker.getElements().add(mt1);
      QuadCurveTo qc2 = new QuadCurveTo(6,0,6,0);
      marker.getElements().add(qc2);
      MoveTo mt2 = new MoveTo(10,0);
      marker.getElements().add(mt2);
      QuadCurveTo qc3 = new QuadCurveTo(11,0,11,0);
      marker.getElements().add(qc3);
      MoveTo mt3 = new MoveTo(15,0);
      marker.getElements().add(mt3);
      QuadCurveTo qc4 = new QuadCurveTo(16,0,16,0);
      marker.getElements().add(qc4);
    } else if (spaceElement instanceof Planet) {
      QuadCurveTo qc1 = new QuadCurveTo(5,0,5,0);
      marker.getElements().add(qc1);
      MoveTo mt1 = new MoveTo(10,0);
      marker.getElements().add(mt1);
      QuadCurveTo qc2 = new QuadCurveTo(15,0,15,0);
      marker.getElements().add(qc2);
    } else if (spaceElement instanceof Comet) {
      QuadCurveTo qc1 = new QuadCurveTo(5,0,5,0);
      marker.getElements().add(qc1);
      MoveTo mt1 = new MoveTo(10,0);
      marker.getElements().add(mt1);
      QuadCurveTo qc2 = new QuadCurveTo(15,0,15,0);
      marker.getElements().add(qc2);
    }
    marker.setFill(color);
    marker.setStroke(color);
    marker.setId(spaceElement.getName() + spaceElement.getClass().getSimpleName());
    marker.setUserData(null);
    return marker;
  }

  /**
   * The label shows the element name with the marker as its graphic and shares the marker's id.
   */
  private static Node createNodeLabelFromSpaceElement(SpaceElement spaceElement) {
    Node node = createNodeFromSpaceElement(spaceElement);
    if (node != null) {
      Label label = new Label(spaceElement.getName(), node);
      label.setId(spaceElement.getName() + spaceElement.getClass().getSimpleName());
      return label;
    }
    return null;
  }

  /**
   * Matches by substring, not equality, skipping unnamed series; the first match wins, and null is
   * returned when none matches.
   */
  public static XYChart.Series<Number, Number> findByName(XYChart<Number, Number> chart, String name) {
    for(XYChart.Series<Number,Number> s: chart.getData()) {
      if (s.getName() != null && s.getName().contains(name)) {
        return s;
      }
    }
    return null;
  }

  /**
   * Returns the first element whose name occurs anywhere in id, checking planets, then defined
   * probes, then comets, so an id made of name plus class simple name resolves to its element.
   * Undefined probes are never returned; id must be non-null.
   */
  public static SpaceElement findById(String id) {
    for (Planet planet : SpaceElementCollection.getPlanets()) {
      if (id.contains(planet.getName())) {
        return planet;
      }
    }

    for (Probe probe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
      if (probe.isDefined() && id.contains(probe.getName())) {
        return probe;
      }
    }

    for (Comet comet : SpaceElementCollection.getComets()) {
      if (id.contains(comet.getName())) {
        return comet;
      }
    }
    return null;
  }

  public static boolean isValidElongation(Double elongation) {
    if (elongation != null) {
      return elongation >= 0.0 && elongation <= 90.0;
    }
    return false;
  }

  /**
   * Null entries are skipped, so [null, 45°] passes while [] and [30°, 95°] fail; a null array is
   * invalid.
   */
  public static boolean isValidFit(FitPoint[] fitPoints) {
    if (fitPoints == null) {
      return false;
    }

    for (int i = 0; i < fitPoints.length; i++) {
      if (fitPoints[i] != null && !isValidElongation(fitPoints[i].getElongation())) {
        return false;
      }
    }
    return fitPoints.length > 0;
  }

  public static Image createImage(JMap jmap) throws IOException {
    return FXImageHelper.createImage(
      jmap.dataCompressed,
      jmap.getHeader().getWidth(),
      jmap.getHeader().getHeight(),
      null);
  }

  /**
   * Create an image cropped from the map between two fit points.
   * @param fp1 The fit point of time min.
   * @param fp2 The fit point of time max.
   */
  public static Image createImage(JMap jmap, FitPoint fp1, FitPoint fp2) throws IOException {
    int mapWidth = jmap.getHeader().getWidth();
    // fp1 must carry the earlier time: with the times swapped, width turns negative and the byte
    // array allocation throws NegativeArraySizeException.
    int[] xRange = computePixelXRange(fp1.getTime(), fp2.getTime(), jmap.getHeader());
    int width = xRange[1] - xRange[0];

    // The elongations may come in either order; the Y range is built from the smaller to the larger.
    int[] yRange;
    if (fp2.getElongation() > fp1.getElongation()) {
      yRange = computePixelYRange(fp1.getElongation(), fp2.getElongation(), jmap.getHeader());
    } else {
      yRange = computePixelYRange(fp2.getElongation(), fp1.getElongation(), jmap.getHeader());
    }
    // Rows grow downwards while elongation grows upwards, so yRange[0] is the row of the larger
    // elongation and height stays positive.
    int height = yRange[1] - yRange[0];

    byte[] cropedImage = new byte[width * height];
    int k = 0;
    // The source is a flat row-major buffer, so map pixel (row i, column j) sits at j + i *
    // mapWidth; the crop is written in the same order and k ends at width * height.
    for (int i = yRange[0]; i < yRange[1]; i++) { // Row
      for (int j = xRange[0]; j < xRange[1]; j++) { // Col
        cropedImage[k] = jmap.dataCompressed[j + i * mapWidth];
        k++;
      }
    }

    return FXImageHelper.createImage(cropedImage, width, height, null);
  }
  /**
   * millisPerPixel holds milliseconds of map time per pixel column. For example, start 0, end
   * 1,000,000 ms and width 1000 give 1000 ms per column, so a time of 250,000 ms maps to column
   * 250.
   */
  private static int[] computePixelXRange(Long time1, Long time2, JMapHeader jMapHeader){
    // Both bounds are measured from the map start date, and integer division truncates
    // millisPerPixel and each column, so a time inside a column maps to that column's index.
    long xFrom1 = jMapHeader.getStartDate().getTime();
    long xTo1 = jMapHeader.getEndDate().getTime();
    long millisPerPixel = (xTo1 - xFrom1) / jMapHeader.getWidth();
    int xFrom2 = (int) ((time1 - xFrom1)  / millisPerPixel);
    int xTo2 = (int) ((time2 - xFrom1) / millisPerPixel);
    return new int[]{xFrom2,xTo2};
  }

  /**
   * Row 0 is the top of the map, at the maximum elongation. Example: range 0–90° over height 900
   * gives 0.1° per pixel, so elongations 10 and 20 map to rows 900 − 100 = 800 and 900 − 200 =
   * 700, returned as [700, 800]. elongation1 must be the smaller value for that order.
   */
  private static int[] computePixelYRange(double elongation1, double elongation2, JMapHeader jMapHeader) {
    double yMin = jMapHeader.getMinElongation();
    double yMax = jMapHeader.getMaxElongation();
    double degreesPerPixel = (yMax - yMin) / jMapHeader.getHeight();
    int yTo1 = jMapHeader.getHeight() - (int) ((elongation2 - yMin) / degreesPerPixel);
    int yFrom1 = jMapHeader.getHeight() - (int) ((elongation1 - yMin) / degreesPerPixel);
    return new int[]{yTo1, yFrom1};
  }

  public static SpaceElement getPositionElement(SpaceElement element, Date time) {
    return ServiceFactory.getPositionService().getPositionElement(element, time);
  }

  /**
   * Modifies and returns the same element: its time values are set before it is passed to the
   * service, then its positions are replaced by those of the service's result.
   */
  public static SpaceElement getPositionsElement(SpaceElement element, ArrayList<Date> times) {
    element.setTimeValues(times);
    element.setPositions(ServiceFactory.getPositionService().getPositionsElement(element).getPositions());
    return element;
  }

  public static Date xGc2Date(XMLGregorianCalendar xmlGregorianCalendar) {
    if (xmlGregorianCalendar == null) {
      return null;
    }
    return xmlGregorianCalendar.toGregorianCalendar().getTime();
  }

  /**
   * The calendar uses the default time zone, so the XML value carries that zone's offset; null
   * comes back for null input or when no DatatypeFactory can be created.
   */
  public static XMLGregorianCalendar date2Xgc(Date date) {
    if (date == null) {
      return null;
    }

    GregorianCalendar c = new GregorianCalendar();
    c.setTimeInMillis(date.getTime());

    try {
      return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
    } catch (DatatypeConfigurationException e) {
      return null;
    }
  }

}
