/*
 * Checked, message-only exception declared by every card service method that takes a PIN.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class InvalidPinFormatException extends Exception
{
	private static final long serialVersionUID = 3621673485369033078L;
	
	public InvalidPinFormatException(String message){
		super(message);
	}
}
