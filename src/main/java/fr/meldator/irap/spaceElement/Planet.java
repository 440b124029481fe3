package fr.meldator.irap.spaceElement;

/**
 * This class defines a Planet in the VS.ENV context.
 * 
 */
public class Planet extends SpaceElement {

	/*
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * create {@link Planet}
	 */
	public Planet() {
		super();
	}

	/**
	 * create {@link Planet} with name
	 * 
	 * @param name name of the {@link Planet}
	 */
	public Planet(String name) {
		// The long name is also set to this name.
		super(name);
	}

	/**
	 * create {@link Planet}
	 * 
	 * @param name     name of the {@link Planet}
	 * @param id       ID of the {@link Planet}
	 * @param size     size of the {@link Planet}
	 * @param color    color of the {@link Planet}
	 * @param step     step between 2 date
	 * @param dataSize number of data
	 */
	public Planet(String name, int id, int size, String color, int step, int dataSize) {
		// The long name equals the name, since no Planet constructor takes a separate long name.
		super(name, id, size, color, step, dataSize);
	}
}
