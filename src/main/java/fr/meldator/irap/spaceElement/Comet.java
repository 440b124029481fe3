package fr.meldator.irap.spaceElement;

/**
 * This class defines a Comet in the VS.ENV context. 
 * 
 */
public class Comet extends SpaceElement {

	/**
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * default value for the comet size
	 */
	private final static int DEFAULT_SIZE = 4;

	/**
	 * default value for the comet color
	 */
	private final static String DEFAULT_COLOR = "#FFA500";

	/**
	 * create {@link Comet}
	 */
	public Comet() {
		// A no-argument constructor lets JAXB create instances when reading the SpaceElement
		// subclasses.
		super();
	}

	/**
	 * create {@link Comet} with name
	 * 
	 * @param name name of the {@link Comet}
	 */
	public Comet(String name) {
		// The long name is set to the same value as the name.
		super(name);
	}

	/**
	 * create {@link Comet}
	 * 
	 * @param name     name of the {@link Comet}
	 * @param id       ID of the {@link Comet}
	 * @param size     size of the {@link Comet}
	 * @param color    color of the {@link Comet}
	 * @param step     step between 2 date
	 * @param dataSize number of data
	 */
	public Comet(String name, int id, int size, String color, int step, int dataSize) {
		// The long name becomes the name, through SpaceElement's six-argument constructor.
		super(name, id, size, color, step, dataSize);
	}

	/**
	 * create Comet
	 * 
	 * @param name former name of the comet
	 * @param longName long name of the comet
	 * @param id       ID of the {@link Comet}
	 * @param size     size of the {@link Comet}
	 * @param color    color of the {@link Comet}
	 * @param step     step between 2 date
	 * @param dataSize number of data
	 */
	public Comet(String name, String longName, int id, int size, String color, int step, int dataSize) {
		super(name, longName, id, size, color, step, dataSize);
	}
	
	/**
	 * create {@link Comet} with default value for size and color
	 * 
	 * @param name     name of the {@link Comet}
	 * @param id       ID of the {@link Comet}
	 * @param step     step between 2 date
	 * @param dataSize number of data
	 */
	public Comet(String name, int id, int step, int dataSize) {
		// Uses the class defaults of size 4 and color #FFA500, and the long name equals the name.
		super(name, id, DEFAULT_SIZE, DEFAULT_COLOR, step, dataSize);
	}

}
