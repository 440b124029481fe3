package fr.meldator.irap.spaceElement;

import fr.meldator.irap.pos.Position;

import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class defines a SpaceElement in the VS.ENV context. It implements 
 * some methods to calculate and return coordinate for 3D display.
 * 
 */

@XmlSeeAlso({ Sun.class, Probe.class, Planet.class, Comet.class })
@XmlType
public class SpaceElement implements Serializable {

	/**
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The logger for the current class.
	 */
	private static final Logger logger = Logger.getLogger(SpaceElement.class.getCanonicalName());

	/**
	 * Name of the element.
	 */
	private String name;
	
	/**
	 * Long name of the element.
	 */
	private String longName;

	/**
	 * ID of the SpaceElement
	 */
	private int id;

	/**
	 * Size of the element to be used in the 3D display
	 */
	private int size;

	/**
	 * Color of the element
	 */
	private String color;

	/**
	 * Step (seconds) between two date for planet position
	 */
	private int step;

	/**
	 * number of data (date or position)
	 */
	private int dataSize;

	// False until setDefined(true) is called, since no constructor sets it.
	private boolean defined;

	/**
	 * Position of the SpaceElement
	 */
	private Position pos = new Position();

	/**
	 * Radius of the element. If no value is set, null is returned.
	 */
	private Double radius;

	/**
	 * Longitude and latitude defined as : (0) longitude angle is measured East from
	 * the Greenwich meridian. Longitude is positive eastward, (1) latitude angle is
	 * measured North from the equator. Latitude is positive northward
	 */
	private double[] attitude = new double[2];

	/**
	 * Start date time for positions vector. It is absolute in seconds from January
	 * the 1st 1970.
	 */
	private long startDateTime = 0;
	
	/**
	 * date values which deterniped the postion/orientation
	 */
	private List<Date> timeValues = null;

	/**
	 * Model coordinates (x, y and z of each position).
	 */
	private List<Position> positions = null;

	// Null until setOrbTimeFiles is called.
	private List<String> orbTimeFiles = null;

	/*
	 * display transform parameters shared by all elements
	 */
	private static double rotate;
	// These fields are static, so one setter call changes the display of every element at once.
	// All start at 0, so every display coordinate is 0 until scale and the translate factors are
	// set.
	private static double translateX;
	private static double translateY;
	private static double translateZ;
	private static double scale;

	/**
	 * calendar shared by all elements to convert times to dates
	 */
	private static GregorianCalendar calendar = new GregorianCalendar();

	/**
	 * create {@link SpaceElement}
	 */
	public SpaceElement() {
		// Leaves the name null, so getLongName also returns null.
		super();
	}

	/**
	 * create {@link SpaceElement}
	 * 
	 * @param name name of the {@link SpaceElement}
	 */
	public SpaceElement(String name) {
		// The long name starts equal to the name.
		super();
		this.setName(name);
		this.setLongName(name);
	}

	/**
	 * create {@link SpaceElement}
	 * 
	 * @param name     name of the {@link SpaceElement}
	 * @param id       ID of the {@link SpaceElement}
	 * @param longName long Name of the {@link SpaceElement}
	 * @param size     size of the {@link SpaceElement}
	 * @param color    color of the {@link SpaceElement}
	 * @param step     step between 2 date
	 * @param dataSize number of data
	 */
	public SpaceElement(String name, String longName, int id, int size, String color, int step, int dataSize) {
		this.setName(name);
		this.setLongName(longName);
		this.setId(id);
		this.setSize(size);
		this.setColor(color);
		this.setStep(step);
		this.setDataSize(dataSize);
	}
	
	/**
	 * create {@link SpaceElement}
	 * 
	 * @param name     name of the {@link SpaceElement}
	 * @param id       ID of the {@link SpaceElement}
	 * @param size     size of the {@link SpaceElement}
	 * @param color    color of the {@link SpaceElement}
	 * @param step     step between 2 date
	 * @param dataSize number of data
	 */
	public SpaceElement(String name, int id, int size, String color, int step, int dataSize) {
		// The long name is set to the name.
		this(name, name, id, size, color, step, dataSize);
	}
	
	/*
	 * Other methods
	 */

	@Override
	public String toString() {
		return this.name + ": long name=" + this.longName + ": id=" + this.id + ",x=" + this.pos.getX() + ",y="
				+ this.pos.getY() + ",z=" + this.pos.getZ() + ": longitude=" + attitude[0] + ",latitude=" + attitude[1]
				+ ",size=" + size + ",color=" + color;
	}

