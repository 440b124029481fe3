package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.flare.Flare;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javafx.scene.Group;
import javafx.scene.Node;

/**
 * Draws the flares around the start date as squares on the map, one node per flare with the id
 * "FLARE" + category. Each category is shown or hidden as a whole, and the choice is kept when
 * the flares are replaced.
 */
public class CarringtonFlares {

    private Group nodes = new Group();

    private Set<Flare.FlareType> visibleTypes = EnumSet.noneOf(Flare.FlareType.class);

    public Group getNodes() {
        return nodes;
    }

    /**
     * Flares without a display longitude cannot be placed and are left out.
     */
    public void setFlares(List<Flare> flares) {
        nodes.getChildren().clear();
        if (flares != null) {
            for (Flare flare : flares) {
                if (flare.getDisplayLongitude() != null) {
                    Node node = CarringtonHelper.createFlare(flare);
                    node.setVisible(visibleTypes.contains(flare.getCategory()));
                    nodes.getChildren().add(node);
                }
            }
        }
    }

    public void showHideBy(Flare.FlareType flareType) {
        if (!visibleTypes.remove(flareType)) {
            visibleTypes.add(flareType);
        }
        updateVisibility();
    }

    /**
     * Shows every category unless all are already shown, in which case all are hidden.
     */
    public void showHideAll() {
        if (visibleTypes.size() == Flare.FlareType.values().length) {
            visibleTypes.clear();
        } else {
            visibleTypes.addAll(EnumSet.allOf(Flare.FlareType.class));
        }
        updateVisibility();
    }

    private void updateVisibility() {
        for (Node node : nodes.getChildren()) {
            node.setVisible(visibleTypes.contains(Flare.FlareType.valueOf(node.getId().substring("FLARE".length()))));
        }
    }
}
