/*
 * Checked, message-only exception declared by getAddressData alongside its PIN and card errors.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class InvalidAddressDataException extends Exception {
	
	private static final long serialVersionUID = 2754387848013414811L;

	public InvalidAddressDataException(String message) {
		super(message);
	}
}
