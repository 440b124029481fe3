/*
 * Holds one CME's end on a target as plain mutable fields with getters and setters: an id, a name,
 * an arrival time in epoch milliseconds, a longitude separation in degrees, a distance in AU and
 * an impacted flag. No setter checks its value.
 */
package fr.meldator.irap.tool.radial;

/**
 * End of a catalogue CME on one target.
 */
public class CmeEnd {

	private int id;
	private String name;
	/**
	 * arrival time (epoch ms)
	 */
	private long endTime;
	/**
	 * longitude separation (deg)
	 */
	private double longSep;
	/**
	 * (AU)
	 */
	private double distEnd;
	/**
	 * Starts false, as the numeric fields start at zero, until a setter is called.
	 */
	private boolean impacted;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public double getLongSep() {
		return longSep;
	}

	public void setLongSep(double longSep) {
		this.longSep = longSep;
	}

	public double getDistEnd() {
		return distEnd;
	}

	public void setDistEnd(double distEnd) {
		this.distEnd = distEnd;
	}

	public boolean isImpacted() {
		return impacted;
	}

	public void setImpacted(boolean impacted) {
		this.impacted = impacted;
	}
}
