/*
 * Holds the track 2 parts as unconverted strings: account number, expiration date and service
 * code; unlike track 1 there is no format code or name.
 */
package com.elreno.components.bankcarddataparser.type.track;

public class BankCardTrack2 extends BankCardTrack
{
	protected final String primaryAccountNumber;
	protected final String expirationDate;
	protected final String serviceCode;
	


	/**
	 * Raw and discretionary data go to the base constructor, and nothing is validated.
	 */
	public BankCardTrack2(String rawData, String primaryAccountNumber,
			String expirationDate, String serviceCode,
			String discretionaryData) 
	{
		super(rawData, discretionaryData);
		this.primaryAccountNumber = primaryAccountNumber;
		this.expirationDate = expirationDate;
		this.serviceCode = serviceCode;
	}



	public String getPrimaryAccountNumber() 
	{
		return primaryAccountNumber;
	}



	public String getExpirationDate() 
	{
		return expirationDate;
	}



	public String getServiceCode() 
	{
		return serviceCode;
	}	
}
