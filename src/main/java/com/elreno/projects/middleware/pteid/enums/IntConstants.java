/*
 * Groups int constants: three small indexes 0 to 2 named for the PINs, plus fixed sizes and
 * offsets named for card files. The class cannot be instantiated.
 */
package com.elreno.projects.middleware.pteid.enums;

public final class IntConstants {

	private IntConstants() {
	}

	public static final int AUTHPIN = 0;

	public static final int SIGNPIN = 1;

	public static final int ADDRESSPIN = 2;

	public static final int CIA_FILESIZE = 48;

	public static final int SOD_FILESIZE = 4000;

	public static final int CAAPK_INIT = 1372;

	public static final int CAAPK_EOF = 1503;

	/**
	 * Aliases CAAPK_INIT (1372). Changing that value also changes this one.
	 */
	public static final int CITIZEN_FILESIZE = CAAPK_INIT;

	public static final int EOF_FILESIZE = 15500;

	/**
	 * Aliases CAAPK_EOF (1503), so this value moves together with it.
	 */
	public static final int BEGIN_PHOTO = CAAPK_EOF;
	
	public static final int NOTEPAD_FILESIZE = 1000;
	
	public static final int ADDRESS_FILESIZE = 1200;
	
	public static final int TRACE_FILESIZE = 6;

	public static final int CBEFF_HEADER = 34;
}
