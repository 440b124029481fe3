/*
 * Stand-in: small replacement for the EPN-TAP client library's granule class, which no package
 * registry serves. Written from its callers in this project; it offers only the members they use.
 */
package eu.omp.irap.vespa.epntapclient.granule;

import java.util.Map;

/**
 * One row of an EPN-TAP epn_core answer, read from the columns of the same names.
 */
public class Granule {

	private final Map<String, String> columns;

	/**
	 * @param columns values of the row by column name; a missing or empty value stands for NULL
	 */
	public Granule(Map<String, String> columns) {
		this.columns = columns;
	}

	public String getGranuleUid() {
		return columns.get("granule_uid");
	}

	public String getGranuleGid() {
		return columns.get("granule_gid");
	}

	/**
	 * @return the processing level, or 0 when NULL
	 */
	public int getProcessingLevel() {
		String value = columns.get("processing_level");
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * @return the start time as a Julian date, or NaN when NULL
	 */
	public double getTimeMin() {
		String value = columns.get("time_min");
		return value == null || value.isEmpty() ? Double.NaN : Double.parseDouble(value.trim());
	}

	public String getAccessUrl() {
		return columns.get("access_url");
	}

	public String getThumbnailUrl() {
		return columns.get("thumbnail_url");
	}
}
