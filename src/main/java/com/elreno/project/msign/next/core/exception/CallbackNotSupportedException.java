/*
 * Checked exception whose message is always the fixed text "Callback not supported".
 */
package com.elreno.project.msign.next.core.exception;

public class CallbackNotSupportedException extends Exception {

	public CallbackNotSupportedException() {
		super("Callback not supported");
	}
}
