package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The CitizenPhotoDataFieldsConstants provides constants related to the citizen card citizen photo data fields
 */
@SuppressWarnings("unused")
public class CitizenPhotoDataFieldsConstants {

    private CitizenPhotoDataFieldsConstants() {}

    /**
     * The photo block follows the card authentication key at 1503 and runs to 1503 + 13997 =
     * 15500, which matches the citizen file length with photo.
     */
    public static final int FILE_DATA_POSITION = 1503; // Citizen File Photo data position
    public static final int FILE_DATA_LENGTH = 13997; // Citizen File Photo data length

    /**
     * Four headers come before the image: 34 + 14 + 20 + 12 = 80 bytes, so the image starts at
     * 1503 + 80 = 1583.
     */
    public static final int PHOTO_POSITION = 1583; // Citizen Photo position
    public static final int PHOTO_LENGTH = 13917; // Citizen Photo length

    public static final int PHOTO_CBEFF_POSITION = 1503;
    public static final int PHOTO_CBEFF_LENGTH = 34;

    public static final int FACIAL_REC_HDR_POSITION = 1537;
    public static final int FACIAL_REC_HDR_LENGTH = 14;

    public static final int FACIAL_INFO_POSITION = 1551;
    public static final int FACIAL_INFO_LENGTH = 20;

    public static final int IMAGE_INFO_POSITION = 1571;
    public static final int IMAGE_INFO_LENGTH = 12;
}
