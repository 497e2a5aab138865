package com.elreno.components.cap.enums;

/**
 * This Enumerator has all the possible errors that can be raised for CAP
 * support modules.
 *
 */
public enum Errors {
	
	/*
	 * Error codes for knowing where the error was throw.
	 */
	C_CAPIMPL("00"),
	/**
	 * Codes are reused across classes and methods, so one code means something only together with
	 * the class and method parts around it.
	 */
	C_CAPCARD("00"),
	C_CAPCOMMANDS("01"),
	C_CAPFACTORY("00"),
	C_CONFIGURATORPROPSCAP("01"),
	C_IDENTIFYCAP("02"),
	C_CAPCONNECTION("00"),
	C_CAPUTILS("00"),
	C_JSONUTILS("01"),
	C_NETWORKLOCALUTILS("02"),
	
	
	/*
	 * Error codes for the method that threw the error.
	 */
	M_SETPINCAP("00"),
	M_INSERTPINCAP("01"),
	M_GETCARDPARAMETERS("00"),
	M_RESETSCRIPTCOUNTER("01"),
	M_CREATEOTP("02"),
	M_CHANGEUNLOCKPIN("03"),
	M_GETPARAMETERESOTP("04"),
	M_INITCONNECTION("00"),
	M_GETPROCESSINGOPTIONS("01"),
	M_READRECORD("02"),
	M_GETINSTANCE("00"),
	M_GETATR("00"),
	M_GETATRMASK("01"),
	M_GETPATH("02"),
	M_GETSERVER("03"),
	M_GETPOSTS("04"),
	M_GETMESSAGES("05"),
	M_GETTRUSTSTOREPASSWORD("06"),
	M_IDENTIFYCARDCAP("00"),
	M_LOADCONFIGS("00"),
	M_CONNECT("01"),
	M_REQUESTPINAPDU("02"),
	M_POSTPINRESPONSE("03"),
	M_RESETCOUNTER("04"),
	M_RESETCOUNTERRESPONSE("05"),
	M_GETTRUSTEDSTORE("00"),
	M_GETKEYSTORE("01"),
	M_GETAC("00"),
	M_GETATC("01"),
	M_GETCID("02"),
	M_GETIAD("03"),

	/*
	 * Error codes for errors found reading a message response from the server.
	 */
	SR_0("0"),
	SR_1("1"),
	SR_2("2"),
	SR_3("3"),
	SR_4("4"),
	SR_5("5"),
	SR_6("6"),
	SR_7("7"),
	SR_8("8"),
	SR_9("9"),

	/*
	 * Error codes for errors found in general
	 */
	R_00("00"),
	R_10("10"),
	R_20("20"),
	R_30("30"),
	R_40("40"),
	R_50("50"),
	R_60("60"),
	R_70("70"),
	R_80("80"),
	R_90("90"),
	R_FAILURE("FF");

	/**
	 * Each error code is the module prefix, then a class code, a method code and a result code
	 * joined in that order.
	 */
	private transient String string;

	/**
	 * Constructor for Errors.
	 */
	Errors(String string) {
		this.string = string;
	}

	@Override
	public String toString() {
		// Returns the raw code rather than the constant name, so concatenation yields codes such
		// as "02" + "00" + "10".
		return string;
	}

}
