/*
 * Checked exception declared by every PIN-taking service method, also carrying the count of PIN
 * attempts left.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class WrongPinException extends Exception 
{
	private static final long serialVersionUID = -4484094510722961066L;

	/**
	 * Boxed Integer, so null is accepted and handed back unchanged by the getter.
	 */
	private final Integer remainingPinAttempts;

	public WrongPinException(Integer remainingPinAttempts, String message) 
	{
		super(message);
		this.remainingPinAttempts = remainingPinAttempts;
	}

	public Integer getRemainingPinAttempts() 
	{
		return remainingPinAttempts;
	}
}
