/*
 * Immutable, serializable record of one bank card's data. The card fields are held as card-library
 * objects (account number, name, expiration date, service code), while the issuer, country,
 * currency and bank account fields are plain strings. All of them are set once by the constructor
 * and never changed. Plain getters hand back the stored objects, and a few convenience getters
 * unwrap them to a String or Date, returning null when the object is absent.
 */
package com.elreno.components.bankcarddataparser.type;

import java.io.Serializable;
import java.util.Date;

import us.fatehi.creditcardnumber.AccountNumber;
import us.fatehi.creditcardnumber.ExpirationDate;
import us.fatehi.creditcardnumber.Name;
import us.fatehi.creditcardnumber.ServiceCode;

public class BankCardData implements Serializable
{
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 6253084852668206154L;
	
	private final AccountNumber pan;
	private final Name name;
	private final ExpirationDate expirationDate;
	private final ServiceCode serviceCode;
	
	private final String issuerIdentifier;
	private final String issuerName;
	private final String firstSubsidiaryAccountNumber;
	private final String countryCode;
	private final String currencyCode;
	private final String bban; //Basic Bank Account Number
	private final String iban; //International Bank Account Number
	private final String bicSwift; //Bank Identification Code (BIC) / SWIFT number
	

	
	/**
	 * Stores every argument as given, with no null checks or validation, so absent parts stay null
	 * and the null-tolerant getters below handle them.
	 */
	public BankCardData(AccountNumber pan, ExpirationDate expirationDate,
			Name name, ServiceCode serviceCode, String issuerIdentifier,
			String issuerName, String firstSubsidiaryAccountNumber,
			String countryCode, String currencyCode,
			String bban, String iban, String bicSwift) 
	{
		this.pan = pan;
		this.name = name;
		this.expirationDate = expirationDate;
		this.serviceCode = serviceCode;
		this.issuerIdentifier = issuerIdentifier;
		this.issuerName = issuerName;
		this.firstSubsidiaryAccountNumber = firstSubsidiaryAccountNumber;
		this.countryCode = countryCode;
		this.currencyCode = currencyCode;
		this.bban = bban;
		this.iban = iban;
		this.bicSwift = bicSwift;

	}	

	/**
	 * Returns the digits string held by the wrapped AccountNumber, or null when no account number
	 * was supplied, whereas getPrimaryAccountNumber returns the object itself.
	 */
	public String getAccountNumber()
	{
		if (pan != null)
		{
			return pan.getAccountNumber();
		}
		else
		{
			return null;
		}
	}

	public String getCardHolderName()
	{
		if (name != null)
		{
			return name.getFullName();
		}
		else
		{
			return null;
		}
	}


	public ExpirationDate getExpirationDate() 
	{
		return expirationDate;
	}
	
	/**
	 * Converts through the wrapped ExpirationDate, and gives null when no expiration date was
	 * supplied.
	 */
	public Date getExpirationDateAsDate()
	{
		if (expirationDate != null)
		{
			return expirationDate.getExpirationDateAsDate();
		}
		else
		{
			return null;
		}
	}

	public Name getName() 
	{
		return name;
	}

	public AccountNumber getPrimaryAccountNumber() 
	{
		return pan;
	}	
	
	public ServiceCode getServiceCode()
	{
		return serviceCode;
	}
	
	public String getIssuerIdentifier() 
	{
		return issuerIdentifier;
	}

	public String getIssuerName() 
	{
		return issuerName;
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

	public String getBban() 
	{
		return bban;
	}

	public String getIban() 
	{
		return iban;
	}

	public String getBicSwift() 
	{
		return bicSwift;
	}	
	
	public boolean isExpired()
	{
		return expirationDate.isExpired();
	}
}
