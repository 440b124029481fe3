/*
 * Defines two enums for the AMDA choices. Observer pairs a display name with the id sent to AMDA.
 * PlotParam pairs a menu label, the long list, with the parameter text put into the dialog, the
 * short list.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

public class AmdaModel {

	public enum Observer {
		/**
		 * For example GEOMAG is shown as "Geomagnetic Indices" but sends "GEOMAG"; the STEREO ids
		 * carry a hyphen, so their suffixed form reads "STEREO-A-EP".
		 */
		ACE("ACE", "ACE"),
		CASSINI("CASSINI", "CASSINI"),
		DSCOVR("DSCOVR", "DSCOVR"),
		GEOMAG("Geomagnetic Indices", "GEOMAG"),
		JUNO("JUNO","JUNO"),
		MAVEN("MAVEN","MAVEN"),
		MGS("Mars Global Surveyor","MGS"),
		MESSENGER("MESSENGER","MESSENGER"),
		MEX("MEX","MEX"),
		OMNI("OMNI","OMNI"),
		PSP("Parker Solar Probe","PSP"),
		ROSETTA("ROSETTA","ROSETTA"),
		SOLO("Solar Orbiter", "SOLO"),
		STEREO_A("STEREO-A","STEREO-A"),
		STEREO_B("STEREO-B","STEREO-B"),
		VEX("VEX","VEX"),
		WIND("WIND","WIND");

		private String name;
		private String id;

		private Observer(String name, String id) {
			this.name = name;
			this.id = id;
		}

		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
	}

	public enum PlotParam {
		/**
		 * Several long lists begin with an underscore that the short list leaves out, so PPV shows
		 * "B, Bx, By, Bz, _N_SW, V_SW" and sends "B, Bx, By, Bz, N_SW, V_SW".
		 */
		PPX ("B, Bx, By, Bz, N, T, V", "B, Bx, By, Bz, N, T, V"),
		PPG ("AE, Dst, Kp", "AE, Dst, Kp"),
		PPM ("_N_SW, V_SW", "N_SW, V_SW"),
		PPS ("B, Br, Bt, Bn, N, V, Vth", "B, Br, Bt, Bn, N, V, Vth"),
		PP_ST_EP ("Electron flux (0.7 - 1.5 MeV), Protons (~20 MeV)", "Electron flux (0.7 - 1.5 MeV), Protons (~20 MeV)"),
		PP_SO_EP ("Electron flux (0.45 - 1.04 MeV), Protons (~20 MeV)", "Electron flux (0.45 - 1.04 MeV), Protons (~20 MeV)"),
		PP_PSP_EP ("Protons (~20 MeV)", "Protons (~20 MeV)"),
		PP_SO_MAG ("B, Br, Bt, Bn, N, T, V", "B, Br, Bt, Bn, N, T, V"),
		PPW ("B, Bx, By, Bz, N, V, Vth", "B, Bx, By, Bz, N, V, Vth"),
		PPV ("B, Bx, By, Bz, _N_SW, V_SW", "B, Bx, By, Bz, N_SW, V_SW"),
		PP_ROSETTA ("_|b|, b_cseq", "|b|, b_cseq"),
		PP_JUNO ("_|b|, b_rtn or b_jso", "|b|, b_rtn or b_jso"),
		PP_CASSINI ("_b_rtn, LET ion A", "b_rtn, LET ion A"),
		PP_MGS ("_b_mso", "b_mso"),
		PP_MESSENGER("_b_rtn, density h+", "b_rtn, density h+");

		private String longList;
		private String shortList;

		private PlotParam(String longList, String shortList) {
			this.longList = longList;
			this.shortList = shortList;
		}

		public String getLongList() {
			return longList;
		}
		public String getShortList() {
			return shortList;
		}
	}

}
