/*
 * A checked exception that carries only a message, so callers must declare it or catch it.
 */
package fr.meldator.irap.pt.client.controller.tools.plot;

public class IllegalLogarithmicRangeException extends Exception {


	private static final long serialVersionUID = -5868140084252663530L;

	public IllegalLogarithmicRangeException(String message) {
        super(message);
    }
}
