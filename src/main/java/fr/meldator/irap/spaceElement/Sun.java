package fr.meldator.irap.spaceElement;

/**
 * This class defines the Sun in the VS.ENV context.
 * 
 *
 */

public class Sun extends SpaceElement {

	/**
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * create {@link Sun}
	 */
	public Sun() {
		// The name and long name become SUN, and the id is fixed at 10.
		super("SUN");
		this.setId(10);
	}

	/**
	 * create {@link Sun}
	 * 
	 * @param name name of the {@link Sun}
	 */
	public Sun(String name, int id, int size, String color, int step, int dataSize) {
		// The long name equals the name.
		super(name, name, id, size, color, step, dataSize);
	}
}
