package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The CertificateDataFieldsConstantsIAS07 provides constants related to the citizen card Certificate sub CA
 * data fields
 */
@SuppressWarnings("unused")
public class CertificateDataFieldsConstantsIAS07 {

    private CertificateDataFieldsConstantsIAS07() {}

    /**
     * Every certificate file is read from offset 0. Each length is an upper bound for the read,
     * not the exact size of the certificate.
     */
    public static final int ROOT_CERT_FILE_DATA_POSITION = 0; // Root Certificate File data position
    /**
     * The root certificate is given a smaller read size than the sub-CA and end-entity
     * certificates, which use 2500 bytes.
     */
    public static final int ROOT_CERT_FILE_LENGTH = 2000; // Root Certificate File data length
    public static final int SIGNATURE_SUB_CA_CERT_FILE_DATA_POSITION = 0; // Signature Sub CA Certificate File data position
    public static final int SIGNATURE_SUB_CA_CERT_FILE_LENGTH = 2500; // Signature Sub CA Certificate File data length
    public static final int SIGNATURE_CERT_FILE_DATA_POSITION = 0; // Signature Certificate File data position
    public static final int SIGNATURE_CERT_FILE_LENGTH = 2500; // Signature Certificate File data length
    public static final int AUTHENTICATION_SUB_CA_CERT_FILE_DATA_POSITION = 0; // Authentication Sub CA Certificate File data position
    public static final int AUTHENTICATION_SUB_CA_CERT_FILE_LENGTH = 2500; // Authentication Sub CA Certificate File data length
    public static final int AUTHENTICATION_CERT_FILE_DATA_POSITION = 0; // Authentication Certificate File data position
    public static final int AUTHENTICATION_CERT_FILE_LENGTH = 2500; // Authentication Certificate File data length
}
