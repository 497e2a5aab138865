/*
 * Checked exception declared by getCitizenData and getDiffieHellmanParams, built from a message
 * alone or a message plus a causing Exception.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class InvalidCitizenDataException extends Exception {

	private static final long serialVersionUID = 3868838571477812296L;
	
	public InvalidCitizenDataException(String message) {
		super(message);
	}
	
	public InvalidCitizenDataException(String message, Exception e) {
		super(message, e);
	}
}
