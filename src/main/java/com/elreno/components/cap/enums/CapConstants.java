package com.elreno.components.cap.enums;

/**
 * This class keeps the configuration needed for cap component.
 *
 */
public final class CapConstants {
	/**
	 * Constant for the pan.
	 */
	public static final String PAN = "pan";
	
	/**
	 * Constant for panseqnumber.
	 */
	public static final String PANSEQNUMBER = "panseqnumber";
	
	/**
	 * Constant string for PIN.
	 */
	public static final String PIN = "pin";
	
	/**
	 * Constant string for CDOL1.
	 */
	public static final String CDOL1 = "cdol1";
	
	/**
	 * CDOL1 card stub value.
	 */
	public static final String CDOL1DATA =
			"0000000000000000000000000000800000000000000000000000000000";
	
	/**
	 * Constant string for ATC.
	 */
	public static final String ATC = "atc";
	
	/**
	 * Constant string for ARQC.
	 */
	public static final String ARQC = "arqc";
	
	/**
	 * Constant string for COUNTER.
	 */
	public static final String COUNTER = "counter";
	
	/**
	 * Record value for counter.
	 */
	public static final String COUNTERVALUE = "0";
	
	/**
	 * Pin try counter.
	 */
	public static final String PINTRYCOUNTER = "pintrycounter";
	
	/**
	 * Apdu to perform servers action.
	 */
	public static final String APDU = "apdu";
	
	/**
	 * Constant string for HTTP_ERROR.
	 */
	public static final String HTTP_ERROR = "HTTP Status 500";
	
	/**
	 * Constant string for STATUSERROR.
	 */
	public static final String STATUSERROR = "Expected Response Fail";
	
	/**
	 * Private constructor for CapConstants.
	 */
	private CapConstants() {
		
	}
	
	/**
	 * @return the ERROR_IDPP
	 */
	public static String getErrorIDPP() {
		// Starts as an empty string, so error codes built before identifyCardCAP sets it carry no
		// module prefix.
		return errorIDPP;
	}

	/**
	 * @param error_IDPP the ERROR_IDPP to set
	 */
	public static void setErrorIDPP(final String error_IDPP) {
		// Static and shared by every caller, so the latest call to identifyCardCAP decides the
		// prefix used in all later error codes.
		CapConstants.errorIDPP = error_IDPP;
	}

	/**
	 * Error id string.
	 */
	private static String errorIDPP = "";
}
