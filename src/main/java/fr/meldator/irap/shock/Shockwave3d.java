package fr.meldator.irap.shock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is a container for 3D model shockwave reconstruction
 * 
 */
public class Shockwave3d implements Serializable, Comparable<Shockwave3d> {

	/**
	 * version UID
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * parameter position in the array
	 */
	private final int SPEED_POS = 0;
	private final int ALFVEN_POS = 1;
	private final int FM_POS = 2;
	private final int COMP_POS = 3;
	private final int THETA_BN_POS = 4;

	/**
	 * Date/time of the event
	 */
	private Date time;

	/**
	 * 3d vertices of the shockwave triangulation{x1,y1,z1, x2,y2,z2, x3,y3,z3...}
	 */
	private List<double[]> positions;

	/**
	 * parameter { spd, Va, Fm, Comp, ThetaBN }
	 */
	private List<double[]> parameters;

	/**
	 * index of nose of shockwave
	 */
	private int noseIdx = -1;

	/**
	 * create {@link Shockwave3d} instance (init {@link Shockwave3d#positions} list and
	 * init {@link Shockwave3d#parameters} list)
	 */
	public Shockwave3d() {
		// Lists start empty, not null.
		this.positions = new ArrayList<>();
		this.parameters = new ArrayList<>();
	}

	/**
	 * get the date/time of the shockwave
	 * 
	 * @return the time
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * set the Date/time of the event
	 * 
	 * @param time the time to set
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * get the positions list of vertices shockwave
	 * 
	 * @return the positions list
	 */
	public List<double[]> getPositions() {
		return positions;
	}

	/**
	 * set the positions List of vertices shockwave
	 * 
	 * @param positions the positions to set
	 */
	public void setPositions(List<double[]> positions) {
		this.positions = positions;
		// The nose is recomputed here so it matches the new list. Vertices added later through
		// getPositions are not picked up.
		this.noseIdx = findSwNose();
	}

	/**
	 * get The parameters list { spd, Va, Fm, Comp, ThetaBN }
	 * 
	 * @return the parameters
	 */
	public List<double[]> getParameters() {
		return parameters;
	}

	/**
	 * set The parameters list {spd, Va, Fm, Comp, ThetaBN}
	 * 
	 * @param parameters the parameters to set
	 */
	public void setParameters(List<double[]> parameters) {
		this.parameters = parameters;
	}

	@Override
	public int compareTo(Shockwave3d shockwave) {
		// Orders by time only, and both times must be non-null.
		if (time.before(shockwave.getTime())) {
			return -1;
		} else if (time.after(shockwave.getTime())) {
			return 1;
		}
		return 0;
	}

	/**
	 * index of the vertex farthest from the origin
	 */
	private int findSwNose() {
		// Ties keep the earlier vertex, and an empty or all-origin list gives index 0. Example:
		// (1,0,0) and (0,3,4) are 1 and 5 from the origin, so the index is 1.
		int idx = 0;
		double dist = 0;
		double maxdist = 0;
		for (int i = 0; i < positions.size(); i++) {
			double[] curCoord = this.positions.get(i);
			dist = Math.sqrt(curCoord[0] * curCoord[0] + curCoord[1] * curCoord[1] + curCoord[2] * curCoord[2]);
			if (dist > maxdist) {
				maxdist = dist;
				idx = i;
			}
		}
		return idx;
	}

	public double getNoseDist() {
		if (noseIdx < 0)
			noseIdx = findSwNose();
		// An empty positions list fails here, since index 0 does not exist.
		double[] curCoord = this.positions.get(noseIdx);
		return Math.sqrt(curCoord[0] * curCoord[0] + curCoord[1] * curCoord[1] + curCoord[2] * curCoord[2]);
	}

	public double[] getNosePos() {
		if (noseIdx < 0)
			noseIdx = findSwNose();
		double[] curCoord = this.positions.get(noseIdx);
		// Returns the stored array itself, so writing to it changes the vertex.
		return curCoord;
	}
}