	/**
	 * Calculates and returns the x coordinate of the element in the VS.ENV panel
	 * display.
	 * 
	 * @return the x coordinate of the element in VS.ENV
	 */
	public Double getDisplayX() {
		return this.computeDisplayXCoordinate(this.pos.getX(), this.pos.getY());
	}

	/**
	 * Calculates and returns the y coordinate of the element in the VS.ENV panel
	 * display.
	 * 
	 * @return the y coordinate of the element in VS.ENV
	 */
	public Double getDisplayY() {
		return this.computeDisplayYCoordinate(this.pos.getX(), this.pos.getY());
	}

	/**
	 * Calculates and returns the z coordinate of the element in the VS.ENV panel
	 * display.
	 * 
	 * @return the z coordinate of the element in VS.ENV
	 */
	public Double getDisplayZ() {
		return this.computeDisplayZCoordinate(this.pos.getZ());
	}

	/**
	 * compute the X coordinate of an element. It is calculated from the rotation
	 * matrix of the element.
	 * 
	 * @param x
	 * @param y
	 * @return x
	 */
	public double computeDisplayXCoordinate(double x, double y) {
		// Rotates by rotate radians in the x-y plane, then multiplies by the X factor and scale.
		// Example: x 1, y 0, rotate 0, translateX 2 and scale 3 give 6.
		return (x * Math.cos(getRotate()) - y * Math.sin(getRotate())) * getTranslateX() * getScale();
	}

	/**
	 * compute the Y coordinate of an element. It is calculated from the rotation
	 * matrix of the element.
	 * 
	 * @param x
	 * @param y
	 * @return y
	 */
	public double computeDisplayYCoordinate(double x, double y) {
		// Uses the same rotation as the X coordinate, with translateY as the axis factor.
		return (x * Math.sin(getRotate()) + y * Math.cos(getRotate())) * getTranslateY() * getScale();
	}

	/**
	 * compute the Z coordinate of an element. It is calculated from the rotation
	 * matrix of the element.
	 * 
	 * @param z
	 * @return z
	 */
	public double computeDisplayZCoordinate(double z) {
		// z is not rotated; only translateZ and scale apply.
		return z * getTranslateZ() * getScale();
	}

	/**
	 * returned the position of an element that is displayed on the view. It is
	 * calculated from the rotation matrix of the element.
	 * 
	 * @return the position of the element
	 */
	public List<Position> getDisplayPositions() {
		List<Position> res = new ArrayList<>();
		// positions starts as null and must be set first. New Position objects are built, so the
		// stored positions are left as they are.
		for (Position pos : this.positions) {
			Position displayPos = new Position();
			displayPos.setX(this.computeDisplayXCoordinate(pos.getX(), pos.getY()));
			displayPos.setY(this.computeDisplayYCoordinate(pos.getX(), pos.getY()));
			displayPos.setZ(this.computeDisplayZCoordinate(pos.getZ()));

			res.add(displayPos);
		}
		return res;
	}

	/**
	 * get the {@link Date} of {@link SpaceElement#startDateTime}
	 * 
	 * @return the start date
	 */
	public Date getStartDate() {
		// startDateTime holds seconds while the calendar takes milliseconds. The shared calendar
		// is overwritten on every call, and the returned Date is a separate object.
		calendar.setTimeInMillis(startDateTime * 1000);
		return calendar.getTime();
	}
	
	/**
	 * get the {@link Date} of the end time
	 * 
	 * @return the end date
	 */
	public Date getEndDate() {
		// Works like getStartDate, but with the derived end time.
		calendar.setTimeInMillis(this.getEndTime() * 1000);
		return calendar.getTime();
	}

	/**
	 * @return the startDateTime
	 */
	public long getStartTime() {
		return startDateTime;
	}

	/**
	 * @param startTime the startDateTime to set
	 */
	public void setStartTime(long startTime) {
		this.startDateTime = startTime;
	}
	
	/**
	 * @return the endDateTime
	 */
	public long getEndTime() {
		// The cast comes before the multiplication so the product is computed in long, not int.
		// Example: start 1000, step 60 and dataSize 5 give 1000 + 60 × 4 = 1240. With dataSize 0
		// the result is one step before the start.
		return this.startDateTime + (long) step * (dataSize - 1);
	}

