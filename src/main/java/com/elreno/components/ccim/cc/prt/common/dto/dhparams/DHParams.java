package com.elreno.components.ccim.cc.prt.common.dto.dhparams;

/**
 * Diffie-Hellman parameters read from the card (G, P and Q), with the CVC CA public key and the
 * card authentication public key, all hex encoded.
 */
public class DHParams 
{
	/**
	 * There are setters but no getters, so these values cannot be read back through this class.
	 * All start null.
	 */
	private String g;
	private String p;
	private String q;
	private String cvcCAPublicKey;
	private String cardAuthPublicKey;

	public void setG(String g) 
	{
		this.g = g;
	}

	public void setP(String p) 
	{
		this.p = p;
	}

	public void setQ(String q) 
	{
		this.q = q;
	}

	public void setCvcCAPublicKey(String cvcCAPublicKey) 
	{
		this.cvcCAPublicKey = cvcCAPublicKey;
	}

	public void setCardAuthPublicKey(String cardAuthPublicKey) 
	{
		this.cardAuthPublicKey = cardAuthPublicKey;
	}
}
