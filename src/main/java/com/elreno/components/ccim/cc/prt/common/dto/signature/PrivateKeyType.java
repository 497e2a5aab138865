/*
 * Names the two private key kinds, each holding a fixed display designation returned by
 * getDesignation.
 */
package com.elreno.components.ccim.cc.prt.common.dto.signature;

public enum PrivateKeyType 
{
	AUTHENTICATION("Authentication"),
	SIGNATURE("Signature");

	private final String designation;

	private PrivateKeyType(String designation) 
	{
		this.designation = designation;
	}

	public String getDesignation() 
	{
		return designation;
	}
}