	/**
	 * set Reference date
	 */
	public void setStartDate(Date refDate) {
		// Integer division drops the milliseconds, and refDate must not be null.
		this.startDateTime = refDate.getTime() / 1000 ;
	}

	/**
	 * Utilities for field {@link SpaceElement#pos}
	 */

	/**
	 * get {@link SpaceElement#pos}
	 * 
	 * @return the pos
	 */
	public Position getPosition() {
		return pos;
	}

	/**
	 * set {@link SpaceElement#pos}
	 * 
	 * @param pos the pos to set
	 */
	public void setPosition(Position pos) {
		// Stores the given object, so later edits to it move this element.
		this.pos = pos;
	}

	/**
	 * set {@link SpaceElement#pos}
	 * 
	 * @param x the x to set
	 * @param y the y to set
	 * @param z the z to set
	 */
	public void setPosition(double x, double y, double z) {
		// Writes into the current Position object, so anything sharing it sees the change.
		this.pos.setX(x);
		this.pos.setY(y);
		this.pos.setZ(z);
	}

	/**
	 * get {@link Position#x}
	 * 
	 * @return x
	 */
	public Double getX() {
		return this.pos.getX();
	}

	/**
	 * set {@link Position#x}
	 * 
	 * @param x the x to set
	 */
	public void setX(Double x) {
		this.pos.setX(x);
	}

	/**
	 * get{@link Position#y}
	 * 
	 * @return y
	 */
	public Double getY() {
		return this.pos.getY();
	}

	/**
	 * set {@link Position#y}
	 * 
	 * @param y the y to set
	 */
	public void setY(Double y) {
		this.pos.setY(y);
	}

	/**
	 * get{@link Position#z}
	 * 
	 * @return z
	 */
	public Double getZ() {
		return this.pos.getZ();
	}

	/**
	 * set {@link Position#z}
	 * 
	 * @param z the z to set
	 */
	public void setZ(Double z) {
		this.pos.setZ(z);
	}

	/*
	 * getters and setters
	 */

	/**
	 * Getter for field {@link SpaceElement#name}
	 *
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setter of field {@link SpaceElement#name}
	 *
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * GETTER for field {@link SpaceElement#radius}
	 * 
	 * @return the radius
	 */
	public Double getRadius() {
		return radius;
	}

	/**
	 * SETTER of field {@link SpaceElement#radius}
	 * 
	 * @param radius the radius to set
	 */
	public void setRadius(Double radius) {
		this.radius = radius;
	}

	/**
	 * get {@link SpaceElement#size}
	 * 
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * set {@link SpaceElement#size}
	 * 
	 * @param size the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * get {@link SpaceElement#color}
	 * 
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * set {@link SpaceElement#color}
	 * 
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * GETTER of field {@link SpaceElement#rotate}
	 * 
	 * @return the rotate
	 */
	public static double getRotate() {
		return rotate;
	}

	/**
	 * SETTER of field {@link SpaceElement#rotate}
	 * 
	 * @param rotate the rotate to set
	 */
	public static void setRotate(double rotate) {
		SpaceElement.rotate = rotate;
	}

	/**
	 * GETTER for field {@link SpaceElement#scale}
	 * 
	 * @return the scale
	 */
	public static double getScale() {
		return scale;
	}

	/**
	 * SETTER of field {@link SpaceElement#scale}
	 * 
	 * @param scale the scale to set
	 */
	public static void setScale(double scale) {
		SpaceElement.scale = scale;
	}

	/**
	 * GETTER for field {@link SpaceElement#translateX}
	 * 
	 * @return the translateX
	 */
	public static double getTranslateX() {
		return translateX;
	}

	/**
	 * SETTER of field {@link SpaceElement#translateX}
	 * 
	 * @param translateX the translateX to set
	 */
	public static void setTranslateX(double translateX) {
		SpaceElement.translateX = translateX;
	}

	/**
	 * GETTER for field {@link SpaceElement#translateY}
	 * 
	 * @return the translateY
	 */
	public static double getTranslateY() {
		return translateY;
	}

	/**
	 * SETTER of field {@link SpaceElement#translateY}
	 * 
	 * @param translateY the translateY to set
	 */
	public static void setTranslateY(double translateY) {
		SpaceElement.translateY = translateY;
	}

	/**
	 * GETTER for field {@link SpaceElement#attitude}
	 * 
	 * @return the attitude
	 */
	public double[] getAttitude() {
		// Returns the stored array, so writes to it change this element's attitude.
		return attitude;
	}

