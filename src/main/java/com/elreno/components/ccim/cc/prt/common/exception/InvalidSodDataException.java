/*
 * Checked, message-only exception that only getSODData declares among the card service methods.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class InvalidSodDataException extends Exception 
{
	private static final long serialVersionUID = 1530141188140150900L;
	
	public InvalidSodDataException(String message)  
	{
		super(message);
	}
}
