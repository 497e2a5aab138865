/*
 * Extends this package's address DTO with six free-text fields for an address outside the national
 * layout, and fixes the type to FOREIGN when the object is built. The fields are plain mutable
 * properties with no checks, and toString puts them after the base class text.
 */
package com.elreno.components.ccim.cc.prt.common.dto.address;

/**
 * Foreign address: country description, free-text address, city, region, locality and postal
 * code.
 */
public class ForeignAddressData extends AddressData 
{
	/**
	 * All six start as empty strings, so toString prints nothing after the "=" until a setter
	 * stores a value; a setter given null still stores null.
	 */
	private String countryDescription = "";
	private String address = "";
	private String city = "";
	private String region = "";
	private String locality = "";
	private String postalCode = "";

	/**
	 * Fixes the type to FOREIGN; the base class setter is protected, so callers cannot change it.
	 */
	public ForeignAddressData()
	{
		super();
		setAddressType(AddressType.FOREIGN);
	}

	public String getCountryDescription() 
	{
		return countryDescription;
	}

	public void setCountryDescription(String countryDescription) 
	{
		this.countryDescription = countryDescription;
	}

	public String getAddress() 
	{
		return address;
	}

	public void setAddress(String address) 
	{
		this.address = address;
	}

	public String getCity() 
	{
		return city;
	}

	public void setCity(String city) 
	{
		this.city = city;
	}

	public String getRegion() 
	{
		return region;
	}

	public void setRegion(String region) 
	{
		this.region = region;
	}

	public String getLocality() 
	{
		return locality;
	}

	public void setLocality(String locality) 
	{
		this.locality = locality;
	}

	public String getPostalCode() 
	{
		return postalCode;
	}

	public void setPostalCode(String postalCode) 
	{
		this.postalCode = postalCode;
	}

	@Override
	public String toString()
	{
		// Each field goes on its own line after the base text, e.g. a city of Lyon gives the line
		// "City = Lyon".
		return super.toString()+"\n"+
				"Country description = "+countryDescription+"\n"+
				"Address = "+address+"\n"+
				"City = "+city+"\n"+
				"Region = "+region+"\n"+
				"Locality = "+locality+"\n"+
				"Postal code = "+postalCode;
	}
}
