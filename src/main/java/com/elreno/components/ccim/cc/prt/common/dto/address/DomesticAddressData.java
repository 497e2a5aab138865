/*
 * Mutable record of a domestic address, built empty and filled through setters. Every field starts
 * as an empty string and each setter stores its argument unchecked, so a null passed in is kept
 * and printed as "null" by toString. Several parts come as a code plus a separate description
 * field (district, county, parish, street type, building type). The postal code is split into a
 * four-digit and a three-digit part with its own postal locality. toString appends one labelled
 * line per field after the base class's lines.
 */
package com.elreno.components.ccim.cc.prt.common.dto.address;

public class DomesticAddressData extends AddressData 
{
	/**
	 * Code and description are stored independently; setting one never updates the other.
	 */
	private String district = "";
    private String districtDescription = "";

    private String county = "";
    private String countyDescription = "";
    private String parish = "";
    private String parishDescription = "";

    
    /**
     * Street type has a code and a description, while the street name is free text.
     */
    private String streetType = "";
    private String streetTypeDescription = "";
    private String streetName = "";

    private String buildingType = "";
    private String buildingTypeDescription = "";
    
    /**
     * Door, floor and side are kept as strings, so values that are not numbers are accepted.
     */
    private String doorNumber = "";
    private String floorNumber = "";
    private String side = "";

    private String place = "";    
    
    private String locality = "";
    /**
     * The two postal code parts are separate fields; nothing joins them or checks their lengths
     * against the digit counts in their names.
     */
    private String postalCode4Digits = "";
    private String postalCode3Digits = "";
    private String postalLocality = "";
    
	/**
	 * Marks the address DOMESTIC through the protected base setter, so outside this package and
	 * its subclasses there is no way to change the type afterwards.
	 */
	public DomesticAddressData()
	{
		super();
		setAddressType(AddressType.DOMESTIC);
	}

    public String getDistrict() 
    {
		return district;
	}

	public void setDistrict(String district) 
	{
		this.district = district;
	}

	public String getDistrictDescription() 
	{
		return districtDescription;
	}

	public void setDistrictDescription(String districtDescription) 
	{
		this.districtDescription = districtDescription;
	}

	public String getCounty() 
	{
		return county;
	}

	public void setCounty(String county) 
	{
		this.county = county;
	}

	public String getCountyDescription() 
	{
		return countyDescription;
	}

	public void setCountyDescription(String countyDescription) 
	{
		this.countyDescription = countyDescription;
	}

	public String getParish() 
	{
		return parish;
	}

	public void setParish(String parish) 
	{
		this.parish = parish;
	}

	public String getParishDescription() 
	{
		return parishDescription;
	}

	public void setParishDescription(String parishDescription) 
	{
		this.parishDescription = parishDescription;
	}

	public String getStreetType() 
	{
		return streetType;
	}

	public void setStreetType(String streetType) 
	{
		this.streetType = streetType;
	}

	public String getStreetTypeDescription() 
	{
		return streetTypeDescription;
	}

	public void setStreetTypeDescription(String streetTypeDescription) 
	{
		this.streetTypeDescription = streetTypeDescription;
	}

	public String getStreetName() 
	{
		return streetName;
	}

	public void setStreetName(String streetName) 
	{
		this.streetName = streetName;
	}

	public String getBuildingType() 
	{
		return buildingType;
	}

	public void setBuildingType(String buildingType) 
	{
		this.buildingType = buildingType;
	}

	public String getBuildingTypeDescription() 
	{
		return buildingTypeDescription;
	}

	public void setBuildingTypeDescription(String buildingTypeDescription) 
	{
		this.buildingTypeDescription = buildingTypeDescription;
	}

	public String getDoorNumber() 
	{
		return doorNumber;
	}

	public void setDoorNumber(String doorNumber) 
	{
		this.doorNumber = doorNumber;
	}

	public String getFloorNumber() 
	{
		return floorNumber;
	}

	public void setFloorNumber(String floorNumber) 
	{
		this.floorNumber = floorNumber;
	}

	public String getSide() 
	{
		return side;
	}

	public void setSide(String side) 
	{
		this.side = side;
	}

	public String getPlace() 
	{
		return place;
	}

	public void setPlace(String place) 
	{
		this.place = place;
	}
	
	public String getLocality() 
	{
		return locality;
	}

	public void setLocality(String locality) 
	{
		this.locality = locality;
	}

	public String getPostalCode4Digits() 
	{
		return postalCode4Digits;
	}

	public void setPostalCode4Digits(String postalCode4Digits) 
	{
		this.postalCode4Digits = postalCode4Digits;
	}

	public String getPostalCode3Digits() 
	{
		return postalCode3Digits;
	}

	public void setPostalCode3Digits(String postalCode3Digits) 
	{
		this.postalCode3Digits = postalCode3Digits;
	}

	public String getPostalLocality() 
	{
		return postalLocality;
	}

	public void setPostalLocality(String postalLocality) 
	{
		this.postalLocality = postalLocality;
	}

	/**
	 * Output starts with the base class's three lines, then a newline and the domestic fields in
	 * declaration order, each on its own line with no trailing newline. The district line is
	 * labelled as a code and the postal parts as ZIP code, e.g. district "11" prints "District
	 * code = 11".
	 */
	@Override
    public String toString()
    {
    	return super.toString()+"\n"+
    		       "District code = "+district+"\n"+
   			       "District description = "+districtDescription+"\n"+
   			       "County = "+county+"\n"+
	    		   "County description = "+countyDescription+"\n"+    		   
	    		   "Parish = "+parish+"\n"+    		   
	    		   "Parish description = "+parishDescription+"\n"+    		   
	    		   "Street type = "+streetType+"\n"+
	    		   "Street type description = "+streetTypeDescription+"\n"+    		   
	    		   "Street name = "+streetName+"\n"+    
	    		   "Building = "+buildingType+"\n"+
	    		   "Building description = "+buildingTypeDescription+"\n"+
	    		   "Door number = "+doorNumber+"\n"+
	    		   "Floor number = "+floorNumber+"\n"+
	    		   "Side = "+side+"\n"+
	    		   "Place = "+place+"\n"+
	    		   "Locality = "+locality+"\n"+
	    		   "ZIP code (4 digits) = "+postalCode4Digits+"\n"+
	    		   "ZIP code (3 digits) = "+postalCode3Digits+"\n"+
	    		   "Postal locality = "+postalLocality;
    }
}
