package com.elreno.projects.middleware.pteid.sod;

import com.elreno.projects.middleware.pteid.beans.PteidAddress;
import com.elreno.projects.middleware.pteid.beans.PteidBean;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CertificatesException;
import com.elreno.projects.middleware.pteid.exceptions.SODExceptions;
import com.elreno.projects.middleware.pteid.utils.CertificatesUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Manager class for the SOD process.
 *
 *
 */
public class SodManager {

    /** The log. */
    private static final Log LOG = LogFactory.getLog(SodManager.class);

    /**
     * List with the DataGroups from the SOD file.
     */
    private final List<byte[]> listDataGroups = new ArrayList<>();

    /**
     * The certificate from the rootCA.
     */
    private Certificate rootCert = null;

    /**
     * Instantiates a new sod manager.
     *
     * @param dgroup1 the dgroup1
     * @param dgroup2 the dgroup2
     * @param dgroup3 the dgroup3
     * @param dgroup4 the dgroup4
     * @param rootCert the root cert
     * @param mError the m error
     * @throws SODExceptions the SOD exceptions
     * @throws CertificatesException of create the rootCert certificate failed
     */
    public SodManager(final PteidBean dgroup1, final PteidAddress dgroup2, final byte[] dgroup3, final byte[] dgroup4,
            final byte[] rootCert, final String mError) throws SODExceptions, CertificatesException {
        // The order of this list sets the data group numbers 1 to 4 that buildHashLDS assigns, so
        // it must stay in this order.
        this.listDataGroups.add(SodManager.dataGroup1(dgroup1, mError));
        this.listDataGroups.add(SodManager.dataGroup2(dgroup2, mError));
        this.listDataGroups.add(SodManager.dataGroup3(dgroup3, mError));
        this.listDataGroups.add(SodManager.dataGroup4(dgroup4, mError));
        // The root certificate is parsed up front, so a bad certificate fails the constructor
        // rather than a later validation.
        this.rootCert = CertificatesUtils.createX509certificate(rootCert, mError);
    }

    /**
     * Method to build the DataGroup1(here reading the certificate and personal data).
     *
     * @param bean the {@link PteidBean}
     * @param mError the m error
     * @return DataGroup1
     * @throws SODExceptions the sOD exceptions
     */
    private static byte[] dataGroup1(final PteidBean bean, final String mError) throws SODExceptions {
        // The group bytes are the plain concatenation of the UTF-8 fields, with no separators or
        // lengths between them. Both field order and encoding must match what was hashed into the
        // SOD, or validation fails. A null field throws NullPointerException, which is not caught.
        try {
            SodManager.LOG.info("Get DataGroup1");

            final ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // A document number of "AB" followed by a PAN of "12" becomes the bytes "AB12". The
            // same bytes result from "A" followed by "B12".
            bos.write(bean.getIssuingEntity().getBytes("UTF-8"));
            bos.write(bean.getCountry().getBytes("UTF-8"));
            bos.write(bean.getDocType().getBytes("UTF-8"));
            bos.write(bean.getDocNumber().getBytes("UTF-8"));
            bos.write(bean.getPan().getBytes("UTF-8"));
            bos.write(bean.getDocVersion().getBytes("UTF-8"));
            bos.write(bean.getIssuanceDate().getBytes("UTF-8"));
            bos.write(bean.getRequestOffice().getBytes("UTF-8"));
            bos.write(bean.getExpiryDate().getBytes("UTF-8"));
            bos.write(bean.getSurname().getBytes("UTF-8"));
            bos.write(bean.getName().getBytes("UTF-8"));
            bos.write(bean.getSex().getBytes("UTF-8"));
            bos.write(bean.getNationality().getBytes("UTF-8"));
            bos.write(bean.getBirthday().getBytes("UTF-8"));
            bos.write(bean.getHeight().getBytes("UTF-8"));
            bos.write(bean.getNumBI().getBytes("UTF-8"));
            bos.write(bean.getMotherSurname().getBytes("UTF-8"));
            bos.write(bean.getMotherName().getBytes("UTF-8"));
            bos.write(bean.getFatherSurname().getBytes("UTF-8"));
            bos.write(bean.getFatherName().getBytes("UTF-8"));
            bos.write(bean.getAdditionalInfo().getBytes("UTF-8"));
            bos.write(bean.getNumNIF().getBytes("UTF-8"));
            bos.write(bean.getNumSS().getBytes("UTF-8"));
            bos.write(bean.getNumSNS().getBytes("UTF-8"));

            return bos.toByteArray();

        } catch (final UnsupportedEncodingException e) {
            // R_00 means an unsupported charset and R_10 means a write failure. Both carry the
            // caller's mError prefix.
            throw new SODExceptions(e.getMessage(), mError + Errors.R_00, e);
        } catch (final IOException e) {
            throw new SODExceptions(e.getMessage(), mError + Errors.R_10, e);
        }
    }

