/*
 * Fixed byte offsets and maximum lengths of the fields in the citizen data file, each given as a
 * POSITION and LENGTH pair counted from the start of the file bytes. A pair fits the pos and
 * length arguments of CitizenCardStringUtils.stringFromCard, which reads at most LENGTH bytes from
 * POSITION and stops early at the first zero byte.
 */
package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The CitizenDataFieldsConstantsIAS07 provides constants related to the citizen card citizen data fields
 */
@SuppressWarnings("unused")
public class CitizenDataFieldsConstantsIAS07 {

    private CitizenDataFieldsConstantsIAS07() {}

    public static final int FILE_DATA_POSITION = 0; // Citizen File Specific data position
    /**
     * These lengths mark successive read extents: the MRZ lines at 1282 plus three 30-byte lines
     * end at 1372, the 128-byte card authentication modulus and 3-byte exponent bring that to
     * 1503, and the 13997 photo bytes from 1503 end at 15500.
     */
    public static final int FILE_DATA_LENGTH_WITHOUT_PHOTO = 1372; // Citizen File Specific data length without photo
    public static final int FILE_DATA_LENGTH_WITH_CARD_AUTH_PUBLIC_KEY = 1503; // Citizen File Specific data length with card auth public key data
    public static final int FILE_DATA_LENGTH_WITH_PHOTO = 15500; // Citizen File Specific data length with photo

    /**
     * Most fields sit back to back, so a POSITION is usually the previous POSITION plus its
     * LENGTH, e.g. 0 + 40 = 40 for the country. Later offsets are literals, not computed from
     * earlier ones, so a changed length must still match the card layout.
     */
    public static final int DOCUMENT_ISSUING_ENTITY_POSITION = 0;
    public static final int DOCUMENT_ISSUING_ENTITY_LENGTH = 40;

    public static final int DOCUMENT_COUNTRY_POSITION = 40;
    public static final int DOCUMENT_COUNTRY_LENGTH = 80;

    public static final int DOCUMENT_TYPE_POSITION = 120;
    public static final int DOCUMENT_TYPE_LENGTH = 34;

    public static final int DOCUMENT_NUMBER_POSITION = 154;
    public static final int DOCUMENT_NUMBER_LENGTH = 28;

    public static final int DOCUMENT_PAN_POSITION = 182;
    public static final int DOCUMENT_PAN_LENGTH = 16;

    /**
     * Version starts at 214, not at 182 + 16 = 198, so bytes 198 to 213 belong to no field
     * declared here.
     */
    public static final int DOCUMENT_VERSION_POSITION = 214;
    public static final int DOCUMENT_VERSION_LENGTH = 16;

    public static final int DOCUMENT_ISSUANCE_DATE_POSITION = 230;
    public static final int DOCUMENT_ISSUANCE_DATE_LENGTH = 20;

    public static final int DOCUMENT_REQUEST_OFFICE_POSITION = 250;
    public static final int DOCUMENT_REQUEST_OFFICE_LENGTH = 60;

    public static final int DOCUMENT_EXPIRY_DATE_POSITION = 310;
    public static final int DOCUMENT_EXPIRY_DATE_LENGTH = 20;

    public static final int CITIZEN_SURNAME_POSITION = 330;
    public static final int CITIZEN_SURNAME_LENGTH = 120;

    public static final int CITIZEN_GIVEN_NAME_POSITION = 450;
    public static final int CITIZEN_GIVEN_NAME_LENGTH = 120;

    public static final int CITIZEN_SEX_POSITION = 570;
    public static final int CITIZEN_SEX_LENGTH = 2;

    public static final int CITIZEN_NATIONALITY_POSITION = 572;
    public static final int CITIZEN_NATIONALITY_LENGTH = 6;

    public static final int CITIZEN_DATE_OF_BIRTH_POSITION = 578;
    public static final int CITIZEN_DATE_OF_BIRTH_LENGTH = 20;

    public static final int CITIZEN_HEIGHT_POSITION = 598;
    public static final int CITIZEN_HEIGHT_LENGTH = 8;

    public static final int CITIZEN_MOTHER_SURNAME_POSITION = 624;
    public static final int CITIZEN_MOTHER_SURNAME_LENGTH = 120;

    public static final int CITIZEN_MOTHER_GIVEN_NAME_POSITION = 744;
    public static final int CITIZEN_MOTHER_GIVEN_NAME_LENGTH = 120;

    public static final int CITIZEN_FATHER_SURNAME_POSITION = 864;
    public static final int CITIZEN_FATHER_SURNAME_LENGTH = 120;

    public static final int CITIZEN_FATHER_GIVEN_NAME_POSITION = 984;
    public static final int CITIZEN_FATHER_GIVEN_NAME_LENGTH = 120;

    /**
     * Additional information runs from 1162 up to 1282, the offset where the first MRZ line
     * starts.
     */
    public static final int ADDITIONAL_INFORMATION_POSITION = 1162;
    public static final int ADDITIONAL_INFORMATION_LENGTH = 120;

    /**
     * Declared out of offset order: the civil identification number fills 606 to 623, between
     * height (598 + 8 = 606) and the mother's surname at 624.
     */
    public static final int CITIZEN_CIVIL_IDENTIFICATION_NUMBER_POSITION = 606;
    public static final int CITIZEN_CIVIL_IDENTIFICATION_NUMBER_LENGTH = 18;

    public static final int TAX_NUMBER_POSITION = 1104;
    public static final int TAX_NUMBER_LENGTH = 18;

    public static final int SOCIAL_SECURITY_NUMBER_POSITION = 1122;
    public static final int SOCIAL_SECURITY_NUMBER_LENGTH = 22;

    public static final int NATIONAL_HEALTH_NUMBER_POSITION = 1144;
    public static final int NATIONAL_HEALTH_NUMBER_LENGTH = 18;
}
