package com.elreno.projects.middleware.pteid.beans;

import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.BeansUtilsException;
import com.elreno.projects.middleware.pteid.exceptions.PteidBeanException;
import com.elreno.projects.middleware.pteid.utils.BeansUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the identity fields and photo of one card as a process-wide singleton shared by all
 * callers.
 */
public class PteidBean {

    /** Log. */
    private static final Log LOG = LogFactory.getLog(PteidBean.class);

    /**
     * Prefix for error codes raised by this class; fillData appends the method code and a reason
     * code.
     */
    private static final String CERROR = Errors.ID.toString() + Errors.P_BEANS + Errors.C_PTEIDBEAN + "-";

    /**
     * Lazy, thread-safe creation through class initialisation of the holder on first access.
     */
    private static final class SingletonHolder {
        private static final PteidBean pteidBean = new PteidBean();
    }

    /**
     * The byte sizes are the field widths in the identity record, stored back to back in this
     * order; fillData's offsets are their running sums, ending at 1372.
     */
    private String issuingEntity;  // 40 bytes
    private String country;   // 80 bytes
    private String docType;   // 34 bytes
    private String docNumber;   // 28 bytes
    private String pan;   // 32 bytes
    private String docVersion;   // 16 bytes
    private String issuanceDate;   // 20 bytes
    private String requestOffice;   // 60 bytes
    private String expiryDate;   // 20 bytes
    private String surname;   // 120 bytes
    private String name;   // 120 bytes
    private String sex;   // 2 bytes
    private String nationality;   // 6 bytes
    private String birthday;   // 20 bytes
    private String height;   // 8 bytes
    private String numBI;   // 18 bytes
    private String motherSurname;   // 120 bytes
    private String motherName;   // 120 bytes
    private String fatherSurname;   // 120 bytes
    private String fatherName;   // 120 bytes
    private String numNIF;   // 18 bytes
    private String numSS;   // 22 bytes
    private String numSNS;   // 18 bytes
    private String additionalInfo;   // 210 bytes
    /**
     * Held apart from the text fields; fillData never sets it, so it is filled only through
     * setPhoto.
     */
    private byte[] photo = null;
    private boolean loaded = false;

    /**
     * The holder field is final and set at class initialisation, so this never returns null.
     */
    public static PteidBean getInstance() {
        if (SingletonHolder.pteidBean == null) {
            return null;
        }

        return SingletonHolder.pteidBean;
    }

    /**
     * Constructor.
     */
    private PteidBean() {
        // Empty constructor
    }

