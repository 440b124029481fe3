/*
 * Builds a menu tree for each observer, with the observer item over camera items over wavelength
 * leaf items. The cameras come from SpaceElementCollection, and the wavelengths come from a static
 * table keyed by camera name. Each leaf is registered in the caller's map with an action that
 * passes its observer, camera and wavelength to IMedoc.runChoose. A camera whose name is missing
 * from the table is left out of the tree.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import fr.meldator.irap.pt.client.controller.common.ISelectedItem;
import fr.meldator.irap.pt.client.controller.common.Item;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.MedocModel.Observer;
import fr.meldator.irap.pt.client.controller.tools.externalLinks.MedocModel.WaveLength;
import fr.meldator.irap.spaceElement.Camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Help to build dynamically the item tree
 * with the Name of Observer, camera and measure given in the enums of MedocModel
 */
public class MedocItemBuilder {

    /**
     * Keys are matched against Camera.getName(). The table is shared by all callers and is filled
     * on the first getWaveLengths call.
     */
    private static Map<String, List<WaveLength>> cameraWaveLengths = new HashMap<String, List<WaveLength>>();

    /**
     * AIA gets ten wavelengths, EUVI and EIT get the same four, and COR1, COR2, C2 and C3 get
     * white light only.
     */
    private static void initCameraWaveLengths() {
        // add AIA
        List<WaveLength> aiaList = new ArrayList<WaveLength>();
        aiaList.add(WaveLength.A94);
        aiaList.add(WaveLength.A131);
        aiaList.add(WaveLength.A171);
        aiaList.add(WaveLength.A193);
        aiaList.add(WaveLength.A211);
        aiaList.add(WaveLength.A304);
        aiaList.add(WaveLength.A335);
        aiaList.add(WaveLength.A1600);
        aiaList.add(WaveLength.A1700);
        aiaList.add(WaveLength.A4500);
        cameraWaveLengths.put("AIA", aiaList);
        // Add EUVI
        List<WaveLength> euviList = new ArrayList<WaveLength>();
        euviList.add(WaveLength.A171);
        euviList.add(WaveLength.A195);
        euviList.add(WaveLength.A284);
        euviList.add(WaveLength.A304);
        cameraWaveLengths.put("EUVI", euviList);
        // Add COR1
        List<WaveLength> cor1 = new ArrayList<WaveLength>();
        cor1.add(WaveLength.WL);
        cameraWaveLengths.put("COR1", cor1);
        // Add COR2
        List<WaveLength> cor2 = new ArrayList<WaveLength>();
        cor2.add(WaveLength.WL);
        cameraWaveLengths.put("COR2", cor2);
        // Add EIT
        List<WaveLength> eit = new ArrayList<WaveLength>();
        eit.add(WaveLength.A171);
        eit.add(WaveLength.A195);
        eit.add(WaveLength.A284);
        eit.add(WaveLength.A304);
        cameraWaveLengths.put("EIT", eit);
        // Add C2
        List<WaveLength> c2 = new ArrayList<WaveLength>();
        c2.add(WaveLength.WL);
        cameraWaveLengths.put("C2", c2);
        // Add C3
        List<WaveLength> c3 = new ArrayList<WaveLength>();
        c3.add(WaveLength.WL);
        cameraWaveLengths.put("C3", c3);
    }

    /**
     * Fills the table lazily when it is empty; returns null for a camera name that has no entry.
     */
    public static List<WaveLength> getWaveLengths(Camera camera) {
        if (cameraWaveLengths.isEmpty()) {
            initCameraWaveLengths();
        }
        return cameraWaveLengths.get(camera.getName());
    }

    /**
     * Build the item tree of an observer: its cameras and their wave lengths.
     *
     * @param obs               A Medoc Observer
     * @param map               The namespace to group items.
     * @param medoc             The Medoc Component.
     */
    public static Item getObserverItem(final Observer obs, Map<Item, ISelectedItem> map, final IMedoc medoc) {
        Item item = new Item(obs.getName());
        for(final Camera camera : SpaceElementCollection.getCameras(obs.getName())) {
            Item itemCamera = new Item(camera.getName());
            // The camera item is added to the observer only inside this branch, so a camera
            // without wavelengths produces no empty submenu.
            if (getWaveLengths(camera) != null) {
                for(final WaveLength waveLength : getWaveLengths(camera)) {
                    Item itemWaveLength = new Item(waveLength.getName());
                    // The captured final variables give each leaf action its own observer, camera
                    // and wavelength, which it passes to runChoose.
                    map.put(itemWaveLength, new ISelectedItem() {
                        @Override
                        public void run() {
                            medoc.runChoose(obs, camera, waveLength);
                        }
                    });
                    itemCamera.add(itemWaveLength);
                }
                item.add(itemCamera);
            }
        }
        return item;
    }
}
