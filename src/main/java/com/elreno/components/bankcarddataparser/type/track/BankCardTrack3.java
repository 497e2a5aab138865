/*
 * Holds the track 3 parts as unconverted strings: issuer identifier, first subsidiary account
 * number, country code and currency code, plus the base class's raw text and discretionary data.
 * BankCardData carries String fields with these same four names.
 */
package com.elreno.components.bankcarddataparser.type.track;

public class BankCardTrack3 extends BankCardTrack
{
	protected final String issuerIdentifier;
	protected final String firstSubsidiaryAccountNumber;
	protected final String countryCode;
	protected final String currencyCode;

	
	/**
	 * Stores each string as given; none is parsed or checked.
	 */
	public BankCardTrack3(String rawData, String issuerIdentifier,
			String firstSubsidiaryAccountNumber, String countryCode,
			String currencyCode, String discretionaryData) 
	{
		super(rawData, discretionaryData);
		this.issuerIdentifier = issuerIdentifier;
		this.firstSubsidiaryAccountNumber = firstSubsidiaryAccountNumber;
		this.countryCode = countryCode;
		this.currencyCode = currencyCode;
	}


	public String getIssuerIdentifier() 
	{
		return issuerIdentifier;
	}


	public String getFirstSubsidiaryAccountNumber() 
	{
		return firstSubsidiaryAccountNumber;
	}


	public String getCountryCode() 
	{
		return countryCode;
	}


	public String getCurrencyCode() 
	{
		return currencyCode;
	}
}