    /**
     * Method to fill the PteidBean according to the data read from the card.
     *
     * @param respIdentity identity read
     * @throws PteidBeanException on error
     */
    public final void fillData(byte[] respIdentity) throws PteidBeanException {
        // Error code prefix for this method; R_00 or R_10 is appended on failure.
        final String mError = CERROR + Errors.M_FILLDATA;

        try {

            // A null record is ignored without error; the fields and the loaded flag keep their
            // previous values.
            if (respIdentity != null){
            	// Issuing entity
                this.issuingEntity = BeansUtils.stringFromCard(respIdentity, 0, 40);
                // Country
                this.country = BeansUtils.stringFromCard(respIdentity, 40, 120);
            	// 'Type of Document' caption
                this.docType = BeansUtils.stringFromCard(respIdentity, 120, 154);
                // Document number
                this.docNumber = BeansUtils.stringFromCard(respIdentity, 154, 182);
                // PAN
                this.pan = BeansUtils.stringFromCard(respIdentity, 182, 214);
                // Version
                this.docVersion = BeansUtils.stringFromCard(respIdentity, 214, 230);
                // Issuance date
                this.issuanceDate = BeansUtils.stringFromCard(respIdentity, 230, 250);
                // Request office
                this.requestOffice = BeansUtils.stringFromCard(respIdentity, 250, 310);
                // Expiring date
                this.expiryDate = BeansUtils.stringFromCard(respIdentity, 310, 330);
                // Surname
                this.surname = BeansUtils.stringFromCard(respIdentity, 330, 450);
                // Name
                this.name = BeansUtils.stringFromCard(respIdentity, 450, 570);
                // Sex
                this.sex = BeansUtils.stringFromCard(respIdentity, 570, 572);
                // Nationality
                this.nationality = BeansUtils.stringFromCard(respIdentity, 572, 578);
                // Birthday
                this.birthday = BeansUtils.stringFromCard(respIdentity,578, 598);
                // Height
                this.height = BeansUtils.stringFromCard(respIdentity, 598, 606);
                // NUM BI
                this.numBI = BeansUtils.stringFromCard(respIdentity,606, 624);
                // Mother surname
                this.motherSurname = BeansUtils.stringFromCard(respIdentity, 624, 744);
                // mother name
                this.motherName = BeansUtils.stringFromCard(respIdentity, 744, 864);
                // Father surname
                this.fatherSurname = BeansUtils.stringFromCard(respIdentity, 864, 984);
                // Father Name
                this.fatherName = BeansUtils.stringFromCard(respIdentity, 984, 1104);
                // numNIF
                this.numNIF = BeansUtils.stringFromCard(respIdentity, 1104, 1122);
            	// numSS
                this.numSS = BeansUtils.stringFromCard(respIdentity, 1122, 1144);
                // numSNS
                this.numSNS = BeansUtils.stringFromCard(respIdentity, 1144, 1162);
            	// Additional info
                this.additionalInfo = BeansUtils.stringFromCard(respIdentity, 1162, 1372);

                // Reached only when every field has been read, so a partial read never sets the
                // flag, though fields read before the failure are already overwritten.
                setLoaded(true);
            }

        } catch (BeansUtilsException e) {
            // Decoding failures from BeansUtils are rethrown with reason code R_00 and the
            // original as the cause.
            LOG.error(e.getMessage(), e);
            throw new PteidBeanException(e.getMessage(), mError + Errors.R_00, e);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A record shorter than 1372 bytes can surface here, depending on stringFromCard's
            // indexing; it is reported with reason code R_10.
            LOG.error(e.getMessage(), e);
            throw new PteidBeanException(e.getMessage(), mError + Errors.R_10, e);
        }
    }

    /**
     * Method for getting the card number.
     *
     * @return docNumber - card number.
     */
    public final String getDocNumber() {
        return this.docNumber;
    }

    /**
     * Method for getting the card's PAN.
     *
     * @return pan
     */
    public final String getPan() {
        return this.pan;
    }

    /**
     * Method for getting the card's document type.
     *
     * @return docType
     */
    public final String getDocType() {
        return this.docType;
    }

    /**
     * Method for getting the card's document version.
     *
     * @return docVersion
     */
    public final String getDocVersion() {
        return this.docVersion;
    }

    /**
     * Method for getting the card's issuance date.
     *
     * @return issuanceDate
     */
    public final String getIssuanceDate() {
        return this.issuanceDate;
    }

    /**
     * Method for getting the card's request office.
     *
     * @return requestOffice
     */
    public final String getRequestOffice() {
        return this.requestOffice;
    }

    /**
     * Method for getting the card's expiry date.
     *
     * @return expiryDate
     */
    public final String getExpiryDate() {
        return this.expiryDate;
    }

    /**
     * Method for getting the card's person name.
     *
     * @return name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Method for getting the card's person surname.
     *
     * @return surname
     */
    public final String getSurname() {
        return this.surname;
    }

    /**
     * Method for getting the card's issuing entity.
     *
     * @return issuingEntity
     */
    public final String getIssuingEntity() {
        return this.issuingEntity;
    }

    /**
     * Method for getting the country of the card.
     *
     * @return country
     */
    public final String getCountry() {
        return this.country;
    }

    /**
     * Method for getting the nationality.
     *
     * @return nationality
     */
    public final String getNationality() {
        return this.nationality;
    }

