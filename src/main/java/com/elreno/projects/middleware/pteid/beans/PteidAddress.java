package com.elreno.projects.middleware.pteid.beans;

import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.BeansUtilsException;
import com.elreno.projects.middleware.pteid.exceptions.PteidAddressException;
import com.elreno.projects.middleware.pteid.utils.BeansUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the address fields of one card as a process-wide singleton, so every caller shares the
 * fields from the last successful fillData call.
 */
public class PteidAddress {

    /** Log. */
    private static final Log LOG = LogFactory.getLog(PteidAddress.class);

    /**
     * Prefix for error codes raised by this class; fillData appends the method code and a reason
     * code to it.
     */
    private static final String CERROR = Errors.ID.toString() + Errors.P_BEANS + Errors.C_PTEIDADDRESSBEAN + "-";

    /**
     * The holder class is loaded on first use of getInstance, so the single instance is built
     * lazily and the JVM's class initialisation makes that thread-safe.
     */
    private static final class SingletonHolder {
        private static final PteidAddress pteidAddress = new PteidAddress();
    }

    /**
     * The byte sizes below are the widths of each field in the card record, laid end to end in
     * this order; fillData's offsets are their running sums.
     */
    private String addressType;   // 2 bytes
    private String country;  // 4 bytes
    private String district;  // 4 bytes
    private String districtDescription; // 100 bytes
    private String county;  // 8 bytes
    private String countyDescription;  // 100 bytes
    private String parish;  // 12 bytes
    private String parishDescription; // 100 bytes
    private String street;   // 20 bytes
    private String streetDescription; // 100 bytes
    private String streetDesignation; // 200 bytes
    private String building;   // 20 bytes
    private String buildingDescription;   // 100 bytes
    private String residenceDoorNumber;   // 20 bytes
    private String residenceFloorNumber;   // 40 bytes
    private String residenceSide;   // 40 bytes
    private String residencePlace;   // 100 bytes
    private String residenceLocality;   // 100 bytes
    private String zipCode4Digits;   // 8 bytes
    private String zipCode3Digits;   // 6 bytes
    private String residencePostalLocality;   // 50 bytes
    private String addressGenerationNumber;   // 12 bytes
    /**
     * Stays false until every field of one record has been parsed; a failed fill leaves it as it
     * was.
     */
    private boolean loaded = false;

    /**
     * The holder field is final and set during class initialisation, so the null branch is never
     * taken.
     */
    public static PteidAddress getInstance() {
        if (SingletonHolder.pteidAddress == null) {
            return null;
        }

        return SingletonHolder.pteidAddress;
    }

    /**
     * Constructor.
     */
    private PteidAddress() {
        // Empty constructor
    }

