/*
 * Checked exception declared by getCitizenPhotoData; its second constructor accepts any Throwable
 * as cause, not only an Exception.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class InvalidCitizenPhotoDataException extends Exception {

	private static final long serialVersionUID = 6145360670055713112L;
	
	public InvalidCitizenPhotoDataException(String message) {
		super(message);
	}

	public InvalidCitizenPhotoDataException(String message, Throwable e) {
		super(message, e);
	}
}
