/*
 * Lists the four digest choices that performAuthentication and performSignature accept.
 */
package com.elreno.components.ccim.cc.prt.common.dto.signature;

public enum DigestAlgorithm 
{
	SHA1, 
	SHA256,
	SHA384,
	SHA512;
}