    /**
     * Method to build the DataGroup2(here reading the address data).
     *
     * @param address the {@link PteidAddress}
     * @param mError the m error
     * @return DataGroup2
     * @throws SODExceptions the SOD exceptions
     */
    private static byte[] dataGroup2(final PteidAddress address, final String mError) throws SODExceptions {
        try {
            SodManager.LOG.info("Get DataGroup2");
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // As with group 1, the fields are written back to back in a fixed order, and changing
            // that order changes the hash.
            bos.write(address.getCountry().getBytes("UTF-8"));
            bos.write(address.getDistrict().getBytes("UTF-8"));
            bos.write(address.getDistrictDescription().getBytes("UTF-8"));
            bos.write(address.getCounty().getBytes("UTF-8"));
            bos.write(address.getCountyDescription().getBytes("UTF-8"));
            bos.write(address.getParish().getBytes("UTF-8"));
            bos.write(address.getParishDescription().getBytes("UTF-8"));
            bos.write(address.getStreet().getBytes("UTF-8"));
            bos.write(address.getStreetDescription().getBytes("UTF-8"));
            bos.write(address.getStreetDesignation().getBytes("UTF-8"));
            bos.write(address.getBuilding().getBytes("UTF-8"));
            bos.write(address.getBuildingDescription().getBytes("UTF-8"));
            bos.write(address.getResidenceDoorNumber().getBytes("UTF-8"));
            bos.write(address.getResidenceFloorNumber().getBytes("UTF-8"));
            bos.write(address.getResidenceSide().getBytes("UTF-8"));
            bos.write(address.getResidencePlace().getBytes("UTF-8"));
            bos.write(address.getResidenceLocality().getBytes("UTF-8"));
            bos.write(address.getZipCode4Digits().getBytes("UTF-8"));
            bos.write(address.getZipCode3Digits().getBytes("UTF-8"));
            bos.write(address.getResidencePostalLocality().getBytes("UTF-8"));
            bos.write(address.getAddressGenerationNumber().getBytes("UTF-8"));

            return bos.toByteArray();
        } catch (final UnsupportedEncodingException e) {
            throw new SODExceptions(e.getMessage(), mError + Errors.R_00, e);
        } catch (final IOException e) {
            throw new SODExceptions(e.getMessage(), mError + Errors.R_10, e);
        }
    }

    /**
     * Method to build the DataGroup3(here reading the photo).
     *
     * @param photoCBEFF the photo c be FF
     * @param mError the m error
     * @return DataGroup3
     */
    private static byte[] dataGroup3(final byte[] photoCBEFF, final String mError) {
        SodManager.LOG.info("Get DataGroup3");
        // The bytes are passed through unchanged and are hashed exactly as given. A null value is
        // stored in the list and fails later, when it is hashed.
        return photoCBEFF;
    }

    /**
     * Method to build the DataGroup4(here reading the caapk).
     *
     * @param caapk the caapk
     * @param mError the m error
     * @return DataGroup4
     */
    private static byte[] dataGroup4(final byte[] caapk, final String mError) {
        SodManager.LOG.info("Get DataGroup4");
        // The bytes are passed through unchanged, like group 3.
        return caapk;
    }

    /**
     * Gets the list data groups.
     *
     * @return the list data groups
     */
    public List<byte[]> getListDataGroups() {
        // This returns the internal mutable list itself, so changes made by callers also change
        // this manager's data groups.
        return this.listDataGroups;
    }

    /**
     * Gets the root cert.
     *
     * @return the root cert
     */
    public Certificate getRootCertificate() {
        return this.rootCert;
    }
}