	/**
	 * SETTER of field {@link SpaceElement#attitude}
	 * 
	 * @param attitude the attitude to set
	 */
	public void setAttitude(double[] attitude) {
		this.attitude = attitude;
	}

	/**
	 * Getter for field {@link SpaceElement#id}
	 *
	 * @return id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Setter of field {@link SpaceElement#id}
	 *
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Getter for field {@link SpaceElement#step}
	 *
	 * @return step
	 */
	public int getStep() {
		return step;
	}

	/**
	 * Setter of field {@link SpaceElement#step}
	 *
	 * @param step
	 */
	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * get {@link SpaceElement#dataSize}
	 * 
	 * @return the dataSize
	 */
	public int getDataSize() {
		return dataSize;
	}

	/**
	 * set {@link SpaceElement#dataSize}
	 * 
	 * @param dataSize the dataSize to set
	 */
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	/**
	 * get {@link SpaceElement#defined}
	 * 
	 * @return the defined
	 */
	public boolean isDefined() {
		return defined;
	}

	/**
	 * set {@link SpaceElement#positions}
	 * 
	 * @param positions the positions to set
	 */
	public void setPositions(List<Position> positions) {
		this.positions = positions;
		// A null or empty list leaves dataSize unchanged, and step is never touched here.
		if(positions != null && !positions.isEmpty()) {
			this.dataSize = positions.size();
		}
	}

	/**
	 * get {@link SpaceElement#positions}
	 * 
	 * @return the positions
	 */
	public List<Position> getPositions() {
		return positions;
	}

	/**
	 * set {@link SpaceElement#defined}
	 * 
	 * @param defined the defined to set
	 */
	public void setDefined(boolean defined) {
		this.defined = defined;
	}

	/**
	 * get {@link SpaceElement#translateZ}
	 * 
	 * @return the translateZ
	 */
	public static double getTranslateZ() {
		return translateZ;
	}

	/**
	 * set {@link SpaceElement#translateZ}
	 * 
	 * @param translateZ the translateZ to set
	 */
	public static void setTranslateZ(double translateZ) {
		SpaceElement.translateZ = translateZ;
	}

	/**
	 * get {@link SpaceElement#longName}
	 * 
	 * @return the longName if not set return {@link SpaceElement#name}
	 */
	public String getLongName() {
		// An empty long name counts as unset, so the name is returned instead.
		if (longName == null || longName.isEmpty()) {
			return name;
		}
		return longName;
	}

	/**
	 * set {@link SpaceElement#longName}
	 * 
	 * @param longName the longName to set
	 */
	public void setLongName(String longName) {
		this.longName = longName;
	}
	
	/**
	 * get {@link SpaceElement#timeValues}
	 * 
	 * @return the timeValues
	 */
	public List<Date> getTimeValues() {
		return timeValues;
	}

	/**
	 * set {@link SpaceElement#timeValues}
	 * 
	 * @param timeValues the timeValues to set
	 */
	public void setTimeValues(List<Date> timeValues) {
		this.timeValues = timeValues;
		// A null or empty list leaves dataSize and step unchanged.
		if(timeValues != null && !timeValues.isEmpty()) {
			this.dataSize = timeValues.size();
			// a single date gives no interval to derive a step from
			if (timeValues.size() > 1) {
				// Gives the average spacing in whole seconds, with each date truncated to seconds
				// before subtracting. Example: 0 s, 3 s and 7 s give (7 − 0) / 2 = 3. Only the
				// first and last dates count, so if the last is earlier the step is negative.
				this.step = (int) ((timeValues.get(timeValues.size() - 1).getTime() / 1000 - timeValues.get(0).getTime() / 1000)/ (timeValues.size() - 1));
			}
		}
	}

	/**
	 * get {@link SpaceElement#orbTimeFiles}
	 * 
	 * @return the orbTimeFiles
	 */
	public List<String> getOrbTimeFiles() {
		return orbTimeFiles;
	}

	/**
	 * set {@link SpaceElement#orbTimeFiles}
	 * 
	 * @param orbTimeFiles the orbTimeFiles to set
	 */
	public void setOrbTimeFiles(List<String> orbTimeFiles) {
		this.orbTimeFiles = orbTimeFiles;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality is on id alone, across subclasses, so a Probe and a Planet with the same id are
		// equal.
		if(obj instanceof SpaceElement ) {
			if(((SpaceElement) obj).getId() == this.getId()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(this.getId());
	}
}
