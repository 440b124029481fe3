/*
 * Two enums naming the observers and wavelengths shown in the MEDOC menu and sent in MEDOC calls.
 * Each constant carries display strings that differ from its Java identifier.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

/**
 * Type of objects needed by Medoc interface
 * Those Name are placed in a menu object (ex : MapMenu)
 * The names are used to call Medoc
 */
public class MedocModel {

    /**
     * getName returns the hyphenated label, for example "STEREO-A" for STEREO_A; the menu and the
     * Java call use it, while the HTTP call uses name().
     */
    public enum Observer {
        SDO("SDO"),
        STEREO_A("STEREO-A"),
        STEREO_B("STEREO-B"),
        SOHO("SOHO");

        private String name;

        private Observer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }



    /**
     * name is the menu label, for example "171A", and shortName fills the measure field passed to
     * MEDOC, for example "171"; WL maps to "WL" and "White Light".
     */
    public enum WaveLength {
        A94("94A", "94"),
        A131("131A", "131"),
        A171("171A", "171"),
        A193("193A", "193"),
        A195("195A","195"),
        A211("211A","211"),
        A284("284A","284"),
        A304("304A","304"),
        A305("305A","305"),
        A335("335A","335"),
        A1600("1600A","1600"),
        A1700("1700A","1700"),
        A4500("4500A", "4500"),
        WL("WL", "White Light");

        private String name;
        private String shortName;

        WaveLength(String name, String shortName) {
            setName(name);
            setShortName(shortName);
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants are single shared instances, so these setters change the label for every
         * user of the constant.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }
    }


}
