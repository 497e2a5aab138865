/*
 * Signs a batch of Base64 hashes with a PKCS#11 device, giving one LocalSignatureResult for each
 * HashDocument. sign looks up the device by the operation's type. For each document it registers
 * the device's JCA provider, opens a DSS Pkcs11SignatureToken with the operation's password and
 * the device slot, and finds the key whose certificate matches the operation's certificate. It
 * hands that key to signObject, then removes the provider and closes the token. signObject turns a
 * DSS failure into an error for that one document only, while a device, key or lookup failure
 * caught in sign replaces the whole batch with error results.
 */
package com.elreno.project.msign.next.core.engine.impl;

import com.elreno.project.msign.next.common.device.device.CertificateDeviceException;
import com.elreno.project.msign.next.common.device.device.GeneralCertificateDevicePKCS11;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.local.model.LocalSignatureResult;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.HashDocument;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.impl.DeviceServiceImpl;

import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.Pkcs11SignatureToken;
import eu.europa.esig.dss.token.SignatureTokenConnection;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PKCS11SignerEngine extends GeneralSignerEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(PKCS11SignerEngine.class);

    /**
     * Method where signature is created
     */
    @Override
    public List<LocalSignatureResult> sign(Operation operation) throws UserCancelException, PinLockedException {
        // Declared outside the try so the finally block can close it; it holds only the token of
        // the document currently being processed.
        SignatureTokenConnection token = null;
        try {

            // Sized to the document count, since each loop pass adds exactly one result.
            List<LocalSignatureResult> signatureResults = new ArrayList<>(operation.getHashObjects().size());

            LOGGER.debug("Get certificate device by it's type {}", operation.getDeviceType());
            final GeneralCertificateDevicePKCS11 pkcs11Device  =
                    (GeneralCertificateDevicePKCS11) DeviceServiceImpl.getDeviceServiceImpl().
                                getCertificateDeviceByType(operation.getDeviceType());

            // A new provider and token are built for every document, so N documents mean N tokens,
            // each opened with the password.
            for (HashDocument hashDocument: operation.getHashObjects()) {

                final Provider deviceProvider = pkcs11Device.loadProvider();
                Security.addProvider(deviceProvider);

                LOGGER.debug("Create DSS token");
                // Math.toIntExact throws ArithmeticException if the slot value lies outside the
                // int range.
                token = new Pkcs11SignatureToken(pkcs11Device.getLibrary(),
                        new KeyStore.PasswordProtection(operation.getPassword()),
                        Math.toIntExact(pkcs11Device.getSlot()));

                LOGGER.debug("Get private key");
                final DSSPrivateKeyEntry privateKeyEntry =
                        getPrivateKeyEntryByCertificate(token, operation.getX509Certificate());

                /* sign using DSS token and private key */
                signatureResults.add(
                        signObject(hashDocument, token, privateKeyEntry,
                                SignatureAlgorithm.forOID(operation.getSignatureAlgorithmOID()).getDigestAlgorithm()));

                Security.removeProvider(deviceProvider.getName());

                token.close();
                // Reset to null so the finally block does not close a token that is already
                // closed.
                token = null;
            }

            return signatureResults;

        } catch (DeviceIsNotFoundException| InvalidKeyException | CertificateDeviceException error) {
            LOGGER.error("Error occurred - {}", error.getMessage());
            return signerEngineUtil.
                        prepareListLocalSignatureResultWithError(
                                operation.getHashObjects(),
                                        commonMessageResolverService.getLocalResultStatusByException(error));
        }
        finally {
            if (token != null)
                token.close();
        }
    }

    /**
     * Get private key for specific certs
     */
    private DSSPrivateKeyEntry getPrivateKeyEntryByCertificate(final SignatureTokenConnection token,
                                                        final X509Certificate x509Certificate) throws InvalidKeyException {
        LOGGER.debug("Get PrivateKey for certificate {}", x509Certificate.getIssuerDN().getName());

        DSSPrivateKeyEntry privateKeyEntry = null;

        // Linear scan where the first key whose certificate equals the requested one wins;
        // Certificate.equals compares the encoded forms.
        for (DSSPrivateKeyEntry entry: token.getKeys()) {
            if (entry.getCertificate().getCertificate().equals(x509Certificate)) {
                LOGGER.debug("Found private key for certificate {}", x509Certificate.getIssuerDN().getName());
                privateKeyEntry = entry;
                break;
            }
        }

        // No match, including a token with no keys at all, becomes an InvalidKeyException, which
        // sign turns into an error for the whole batch.
        if (privateKeyEntry == null) {

            LOGGER.error("No found private key for certificaet {}", x509Certificate.getIssuerDN().getName());
            throw new InvalidKeyException("Can't retrieve private key");
        }
        return privateKeyEntry;

    }

    /**
     * Sign each hash document with DSS token and private key
     */
    private LocalSignatureResult signObject(HashDocument hashObject, SignatureTokenConnection token,
                                            DSSPrivateKeyEntry privateKey, DigestAlgorithm algorithm) {
        LOGGER.debug("Sign obj hash with UUID {}", hashObject.getId());

        LocalSignatureResult signatureResult = new LocalSignatureResult(hashObject.getId());
        try {
            // The document's hash arrives Base64-encoded and is decoded into the raw bytes passed
            // to the token as the data to sign.
            final ToBeSigned toBeSigned = new ToBeSigned(Base64.getDecoder().decode(hashObject.getHash()));
            final SignatureValue signatureValue = token.sign(toBeSigned, algorithm, privateKey);

            signatureResult.setResultStatus(commonMessageResolverService.getLocalResultStatusSuccess());
            // The raw signature bytes are returned Base64-encoded, the same encoding as the input
            // hash.
            signatureResult.setSignature(Base64.getEncoder().encodeToString(signatureValue.getValue()));

            LOGGER.debug("Sign with success obj hash with UUID {}", hashObject.getId());
        }
        catch (DSSException error) {
            LOGGER.error("Error occurred - {}", error.getMessage());
            final LocalResultStatus localResultStatus =
                    commonMessageResolverService.getLocalResultStatusByException(error);

            signatureResult.setResultStatus(localResultStatus);
        }

        return signatureResult;
    }
}
