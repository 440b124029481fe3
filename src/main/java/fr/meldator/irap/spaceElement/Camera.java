package fr.meldator.irap.spaceElement;

import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;

/**
 * This class describe camera of {@link Instrument} model.
 * 
 *
 */
@XmlType
public class Camera implements Serializable {

	/**
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Camera name
	 */
	private String name;

	/**
	 * Camera id
	 */
	private int id;

	/**
	 * Camera color
	 */
	private String color;

	/**
	 * name of associated {@link Instrument}
	 */
	private String instrument;

	/**
	 * angle of field of view
	 */
	private double angleFov;
	
	/**
	 * extent of field of view
	 */
	private double extentFov;

	/**
	 * parameter for observation projection layout : is camera symetric from her center
	 */
	private boolean symmetric = false;

	/**
	 * create {@link Camera}
	 */
	public Camera() {
	}

	/**
	 * create {@link Camera} with initial value
	 * 
	 * @param name       name of the camera
	 * @param id         id of the camera
	 * @param color      color of picture of the camera
	 * @param instrument name of associated {@link Instrument}
	 */
	public Camera(String name, int id, String color, String instrument) {
		// Only these four fields are set, so angleFov and extentFov stay 0 and symmetric stays
		// false.
		setName(name);
		setId(id);
		setColor(color);
		setInstrument(instrument);
	}

	/**
	 * create {@link Camera} with initial value
	 * 
	 * @param name       name of the camera
	 * @param id         id of the camera
	 * @param color      color of picture of the camera
	 * @param instrument name of associated {@link Instrument}
	 * @param extentFov  extent of fov of the camera
	 * @param angleFov   angle of fov of the camera
	 */
	public Camera(String name, int id, String color, String instrument, double extentFov, double angleFov) {
		// This signature takes extent before angle, while the seven-argument one takes angle
		// before extent. The call swaps them back so each value reaches its own field. Example:
		// passing 2.0 then 30.0 gives extentFov 2.0 and angleFov 30.0.
		this(name, id, color, instrument, angleFov, extentFov, false);
	}

	/**
	 * create Camera with initial value
	 * 
	 * @param name       name of the camera
	 * @param id         id of the camera
	 * @param color      color of picture of the camera
	 * @param instrument name of associated {@link Instrument}
	 * @param angleFov   angle of fov of the camera
	 * @param extentFov  extent of fov of the camera
	 * @param symmetric  return if camera is symetric from her center
	 */
	public Camera(String name, int id, String color, String instrument, double angleFov, double extentFov,
			boolean symmetric) {
		// Delegates to the four-argument constructor, then replaces its defaults for the field of
		// view and symmetry.
		this(name, id, color, instrument);
		setExtentFov(extentFov);
		setAngleFov(angleFov);
		setSymmetric(symmetric);
	}

	/*
	 * other methods
	 */
	@Override
	public String toString() {
		// Angle is shown before extent, following the seven-argument constructor rather than the
		// six-argument one.
		return name + ": id=" + id + ",instrument=" + instrument + ",angle=" + angleFov + ",extent=" + extentFov
				+ ": isSymmetric=" + isSymmetric() + ",color=" + color;
	}

	/*
	 * getters and setters
	 */
	/**
	 * get {@link Camera#name}
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * set {@link Camera#name}
	 * 
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * get {@link Camera#id}
	 * 
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * set {@link Camera#id}
	 * 
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * get {@link Camera#color}
	 * 
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * set {@link Camera#color}
	 * 
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * get {@link Camera#symmetric}
	 * 
	 * @return the symmetric
	 */
	public boolean isSymmetric() {
		return symmetric;
	}

	/**
	 * set {@link Camera#symmetric}
	 * 
	 * @param symmetric the symmetric to set
	 */
	public void setSymmetric(boolean symmetric) {
		this.symmetric = symmetric;
	}

	/**
	 * get {@link Camera#instrument}
	 * 
	 * @return the instrument
	 */
	public String getInstrument() {
		return instrument;
	}

	/**
	 * set {@link Camera#instrument}
	 * 
	 * @param instrument the instrument to set
	 */
	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	/**
	 * get extent Fov
	 * 
	 * @return the extentFov
	 */
	public double getExtentFov() {
		return extentFov;
	}

	/**
	 * set {@link Camera#extentFov}
	 * 
	 * @param extentFov the extentFov to set
	 */
	public void setExtentFov(double extentFov) {
		this.extentFov = extentFov;
	}

	/**
	 * get {@link Camera#angleFov}
	 * 
	 * @return the angleFov
	 */
	public double getAngleFov() {
		return angleFov;
	}

	/**
	 * set {@link Camera#angleFov}
	 * 
	 * @param angleFov the angleFov to set
	 */
	public void setAngleFov(double angleFov) {
		this.angleFov = angleFov;
	}
}
