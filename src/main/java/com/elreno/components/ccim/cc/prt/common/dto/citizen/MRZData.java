package com.elreno.components.ccim.cc.prt.common.dto.citizen;

/**
 * DTO containing citizen's Machine Readable Zone information.
 *
 */
public class MRZData 
{
	/** MRZ1 field */
	private String mrz1 = null;
	
	/** MRZ2 field */
	private String mrz2 = null;
	
	/** MRZ3 field */
	private String mrz3 = null;

	/**
	 * @return MRZ1 data from the file
	 */
	public String getMrz1() {
		// Null until set; the setters accept any string, including null, without checking it.
		return mrz1;
	}

	/**
	 * @param mrz1 MRZ1 data from the file
	 */
	public void setMrz1(String mrz1) {
		this.mrz1 = mrz1;
	}

	/**
	 * @return MRZ2 data from the file
	 */
	public String getMrz2() {
		return mrz2;
	}

	/**
	 * @param mrz2 MRZ2 data from the file
	 */
	public void setMrz2(String mrz2) {
		this.mrz2 = mrz2;
	}

	/**
	 * @return MRZ3 data from the file
	 */
	public String getMrz3() {
		return mrz3;
	}

	/**
	 * @param mrz3 MRZ3 data from the file
	 */
	public void setMrz3(String mrz3) {
		this.mrz3 = mrz3;
	}

	/**
	 * Declared final, so subclasses cannot change this text format.
	 */
	@Override
	public final String toString() {
		// Null fields print as the text "null", so an unread line stays visible in the output.
		return "MRZ 1 = " + mrz1 + "\n" + 
								"MRZ 2 = " + mrz2 + "\n" + 
								"MRZ 3 = " + mrz3 + "\n";
	}
}
