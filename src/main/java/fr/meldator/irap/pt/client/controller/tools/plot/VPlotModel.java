/*
 * Keeps the velocity plot's state: a time window of NB_DAYS around a centre date, the source name
 * with its real or simulated type, the chosen catalogue and catalogue type, a speed, and a
 * validity flag. update(focus, ...) chooses the source from the focused space element. updateView
 * then writes the text shown for that source into sourceLabel. Because valid starts out false, the
 * label reads "No VPlot" until setValid(true) is called before updateView. setDates must run
 * before the window getters are meaningful, and date stays null until setDates or setTime.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;

import java.util.Date;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class VPlotModel {
	/**
	 * A JavaFX property, so listeners attached to it are notified whenever updateView or
	 * setSourceLabel changes the text.
	 */
	public StringProperty sourceLabel = new SimpleStringProperty();

	/**
	 * These are non-final statics, so a change affects every instance at its next setDates. The
	 * product NB_DAYS × NB_MILLISEC_PER_DAY is int arithmetic. It stays within range only while
	 * NB_DAYS is at most 24, since 24 × 86,400,000 = 2,073,600,000.
	 */
	public static int NB_MILLISEC_PER_DAY = 86400 * 1000;
	public static int NB_DAYS = 1;
	public static final int NB_TICS = 12;
	public static final int DELTA_V = 15;

	private Date startDate;
	private Date endDate;
	private Date date;

	private String source;
	private DataSource type = DataSource.REAL;

	private String catalog;
	private String catType;

	private double speed;

	private boolean valid;

	public VPlotModel() {
		startDate = new Date();
		endDate = new Date();
	}

	public void setDates(Date date) {
		this.date = date;
		startDate.setTime(this.date.getTime() - NB_DAYS * NB_MILLISEC_PER_DAY);
		endDate.setTime(this.date.getTime() + NB_DAYS * NB_MILLISEC_PER_DAY);
	}

	/**
	 * There are three outcomes. A null source or valid == false gives "No VPlot". A REAL source
	 * shows the bare name. A SIMULATED source shows, for example, "MARS (simulated)".
	 */
	public void updateView() {
		if (source != null && valid) {
			if (type == DataSource.REAL) {
				sourceLabel.set(source);
			} else {
				sourceLabel.set(source + " (simulated)");
			}
		} else {
			sourceLabel.set("No VPlot");
		}
	}

	/**
	 * Same as the two-argument form with REAL, so a planet maps to its observing dataset name.
	 */
	public void update(SpaceElement focus) {
		update(focus, DataSource.REAL);
	}

	/**
	 * A Probe always forces REAL and uses its own name, whatever source is passed. For a Planet,
	 * SIMULATED uses the planet name, while REAL maps exact uppercase names to a dataset: EARTH
	 * gives OMNI, MARS gives MEX, and so on. Any other name gives null. Any other focus sets
	 * source to null and leaves type unchanged.
	 */
	public void update(SpaceElement focus, DataSource source) {
		if (focus instanceof Probe) {
			this.type = DataSource.REAL;
			this.source = focus.getName();
		} else if (focus instanceof Planet) {
			this.type = source;
			if (this.type == DataSource.SIMULATED) {
				this.source = focus.getName();
			} else if (focus.getName().equals("EARTH")) {
				this.source = "OMNI";
			} else if (focus.getName().equals("MARS")) {
				this.source = "MEX";
			} else if (focus.getName().equals("VENUS")) {
				this.source = "VEX";
			} else if (focus.getName().equals("MERCURY")) {
				this.source = "MESSENGER";
			} else {
				this.source = null;
			}
		} else {
			this.source = null;
		}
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
	 * Only the centre date changes. The window stays where setDates last put it.
	 */
	public void setTime(long time) {
		this.date = new Date();
		this.date.setTime(time);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public DataSource getType() {
		return type;
	}

	public void setType(DataSource type) {
		this.type = type;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public boolean isValid() {
		return this.valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getSourceLabel() {
		return sourceLabel.get();
	}

	public void setSourceLabel(String label) {
		sourceLabel.set(label);
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getCatType() {
		return catType;
	}

	public void setCatType(String catType) {
		this.catType = catType;
	}
	
	public enum DataSource {
		REAL, SIMULATED
	}
	
	/**
	 * The display names are read as menu labels. setName changes the shared enum constant, so the
	 * change affects every menu built afterwards.
	 */
	public enum Catalog {
		CME("CMEs"), CIR("CIRs"), SEP("SEPs"), SHOCK("Shocks");
		private String name;
		
		private Catalog(String name) {
			setName(name);
		}
		
		public String getName() {
			return this.name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Each constant's name is the text of a catalogue-type entry in the VPlotItemBuilder menus.
	 */
	public enum CatalogType {
		HELCATS("HELCATS list"), 
		JIAN("Lan Jian list"), 
		LEPPING("Lepping cloud list"), 
		RICHARDSON("Richardson and Cane list"), 
		KASPER("Kasper list");
		
		
		private String name;
		
		private CatalogType(String name) {
			setName(name);
		}
		
		public String getName() {
			return this.name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
	}
}
