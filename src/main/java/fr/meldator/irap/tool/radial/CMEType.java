package fr.meldator.irap.tool.radial;

/**
 * Geometry of a CME: fixed point or self-similar expansion.
 */
public enum CMEType {

	FIXED_POINT("Fixed Point", "FP"),
	SSE("Self-Similar Expansion", "SSE");

	private final String name;
	private final String shortName;

	CMEType(String name, String shortName) {
		this.name = name;
		this.shortName = shortName;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}
}
