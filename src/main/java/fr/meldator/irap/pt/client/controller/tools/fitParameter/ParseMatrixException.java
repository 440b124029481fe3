/*
 * Checked exception whose only state is the message given to its constructor.
 */
package fr.meldator.irap.pt.client.controller.tools.fitParameter;

public class ParseMatrixException extends Exception {
    private static final long serialVersionUID = -2562417004022106138L;
    public ParseMatrixException(String msg) {
        super(msg);
    }
}
