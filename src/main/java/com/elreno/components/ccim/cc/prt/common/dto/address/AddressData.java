/*
 * Abstract base for address records, holding the type, type code, country and generation code that
 * every address shares. The string fields start as empty strings, so toString prints blanks rather
 * than "null" until they are set. The enum type starts null and is fixed by a subclass through the
 * protected setter.
 */
package com.elreno.components.ccim.cc.prt.common.dto.address;

public abstract class AddressData 
{
	private AddressType addressType;
    protected String addressTypeCode = "";
    protected String country = "";    
    private String addressGenerationCode = "";

    protected AddressData() {}
    
    public AddressType getAddressType() 
    {
		return addressType;
	}

	protected void setAddressType(AddressType addressType) 
	{
		this.addressType = addressType;
	}

	public String getAddressTypeCode() 
    {
		return addressTypeCode;
	}

	public void setAddressTypeCode(String addressTypeCode) 
	{
		this.addressTypeCode = addressTypeCode;
	}

	public String getCountry() 
    {
		return country;
	}

	public void setCountry(String country) 
	{
		this.country = country;
	}
	
	public String getAddressGenerationCode() {
		return addressGenerationCode;
	}

	public void setAddressGenerationCode(String addressGenerationCode) {
		this.addressGenerationCode = addressGenerationCode;
	}

	/**
	 * Prints only the string fields; the AddressType enum value is not included.
	 */
	@Override
    public String toString()
    {
    	return "Address type = "+addressTypeCode+"\n"+
			   "Country = "+country+"\n"+
			   "Address generation code = "+addressGenerationCode;
    }
}
