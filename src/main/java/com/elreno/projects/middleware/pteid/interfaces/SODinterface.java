/*
 * Declares the SOD validation steps. The steps decode the SOD bytes into SODSignedData, take its
 * data-group list, hash the data groups with a given algorithm and build an LDS hash. They then
 * compare data-group hashes and LDS hashes, verify the signature, and check the signer certificate
 * against a CSCA certificate and through OCSP. Every step reports failure with SODExceptions, and
 * the OCSP check can also throw PteidOcspException.
 */
package com.elreno.projects.middleware.pteid.interfaces;

import com.elreno.project.cc.common.sod.impl.SODSignedData;
import com.elreno.projects.middleware.pteid.exceptions.PteidOcspException;
import com.elreno.projects.middleware.pteid.exceptions.SODExceptions;

import java.security.cert.Certificate;
import java.util.List;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public interface SODinterface {

    SODSignedData decodeSODfile(byte[] sod) throws SODExceptions;

    List<byte[]> getDGroupsSOD(SODSignedData signedData) throws SODExceptions;

    List<byte[]> hashDGroups(AlgorithmIdentifier hashID, List<byte[]> dGroups) throws SODExceptions;

    byte[] buildHashLDS(AlgorithmIdentifier hashID, List<byte[]> hashes) throws SODExceptions;

    /**
     * Compares the list taken from the SOD with the computed list; a mismatch is signalled by
     * throwing, since the method returns nothing.
     */
    void validateDGroups(List<byte[]> hashesSOD, List<byte[]> hashLDS) throws SODExceptions;

    void validateLDS(byte[] hashLDS, byte[] sodHashLDS) throws SODExceptions;

    void validateSignature(AlgorithmIdentifier signAlgorithm, byte[] hashLDS, byte[] sodSign, Certificate sodCert) throws SODExceptions;

    void validateCertificateChain(Certificate dsCert, Certificate cscaCert) throws SODExceptions;

    void validateCertificateOCSP(Certificate cert, Certificate issuer) throws SODExceptions, PteidOcspException;

}
