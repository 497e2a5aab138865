/*
 * Checked exception declared by getMRZData, built from a message alone or a message plus a
 * Throwable cause.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class InvalidMRZDataException extends Exception {

	private static final long serialVersionUID = 8410712481944641724L;
	
	public InvalidMRZDataException(String message) {
		super(message);
	}
	
	public InvalidMRZDataException(String message, Throwable e) {
		super(message, e);
	}
}
