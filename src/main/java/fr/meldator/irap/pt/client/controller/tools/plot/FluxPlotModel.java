/*
 * Holds the flux plot's state: a centre date with a window from one day before it to one day after
 * it, a flux value and a validity flag. The FluxType and FluxMeasure enums give display names, and
 * each measure also has a directory name. The static fc array fixes the flare type order that
 * FluxPlotFlares uses for series. Static helpers build legend labels from a coloured path.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.flare.Flare;

import java.util.Date;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.QuadCurveTo;

public class FluxPlotModel {
	public static final int NB_TICS = 12;
	
	/**
	 * Its order sets the series index of each flare type in FluxPlotFlares.
	 */
	public static Flare.FlareType[] fc = Flare.FlareType.values();
	private Date startDate = new Date();
	private Date endDate = new Date();
	private Date date;
	private double flux;
	private boolean valid;
	
	/**
	 * Needs a non-null date. startDate and endDate are changed in place, so Date objects taken
	 * earlier from the getters also change.
	 */
	public void setDates(Date date) {
		this.date = date;
		// 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int. A date at time t gives a start
		// of t - 86,400,000.
		startDate.setTime(this.date.getTime() - 24 * 3600 * 1000);
		endDate.setTime(this.date.getTime() + 24 * 3600 * 1000);
	}
	
	public Date getStartDate() {
		return startDate;
	}
	
	public Date getEndDate() {
		return endDate;
	}
	public Date getDate() {
		return date;
	}
	public long getT1() {
		return startDate.getTime();
	}
	public long getT2() {
		return endDate.getTime();
	}
	public long getTime() {
		return date.getTime();
	}
	/**
	 * Replaces only date; the window stays where setDates last put it.
	 */
	public void setTime(long time) {
		date = new Date();
		date.setTime(time);
	}
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	public double getFlux() {
		return flux;
	}
	public void setFlux(double flux) {
		this.flux = flux;
	}
	
	public enum FluxType {
		EUV("Extrem UV"),
		SOFT_XRAYS("Soft X-Rays"),
		HARD_XRAYS("Hard X-Rays"),
		GAMMA("Gamma");

		private String name;
		
		FluxType(String name) {
			setName(name);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
	
	public enum FluxMeasure {
		GOES14_05_40A("GOES 0.5-4.0 A", "GOES_XRAYS_0.05_0.40"),
		GOES14_10_80A("GOES 1.0-8.0 A", "GOES_XRAYS_0.10_0.80"),
		HARDXRAYS("HARD X-RAYS", "HARD_XRAYS"),
		GAMMA("Fermi-LAT", "GAMMA"),
		EUV("Extrem UV", "EUV");

		private String name;
		/**
		 * Second constructor argument, returned as it is by getDirName.
		 */
		private String dirName;
		
		private FluxMeasure(String name, String dirName) {
			setName(name);
			setDirName(dirName);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDirName() {
			return dirName;
		}

		public void setDirName(String dirName) {
			this.dirName = dirName;
		}
		
	}

	/**
	 * The label text is the measure's display name, its id is the enum constant name, and the
	 * coloured path serves as its graphic.
	 */
	public static Node createNodeLabel(FluxMeasure f, Color c) {
		Node n = createNode(f, c);
		if (n != null) {
			Label label = new Label(f.getName(), n);
			label.setId(f.name());
			return label;
		}	
		return null;
	}

	/**
	 * A quadratic curve from (0,0) to (15,0) with its control point at (15,0), which draws a flat
	 * 15-pixel stroke in colour c.
	 */
	private static Node createNode(FluxMeasure f, Color c) {
		Path path = new Path(); //create move element
        MoveTo mt = new MoveTo(0, 0);
        path.getElements().add(mt);
        //create curve path           
        QuadCurveTo line = new QuadCurveTo(15, 0, 15,0 );
        //add created path on your shape
        path.getElements().add(line);

        //set fill and stroke color
        path.setFill(c);
        path.setStroke(c);
        path.setId(f.name());
        path.setUserData(null);
		return path;
	}
}