    /**
     * Method to fill the PteidAddressBean according to the data read from the card.
     * @param respAddress address read
     * @throws PteidAddressException on error
     * */
    public final void fillData(byte[] respAddress) throws PteidAddressException {
        // Error code prefix for this method, e.g. the class prefix followed by the method code,
        // then R_00 or R_10 on failure.
        final String mError = CERROR + Errors.M_FILLDATA;

        // Each field is the byte range [start, end) of the record, and each end equals the next
        // start: 0..2, 2..6, 6..10, and so on up to 1146 bytes in total. Changing one width means
        // shifting every later offset.
        try {
        	// Tipo de morada
            this.addressType = BeansUtils.stringFromCard(respAddress, 0, 2);
        	// Pais de Residencia
            this.country = BeansUtils.stringFromCard(respAddress, 2, 6);
        	// Distrito de Residencia
            this.district = BeansUtils.stringFromCard(respAddress, 6, 10);
        	// Descricao do Distrito de Residencia
            this.districtDescription = BeansUtils.stringFromCard(respAddress, 10, 110);
        	// Concelho de Residencia
            this.county = BeansUtils.stringFromCard(respAddress, 110, 118);
        	// Descricao do Concelho de Residencia
            this.countyDescription = BeansUtils.stringFromCard(respAddress, 118, 218);
        	// Freguesia de Residencia
            this.parish = BeansUtils.stringFromCard(respAddress, 218, 230);
        	// Descricao da Freguesia de Residencia
            this.parishDescription = BeansUtils.stringFromCard(respAddress, 230, 330);
        	// Via da Residencia
            this.street = BeansUtils.stringFromCard(respAddress, 330, 350);
        	// Descricao da Via da Residencia
            this.streetDescription = BeansUtils.stringFromCard(respAddress, 350, 450);
        	// Designacao da via de Residencia
            this.streetDesignation = BeansUtils.stringFromCard(respAddress, 450, 650);
        	// Abreviatura do edificio de Residencia
            this.building = BeansUtils.stringFromCard(respAddress, 650, 670);
        	//  Edificio de Residencia
            this.buildingDescription = BeansUtils.stringFromCard(respAddress, 670, 770);
        	// Numero de Porta
            this.residenceDoorNumber = BeansUtils.stringFromCard(respAddress, 770, 790);
        	// Andar da Habitacao
            this.residenceFloorNumber = BeansUtils.stringFromCard(respAddress, 790, 830);
        	// Lado da Residencia
            this.residenceSide = BeansUtils.stringFromCard(respAddress, 830, 870);
        	// Lugar da Residencia
            this.residencePlace = BeansUtils.stringFromCard(respAddress, 870, 970);
        	// Localidade da Residencia
            this.residenceLocality = BeansUtils.stringFromCard(respAddress, 970, 1070);
        	// Codigo Postal 4 digitos
            this.zipCode4Digits = BeansUtils.stringFromCard(respAddress, 1070, 1078);
        	// Codigo Postal 3 digitos
            this.zipCode3Digits = BeansUtils.stringFromCard(respAddress, 1078, 1084);
        	// Residence Postal Locality
            this.residencePostalLocality = BeansUtils.stringFromCard(respAddress, 1084, 1134);
        	// Numero Geracao de Morada
            this.addressGenerationNumber = BeansUtils.stringFromCard(respAddress, 1134, 1146);
        	// Set only after the last field is read, so a record that fails partway never marks
        	// the bean as loaded, although the fields read before the failure keep their new
        	// values.
        	setLoaded(true);
        } catch (BeansUtilsException e) {
            // A decoding error from BeansUtils is logged and rethrown with reason code R_00,
            // keeping the original as the cause.
            LOG.error(e.getMessage(), e);
            throw new PteidAddressException(e.getMessage(), mError + Errors.R_00, e);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A record shorter than 1146 bytes can surface here, depending on how stringFromCard
            // indexes the array; it is reported with reason code R_10.
            LOG.error(e.getMessage(), e);
            throw new PteidAddressException(e.getMessage(), mError + Errors.R_10, e);
        }
    }

    /**
     * Method for getting the card's address type.
     * @return address type
     */
    public final String getAddressType() {
        // Returns null until fillData has run.
        return this.addressType;
    }

    /**
     * Method for getting the card's country code.
     * @return country code
     */
    public final String getCountry() {
        return this.country;
    }

    /**
     * Method for getting the card's district.
     * @return district
     */
    public final String getDistrict() {
        return this.district;
    }

    /**
     * Method for getting the card's district description.
     * @return districtDescription description
     */
    public final String getDistrictDescription() {
    	return this.districtDescription;
    }

    /**
     * Method for getting the card's county.
     * @return concelho
     */
    public final String getCounty() {
        return this.county;
    }

    /**
     * Method for getting the card's county description.
     * @return countyDescription description
     */
    public final String getCountyDescription() {
    	return this.countyDescription;
    }

    /**
     * Method for getting the card's parish.
     * @return freguesia
     */
    public final String getParish() {
        return this.parish;
    }

    /**
     * Method for getting the card's parish description.
     * @return parishDescription description
     */
    public final String getParishDescription() {
    	return this.parishDescription;
    }

    /**
     * Method for getting the card's street code.
     * @return street code
     */
    public final String getStreet() {
        // This is the street code field; the text of the street is in getStreetDescription.
        return this.street;
    }

    /**
     * Method for getting the card's street.
     * @return street
     */
    public final String getStreetDescription() {
    	return this.streetDescription;
    }

    /**
     * Method for getting the card's street designation.
     * @return street designation
     */
    public final String getStreetDesignation() {
    	return this.streetDesignation;
    }

    /**
     * Method for getting the card's residence building abreviature.
     * @return building code
     */
    public final String getBuilding() {
        // This is the abbreviated building field; the full text is in getBuildingDescription.
        return this.building;
    }

