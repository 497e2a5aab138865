/*
 * Holds the short code strings for errors, each returned by toString. Globally, the status prefix
 * is "0093-". Constants are grouped in three levels plus digit and tens constants. No method here
 * joins the codes. Codes repeat across groups, so the string alone does not show which constant
 * produced it.
 */
package com.elreno.projects.middleware.pteid.enums;

/**
 * Many constants share one string; for example P_PTEID, C_PTAPI and M_PTAPI are all "00". Compare
 * the constants themselves, not their toString results, to tell them apart.
 */
public enum Errors {

	// Global Status
	ID("0093-"),

	/// CODES
	// first level
	P_PTEID("00"),
	P_BEANS("01"),
	P_IMPLS("02"),
	P_UTILS("03"),
	P_SM("04"),
	P_SOD("05"),
	P_VALIDATIONS("06"),
	P_CAP("07"),

	// second level
	C_PTAPI("00"),
	C_PTEIDBEAN("00"),
	C_PTEIDADDRESSBEAN("01"),
	C_PTEIDCERTIFICATES("02"),
	C_PTEIDIMPL("00"),
	C_SODIMPL("00"),
	C_OCSPCLIENT("01"),
	C_BEANSUTILS("00"),
	C_CRYPTUTILS("01"),
	C_PHOTOUTILS("02"),
	C_PTEIDAPDUUTILS("03"),
	C_PTVALIDATOR("00"),
	C_SMNEGOTIATE("00"),
	C_SMEXTERNALAUTH("01"),
	C_SMINTERNALAUTH("02"),

	// third level
	M_PTAPI("00"),
	M_INITDETECTCARD("01"),
	M_REDETECTCARD("02"),

	M_FILLDATA("00"),
	M_SETCERTAUTH("00"),
	M_SETCERTSIGN("01"),
	M_SETCERTSIGNCA("02"),
	M_SETCERTAUTHCA("03"),
	M_SETCERTROOT("04"),
	M_CERTAUTH("05"),
	M_CERTSIGN("06"),
	M_CERTSIGNCA("07"),
	M_CERTAUTHCA("08"),
	M_CERTROOT("09"),

	M_GETCIAINFO("00"),
	M_GETSOD("01"),
	M_PK_ICC_AA("02"),
	M_GETACTIVATEDSTATE("03"),
	M_GETCERTSIGN("04"),
	M_GETCERTAUTH("05"),
	M_GETCERTSUBCA("06"),
	M_GETCERTROOTCA("07"),
	M_GETCERTROOT("08"),
	M_GETCERTCHAIN("09"),

	M_GETPERSONALDATA("09"),
	M_GETPHOTO("10"),
	M_GETPERSONALADDRESS("11"),
	M_GETPUBLICNOTEPAD("12"),
	M_SETPUBLICNOTEPAD("13"),

	M_PERFORMDIGITALSIGNATURE("14"),
	M_PERFORMDIGITALAUTHENTICATION("15"),
	M_PERFORMCVCAUTHENTICATION("16"),
	M_PERFORMPKCS7("17"),
	M_SETCARDCHANNEL("17"),

	M_VALIDATESODS("18"),

	M_GETPUKTRIES("19"),
	M_GETPINTRIES("20"),
	M_SETPIN("21"),
	M_SETPUK("22"),
	M_INSERTPUK("23"),
	M_GETPHOTOCBEFF("34"),

	M_INSERTADDRESSPIN("25"),
	M_SETADDRESSPIN("26"),
	M_INSERTADDRESSPUK("27"),
	M_SETADDRESSPUK("28"),

	M_SETSIGNPUK("29"),
	M_INSERTSIGNPIN("30"),
	M_SETSIGNPIN("31"),

	M_INSERTAUTHPUK("32"),
	M_SETAUTHPUK("33"),
	M_INSERTAUTHPIN("34"),
	M_SETAUTHPIN_NOCAP("35"),
	M_SETAUTHPIN("36"),

	M_DECODESODFILE("00"),
	M_GETDGROUPSSOD("01"),
	M_HASHDGROUPS("02"),
	M_BUILDHASHLDS("03"),
	M_VALIDATEDGROUPS("04"),
	M_VALIDATELDS("05"),
	M_VALIDATESIGNATURE("06"),
	M_VALIDATECERTIFICATECHAIN("07"),

	M_OCSPREQUEST("00"),

	M_STRINGFROMCARD("00"),
	M_GETPHOTOWITHOUTCBEFF("00"),
	M_GETPHOTOSIZE("01"),

	M_SELECTSPECIFICFILE("00"),
	M_GETTRIES("01"),
	M_INSERTPIN("02"),
	M_SENDAPDUCOMMAND("03"),

	M_VALIDATECRYPTOPERATION("00"),
	M_VALIDATESOD("01"),
	M_VALIDATEPKCS7("02"),

	M_DHSELECTAPPLET("00"),
	M_READPUBKICCAUT("01"),
	M_GETDHPARAMS("02"),
	M_SENDKIF("03"),
	M_DERIVESESSIONKEYS("04"),
	M_VERIFYCVC("05"),

	M_SETEXTERNALAUTH("00"),
	M_GETCARDCHALLENGE("01"),
	M_CREATECHASH("02"),
	M_SENDEXTERNALAUTHCMD("03"),

	M_SMMSESETINTAUTH("00"),
	M_INTERNALAUTHENTICATE("01"),
	M_DECRIPTINTAUTRESP("02"),
	M_HANDLEICCSIG("03"),
	M_VALIDATEICCHASH("04"),

	M_MACISO9797ALG3("00"),
	M_ENCRIPTDESEDE("01"),
	M_DECRIPTDESEDE("02"),
	M_ENCRIPTRSA("03"),
	M_DECRIPTRSA("04"),
	M_CREATERSAPUB("05"),
	M_CREATERSAPRIV("06"),

	M_CREATECMSGENERATOR("07"),
	M_BUILDPKCS7("08"),
	M_VALIDATECERTCHAIN("09"),

	/**
	 * SR_0 to SR_9 each hold a single digit "0" to "9". R_00 to R_90 hold the two-digit multiples
	 * of ten "00" to "90".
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

	// independent details
	R_FAILURE("FF");

	/**
	 * Java serializes an enum constant by its name only, so transient changes nothing here. The
	 * string comes back through the constructor when the class loads.
	 */
	private transient String string;

	private Errors(final String string) {
		this.string = string;
	}

	@Override
	public String toString() {
		return string;
	}

}
