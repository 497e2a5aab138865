/*
 * Collects fixed strings, mostly standard Java Cryptography Architecture names. These are the "BC"
 * provider name, the SHA-1 and SHA1PRNG algorithm names, and DESede and RSA transformations. It
 * also holds the UTF-8 charset name and a few literal tags. The class cannot be instantiated.
 */
package com.elreno.projects.middleware.pteid.enums;

public final class StringConstants {

	private StringConstants() {
	}

	public static final String BOUNCYCASTLE_PROV = "BC";

	public static final String RETAIL_MAC = "ISO9797ALG3MAC";

	public static final String SHA1 = "SHA-1";

	public static final String DES_ALG = "DESede";

	/**
	 * With NoPadding, a DESede Cipher accepts only input whose length is a multiple of the 8-byte
	 * block.
	 */
	public static final String DES_MODE = "DESede/CBC/NoPadding";

	public static final String RSA = "RSA";

	public static final String RSA_MODE = "RSA/None/NoPadding";

	public static final String SR_ALG = "SHA1PRNG";

	public static final String ENCODING = "UTF-8";

	public static final String AUTO = "AUTO";

	/**
	 * The escaped backslash leaves one literal backslash, so the value is "\certs", a
	 * Windows-style path separator.
	 */
	public static final String CERTS = "\\certs";

	public static final String AUTH = "AUTH";

	public static final String SIGN = "SIGN";
	
	public static final String EID_COUNTRY = "PT";
	
	public static final String ACTIVO = "0001";

}
