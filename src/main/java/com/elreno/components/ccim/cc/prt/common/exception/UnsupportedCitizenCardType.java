/*
 * Checked exception carrying only a message, passed unchanged to the Exception superclass.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class UnsupportedCitizenCardType extends Exception {
	
	private static final long serialVersionUID = -6498945133834095857L;

	public UnsupportedCitizenCardType(String message) {
		super(message);
	}
}
