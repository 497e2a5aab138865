/*
 * Base for a card track: keeps its raw text and discretionary data in protected final fields that
 * subclasses read directly.
 */
package com.elreno.components.bankcarddataparser.type.track;

public class BankCardTrack 
{
	protected final String rawData;
	protected final String discretionaryData;
	
	
	public BankCardTrack(String rawData, String discretionaryData)
	{
		this.rawData = rawData;
		this.discretionaryData = discretionaryData;
	}


	public String getRawData() 
	{
		return rawData;
	}


	public String getDiscretionaryData() 
	{
		return discretionaryData;
	}	
}
