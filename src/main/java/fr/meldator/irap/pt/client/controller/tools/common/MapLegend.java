/*
 * Vertical legend whose entries show a shown or dimmed state through opacity: 1 means visible, 0.3
 * means dimmed.
 */
package fr.meldator.irap.pt.client.controller.tools.common;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class MapLegend extends VBox {

    private static final Double lowOpacity = 0.3;

    public MapLegend() {
    }

    public MapLegend(List<Node> nodes) {
        getChildren().addAll(nodes);
    }

    public void setNodes(List<Node> nodes) {
        getChildren().clear();
        getChildren().addAll(nodes);
    }

    public void toggleNodeOpacity(Node node) {
        // Only an opacity exactly equal to 0.3 toggles back to 1; any other value becomes 0.3.
        node.setOpacity(node.getOpacity() == lowOpacity ? 1 : lowOpacity);
    }

    public void setNodeOpacity(Node node, boolean visible) {
        node.setOpacity(visible ? 1 : lowOpacity);
    }

    public boolean isVisibleNode(Node selectedNode) {
        // Only exactly 1.0 counts as visible.
        return selectedNode.getOpacity() == 1.0;
    }

}