    /**
     * Method for getting the type of sex.
     *
     * @return sex
     */
    public final String getSex() {
        return this.sex;
    }

    /**
     * Method for getting the mother surname.
     *
     * @return motherSurname
     */
    public final String getMotherSurname() {
        return this.motherSurname;
    }

    /**
     * Method for getting the father surname.
     *
     * @return fatherSurname
     */
    public final String getFatherSurname() {
        return this.fatherSurname;
    }

    /**
     * Method for getting the additional info.
     *
     * @return additionalInfo
     */
    public final String getAdditionalInfo() {
        return this.additionalInfo;
    }

    /**
     * Method for getting the height.
     *
     * @return height
     */
    public final String getHeight() {
        return this.height;
    }

    /**
     * Method for getting bithday.
     *
     * @return birthday
     */
    public final String getBirthday() {
        return this.birthday;
    }

    /**
     * Method for getting the BI number.
     *
     * @return numBI
     */
    public final String getNumBI() {
        return this.numBI;
    }

    /**
     * Method for getting the father name.
     *
     * @return fatherName
     */
    public final String getFatherName() {
        return this.fatherName;
    }

    /**
     * Method for getting the mothers name.
     *
     * @return motherName
     */
    public final String getMotherName() {
        return this.motherName;
    }

    /**
     * Method for getting the NIF number.
     *
     * @return numNIF
     */
    public final String getNumNIF() {
        return this.numNIF;
    }

    /**
     * Method for getting the segsocial number.
     *
     * @return numSS
     */
    public final String getNumSS() {
        return this.numSS;
    }

    /**
     * Method for getting the SNS number.
     *
     * @return numSNS
     */
    public final String getNumSNS() {
        return this.numSNS;
    }

    /**
     * toString.
     *
     * @see java.lang.Object#toString()
     * @return String of Identity
     */
    @Override
    public final String toString() {
        // Values only, one per line in record order, except that the father's name comes before
        // his surname here.
        final StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(this.issuingEntity).append("\n");
        sBuilder.append(this.country).append("\n");
        sBuilder.append(this.docType).append("\n");
        sBuilder.append(this.docNumber).append("\n");
        sBuilder.append(this.pan).append("\n");
        sBuilder.append(this.docVersion).append("\n");
        sBuilder.append(this.issuanceDate).append("\n");
        sBuilder.append(this.requestOffice).append("\n");
        sBuilder.append(this.expiryDate).append("\n");
        sBuilder.append(this.surname).append("\n");
        sBuilder.append(this.name).append("\n");
        sBuilder.append(this.sex).append("\n");
        sBuilder.append(this.nationality).append("\n");
        sBuilder.append(this.birthday).append("\n");
        sBuilder.append(this.height).append("\n");
        sBuilder.append(this.numBI).append("\n");
        sBuilder.append(this.motherSurname).append("\n");
        sBuilder.append(this.motherName).append("\n");
        sBuilder.append(this.fatherName).append("\n");
        sBuilder.append(this.fatherSurname).append("\n");
        sBuilder.append(this.numNIF).append("\n");
        sBuilder.append(this.numSS).append("\n");
        sBuilder.append(this.numSNS).append("\n");
        sBuilder.append(this.additionalInfo).append("\n");

        return sBuilder.toString();
    }

    /**
     * Sets the loaded.
     *
     * @param loaded the new loaded
     */
    public void setLoaded(boolean loaded) {
        // Public so callers can reset the state without clearing the field values.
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

    /**
     * Sets the photo file.
     *
     * @param photo the new photo file
     */
    public void setPhoto(byte[] photo) {
        // The array is cloned so later changes by the caller do not alter the stored photo; null
        // clears it.
        if(photo==null) {
            this.photo = null;
        } else {
            this.photo = photo.clone();
        }
    }

    /**
     * Gets the photo.
     *
     * @return byte array with the photo
     */
    public byte[] getPhoto() {
        // Returns the stored array itself, so a caller that modifies it changes the bean's copy.
        return this.photo;
    }

}