    /**
     * Method for getting the card's residence building.
     * @return building
     */
    public final String getBuildingDescription() {
    	return this.buildingDescription;
    }

    /**
     * Method for getting the card's residence door number.
     * @return residenceDoorNumber
     */
    public final String getResidenceDoorNumber() {
    	return this.residenceDoorNumber;
    }

    /**
     * Method for getting the card's residence floor number.
     * @return residenceFloorNumber
     */
    public final String getResidenceFloorNumber() {
    	return this.residenceFloorNumber;
    }

    /**
     * Method for getting the card's residence side.
     * @return residence side
     */
    public final String getResidenceSide() {
    	return this.residenceSide;
    }

    /**
     * Method for getting the card's residence place.
     * @return residence place
     */
    public final String getResidencePlace() {
    	return this.residencePlace;
    }

    /**
     * Method for getting the card's residence locality.
     * @return residenceLocality
     */
    public final String getResidenceLocality() {
    	return this.residenceLocality;
    }

    /**
     * Method for getting the card's zip code 4 digits.
     * @return 4 zip code digits
     */
    public final String getZipCode4Digits() {
    	return this.zipCode4Digits;
    }

    /**
     * Method for getting the card's zip code 3 digits.
     * @return 3 zip digits
     */
    public final String getZipCode3Digits() {
        return this.zipCode3Digits;
    }

    /**
     * Method for getting the card's residence postal locality.
     * @return residencePostalLocality
     */
    public final String getResidencePostalLocality() {
    	return this.residencePostalLocality;
    }

    /**
     * Method for getting the card's address generation number.
     * @return addressGenerationNumber
     */
    public final String getAddressGenerationNumber() {
    	return this.addressGenerationNumber;
    }

    /**
     * toString.
     *
     * @see java.lang.Object#toString()
     * @return String of Address
     */
    @Override
    public final String toString() {
        // Labels follow the field order of the card record, one field per line; the last line has
        // no trailing newline.
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Tipo de morada = " + this.addressType + "\n");
        stringBuilder.append("Pais de Residencia = " + this.country + "\n");
        stringBuilder.append("Distrito de Residencia = " + this.district + "\n");
        stringBuilder.append("Descricao do Distrito de Residencia = " + this.districtDescription + "\n");
        stringBuilder.append("Concelho de Residencia = " + this.county + "\n");
		stringBuilder.append("Descricao do Concelho de Residencia = " + this.countyDescription + "\n");
		stringBuilder.append("Freguesia de Residencia = " + this.parish + "\n");
		stringBuilder.append("Descricao da Freguesia de Residencia = " + this.parishDescription + "\n");
		stringBuilder.append("Via da Residencia = " + this.street + "\n");
		stringBuilder.append("Descricao da Via da Residencia = " + this.streetDescription + "\n");
		stringBuilder.append("Designacao da via de Residencia = " + this.streetDesignation + "\n");
		stringBuilder.append("Abreviatura do edificio de Residencia = " + this.building + "\n");
		stringBuilder.append("Edificio de Residencia = " + this.buildingDescription + "\n");
		stringBuilder.append("Numero de Porta = " + this.residenceDoorNumber + "\n");
		stringBuilder.append("Andar da Habitacao = " + this.residenceFloorNumber + "\n");
		stringBuilder.append("Lado da Residencia = " + this.residenceSide + "\n");
		stringBuilder.append("Lugar da Residencia = " + this.residencePlace + "\n");
		stringBuilder.append("Localidade da Residencia = " + this.residenceLocality + "\n");
		stringBuilder.append("Codigo Postal 4 digitos = " + this.zipCode4Digits + "\n");
		stringBuilder.append("Codigo Postal 3 digitos = " + this.zipCode3Digits + "\n");
		stringBuilder.append("Residence Localidade Postal = " + this.residencePostalLocality + "\n");
		stringBuilder.append("Numero Geracao de Morada = " + this.addressGenerationNumber);
        return stringBuilder.toString();
    }

    /**
     * Sets the loaded.
     *
     * @param loaded the new loaded
     */
    public void setLoaded(boolean loaded) {
        // Public so callers can clear the flag, for example when the card is removed, without
        // touching the field values.
        this.loaded = loaded;
    }

    /**
     * Checks if is loaded.
     *
     * @return true, if is loaded
     */
    public boolean isLoaded() {
        return this.loaded;
    }

}
