/*
 * Checked exception that readBinary, selectIasApplet and selectSpecificFolder throw when the card
 * rejects a select or read command, so the card-reading getters that use them pass it on.
 */
package com.elreno.components.ccim.exceptions;

@SuppressWarnings("javadoc")
public class InvalidApduResponseException extends Exception {

    private static final long serialVersionUID = 1766348149508405342L;

    public InvalidApduResponseException() {
	super();
    }

    public InvalidApduResponseException(String erro) {
	super(erro);
    }

    public InvalidApduResponseException(Throwable erro) {
	super(erro);
    }

    public InvalidApduResponseException(String message, Throwable erro) {
	super(message, erro);
    }
}
