package fr.meldator.irap.spaceElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class defines a Probe in the VS.ENV context.
 * 
 *
 */
public class Probe extends SpaceElement {

	/*
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * true if the {@link Probe} is an Observer (the observer is the reference
	 * point in the model, when its coordinates are 0,0,0)
	 */
	private boolean observer;
	
	/**
	 * date on which the probe was put into service
	 */
	private Date inServiceDate;

	/**
	 * create {@link Probe}
	 */
	public Probe() {
		super();
	}

	/**
	 * create {@link Probe} with name
	 *
	 * @param name name of the {@link Probe}
	 */
	public Probe(String name) {
		super(name);
	}

	/**
	 * create {@link Probe}
	 * 
	 * @param name     name of the {@link Probe}
	 * @param id       ID of the {@link Probe}
	 * @param size     size of the {@link Probe}
	 * @param color    color of the {@link Probe}
	 * @param step     step between 2 date
	 * @param dataSize number of data
	 * @param observer true if the {@link Probe} is an Observer
	 */
	public Probe(String name, String longName, int id, int size, String color, int step, int dataSize,
			boolean observer, String inServiceDate) {
		// The superclass constructor runs first because setInServiceDate logs getName(), which
		// must already be set.
		super(name, longName, id, size, color, step, dataSize);
		setObserver(observer);
		setInServiceDate(inServiceDate);
	}

	/**
	 * create {@link Probe}
	 * 
	 * @param name     name of the {@link Probe}
	 * @param id       ID of the {@link Probe}
	 * @param size     size of the {@link Probe}
	 * @param color    color of the {@link Probe}
	 * @param step     step between 2 date
	 * @param dataSize number of data
	 * @param observer true if the {@link Probe} is an Observer
	 */
	public Probe(String name, String longName, int id, int size, String color, int step, int dataSize,
			boolean observer) {
		// Passing null leaves inServiceDate null.
		this(name, longName, id, size, color, step, dataSize, observer, null);
	}

	/**
	 * create {@link Probe}
	 * 
	 * @param name     name of the {@link Probe}
	 * @param id       ID of the {@link Probe}
	 * @param size     size of the {@link Probe}
	 * @param color    color of the {@link Probe}
	 * @param step     step between 2 date
	 * @param dataSize number of data
	 * @param observer true if the {@link Probe} is an Observer
	 */
	public Probe(String name, int id, int size, String color, int step, int dataSize, boolean observer) {
		// The long name is the same as the name.
		this(name, name, id, size, color, step, dataSize, observer);
	}

	/**
	 * get Observer
	 * 
	 * @return the observer true if is an observer
	 */
	public boolean isObserver() {
		return observer;
	}

	/**
	 * set Observer
	 * 
	 * @param observer true if is an observer
	 */
	public void setObserver(boolean observer) {
		this.observer = observer;
	}

	/**
	 * get {@link Probe#inServiceDate}
	 * 
	 * @return the inServiceDate
	 */
	public Date getInServiceDate() {
		return inServiceDate;
	}
	
	/**
	 * set {@link Probe#inServiceDate} from a yyyy-MM-dd'T'HH:mm:ss string
	 * 
	 * @param inServiceDate the in service date as text
	 */
	public void setInServiceDate(String inServiceDate) {
		// Null leaves the current date unchanged. The text is read in the default time zone. A
		// parse failure prints the stack trace and also keeps the previous value.
		if(inServiceDate != null) {
			try {
				this.inServiceDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(inServiceDate);
				System.out.println("inServiceDate of " + this.getName() +" is "+ this.inServiceDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * set {@link Probe#inServiceDate}
	 * 
	 * @param inServiceDate the inServiceDate to set
	 */
	public void setInServiceDate(Date inServiceDate) {
		this.inServiceDate = inServiceDate;
	}
	
	public boolean isBackward(Date curDate) {
		return Probe.isBackward(this.getName(), curDate);
	}
	
	public static boolean isBackward(String probeName, Date curDate) {
		// Names are checked exactly and case-sensitively. PSP is always backward, and names
		// without the STEREO prefix never are.
		if (probeName.equals("PSP"))
			return true;
		if (probeName.startsWith("STEREO")) {
			try {
				Date startImagery = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2015-07-14T00:00:00");
				Date forcedBackwards = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2023-08-15T00:00:00");

				// Outside the imagery window only STEREO-B is backward. Inside it, both bounds
				// included, only STEREO-A is. Both bounds are read in the default time zone, and
				// curDate must not be null for STEREO names.
				if ((curDate.before(startImagery)) || (curDate.after(forcedBackwards))) {
					if(probeName.equals("STEREO-B"))
						return true;
				}
				else
					return probeName.equals("STEREO-A");
			} catch (ParseException e) {
				Logger.getLogger(Probe.class.getName()).log(Level.SEVERE, null, e);
			}
		}
		return false;
	}
}
