/*
 * Checked, message-only exception declared by every card service method that takes a PIN.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class PinBlockedException extends Exception
{
	private static final long serialVersionUID = -4484094510722961066L;

	public PinBlockedException(String message) {
		super(message);
	}
}
