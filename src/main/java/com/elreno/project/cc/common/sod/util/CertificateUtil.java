/*
 * Converts between Java Certificate arrays and the ASN.1 certificate sets held in signed-data
 * structures. The array overload parses each certificate's encoding into an ASN.1 object and
 * gathers them in a DER set. The set overload re-encodes each element and feeds it to an X.509
 * CertificateFactory. Both reject null input and rethrow failures as SODException.
 */
package com.elreno.project.cc.common.sod.util;

import com.elreno.project.cc.common.sod.exceptions.SODException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;

/***
 * This class contains the helper functions for managing certificates on LDS
 * structures.
 * 
 */
public final class CertificateUtil {

    /***
     * Default private constructor
     */
    private CertificateUtil() {

    }

    /***
     * Creates an ASN1Set structure based on the supplied Certificate array
     * type structure (for insertion on LDS structures)
     * 
     * @param cert
     *            java.security.cert.Certificate[]
     * @throws SODException
     *             exception
     * @return ASN1Set
     */
    public static ASN1Set createCertificate(final Certificate[] cert)
            throws SODException {
        // One stream variable is reused for every certificate and closed in the inner finally on
        // each pass.
        ASN1InputStream istream = null;

        try {

            int i = 0;

            if (cert == null) {
                throw new SODException("Null data provided");
            }

            // An empty array gives an empty set.
            ASN1Encodable[] ecerts = new ASN1Encodable[cert.length];

            for (Certificate c : cert) {
                try {
                    istream =
                            new ASN1InputStream(c.getEncoded());

                    // Stores the certificate's ASN.1 form at index i, which the loop advances
                    // after each element.
                    ecerts[i] = istream.readObject();

                } catch (IOException e) {
                    throw new SODException(e.getMessage(), e);
                } catch (CertificateEncodingException e) {
                    throw new SODException(e.getMessage(), e);
                } finally {
                    if (istream != null) {
                        try {
                            istream.close();
                        } catch (IOException e) {
                            throw new SODException(e.getMessage(), e);
                        }
                    }

                }
                i++;
            }
            // DERSet sorts its elements by encoding, so the set's order need not follow the
            // array's.
            ASN1Set certSeq = new DERSet(ecerts);

            return certSeq;

        } catch (RuntimeException e) {
            // A null element in the array raises NullPointerException, which passes the inner
            // catches and is rethrown here as SODException.
            throw new SODException(e.getMessage(), e);
        }




    }

    /***
     * Creates a Certificate[] structure based on the supplied ASN1Set
     * structure (for extraction of LDS structures)
     * 
     * @param cert org.bouncycastle.asn1.ASN1Set
     * @throws SODException
     *             exception
     * @return java.security.cert.Certificate[]
     */
    public static Certificate[] createCertificate(final ASN1Set cert) throws SODException {
        try {

            if (cert == null) {
                throw new SODException("Null data provided");
            }

            // The output keeps the set's order, with element i becoming certs[i].
            Certificate[] certs = new Certificate[cert.size()];

            // Requests the X.509 factory under the alias X509.
            CertificateFactory factory = CertificateFactory.getInstance("X509");

            for (int i = 0; i < cert.size(); i++) {

                // Each element is re-encoded and parsed; an element that is not a certificate
                // raises CertificateException, rethrown as SODException.
                Certificate x509 =
                        factory.generateCertificate(new ByteArrayInputStream(cert.getObjectAt(i)
                                .toASN1Primitive().getEncoded()));
                certs[i] = x509;
            }

            return certs;
        } catch (CertificateException e) {
            throw new SODException(e.getMessage(), e);
        } catch (IOException e) {
            throw new SODException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new SODException(e.getMessage(), e);
        }



    }
}
