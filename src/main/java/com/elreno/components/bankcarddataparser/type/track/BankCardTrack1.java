/*
 * Holds the track 1 parts as unconverted strings: format code, account number, name, expiration
 * date and service code, with the raw text and discretionary data kept by the base class.
 */
package com.elreno.components.bankcarddataparser.type.track;

public class BankCardTrack1 extends BankCardTrack
{

	protected final String formatCode;
	protected final String primaryAccountNumber;
	protected final String name;
	protected final String expirationDate;
	protected final String serviceCode;	

	
	
	/**
	 * Discretionary data comes last in the argument list but is handed to the base constructor
	 * together with the raw data.
	 */
	public BankCardTrack1(String rawData, String formatCode,
			String primaryAccountNumber, String name, String expirationDate,
			String serviceCode, String discretionaryData) 
	{
		super(rawData, discretionaryData);
		this.formatCode = formatCode;
		this.primaryAccountNumber = primaryAccountNumber;
		this.name = name;
		this.expirationDate = expirationDate;
		this.serviceCode = serviceCode;
	}


	public String getFormatCode() 
	{
		return formatCode;
	}


	public String getPrimaryAccountNumber() 
	{
		return primaryAccountNumber;
	}


	public String getName() 
	{
		return name;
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
