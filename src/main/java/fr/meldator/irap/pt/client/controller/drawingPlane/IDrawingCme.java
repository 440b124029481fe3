/*
 * Contract for a drawable CME that can be updated, shown, hidden or disabled, exposing its JavaFX
 * nodes.
 */
package fr.meldator.irap.pt.client.controller.drawingPlane;

import java.util.List;

import javafx.scene.Node;

public interface IDrawingCme {
  double DEFAULT_EXTENT = 45;
  void update();

  void show();

  void hide();

  boolean isVisible();

  List<Node> getNodes();

  double getRadialDistKm();

  void setDisable(boolean disable);
}
