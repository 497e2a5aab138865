/*
 * Checked, message-only exception declared by the five certificate getters of the card service.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class InvalidCertificateDataException extends Exception {
	
	private static final long serialVersionUID = 1662918640610199573L;

	public InvalidCertificateDataException(String message) {
		super(message);
	}
}
