/*
 * Checked, message-only exception declared by many card service getters, including every
 * certificate getter.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class UnsupportedCitizenCardFile extends Exception {

	private static final long serialVersionUID = -7017029082034388031L;
	
	public UnsupportedCitizenCardFile(String message) {
		super(message);
	}
}
