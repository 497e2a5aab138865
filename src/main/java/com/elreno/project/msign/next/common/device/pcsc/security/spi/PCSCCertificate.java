/*
 * Pairs an X.509 certificate read from the card with the id, path and label of its directory
 * entry; the three strings are used only by toString, while the encoding, the verification and the
 * public key come straight from the wrapped certificate.
 */
package com.elreno.project.msign.next.common.device.pcsc.security.spi;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Certificate read from the card: the X.509 certificate together with the identifier, the path and
 * the label of its certificate directory entry. Certificate operations go to the X.509 certificate.
 */
public class PCSCCertificate extends Certificate {

    private final String id;
    private final String path;
    private final String label;
    private final X509Certificate certificate;

    public PCSCCertificate(String id, String path, String label, X509Certificate certificate) {
        // The certificate type is taken from the wrapped certificate, so getType reports the same
        // value, such as X.509; a null certificate fails here with a NullPointerException before
        // any field is set.
        super(certificate.getType());
        this.id = id;
        this.path = path;
        this.label = label;
        this.certificate = certificate;
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        return certificate.getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        certificate.verify(key);
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        certificate.verify(key, sigProvider);
    }

    @Override
    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
    }

    @Override
    public String toString() {
        // The wrapped certificate is printed through its own toString after the entry fields.
        return String.format("PCSC certificate: id [%s] label [%s] path [%s] %s", id, label, path, certificate);
    }
}
