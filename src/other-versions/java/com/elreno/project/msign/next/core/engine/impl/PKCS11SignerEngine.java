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

import eu.europa.esig.dss.DSSException;
import eu.europa.esig.dss.DigestAlgorithm;
import eu.europa.esig.dss.SignatureAlgorithm;
import eu.europa.esig.dss.SignatureValue;
import eu.europa.esig.dss.ToBeSigned;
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

/**
 * <b>PKCS11SignerEngine</b>
 * This class delegates on {@link eu.europa.esig.dss.token.Pkcs11SignatureToken} the signing
 * of the operation's hashes with the certificate chosen by the user.
 */
public class PKCS11SignerEngine extends GeneralSignerEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(PKCS11SignerEngine.class);

    @Override
    public List<LocalSignatureResult> sign(final Operation operation)
    	throws UserCancelException, PinLockedException {

        SignatureTokenConnection token = null;

        try {
            // Sized to the hash count; one result per hash in the same order.
            List<LocalSignatureResult> signatureResults = new ArrayList<>(operation.getHashObjects().size());

            LOGGER.debug("Get certificate device by it's type {}", operation.getDeviceType());
            // The cast assumes the device for this type is PKCS#11; any other type fails with
            // ClassCastException, which is not caught here.
            GeneralCertificateDevicePKCS11 pkcs11Device =
                (GeneralCertificateDevicePKCS11) DeviceServiceImpl.getDeviceServiceImpl().getCertificateDeviceByType(operation.getDeviceType());

            // For Each Hash Get DigestAlgorithm and then use SignatureTokenConnection to sign
            for (HashDocument hashDocument : operation.getHashObjects()) {
            	
            	// The provider is added and removed around each hash, so the global Security list
            	// only holds it while one hash is signed.
            	Provider deviceProvider = pkcs11Device.loadProvider();
            	Security.addProvider(deviceProvider);
            	
                // Invoke DSS with library, slot and password
                LOGGER.debug("Create DSS token");
                // A new token is opened per hash and the previous one is closed first; the
                // last token is closed in finally.
                if (token != null) {
                    token.close();
                }
                token = new Pkcs11SignatureToken(pkcs11Device.getLibrary(),
                    new KeyStore.PasswordProtection(operation.getPassword()),
                    Math.toIntExact(pkcs11Device.getSlot()));

                LOGGER.debug("Get private key");
                // Throws InvalidKeyException when no key matches, turning every hash into an error
                // result.
                DSSPrivateKeyEntry privateKeyEntry = getPrivateKeyEntryByCertificate(token, operation.getX509Certificate());

                // Invoke internal method to handle the signing to reduce complexity
                signatureResults.add(signObject(hashDocument, token, privateKeyEntry,
                    SignatureAlgorithm.forOID(operation.getSignatureAlgorithmOID()).getDigestAlgorithm()));
                
                // Skipped if signing throws, leaving the provider registered.
                Security.removeProvider(deviceProvider.getName());
            }
            return signatureResults;
        } catch (final DeviceIsNotFoundException | InvalidKeyException
        		| CertificateDeviceException error) {
            LOGGER.error("Error occurred - {}", error.getMessage());
            // On a device or key error no partial results are returned; every hash gets the same
            // error status.
            return this.signerEngineUtil
                .prepareListLocalSignatureResultWithError(
                    operation.getHashObjects(),
                    commonMessageResolverService.getLocalResultStatusByException(error));
        }
        finally {
            // Null when the failure happened before the first token was created.
            if (token != null) {
                token.close();
            }
        }

    }

    /**
     * Get the list of private keys. If found the targeted PrivateKey return it
     *
     * @param token
     * @param x509Certificate
     * @return private key
     * @throws InvalidKeyException
     *             if no private key matches the certificate
     */
    private DSSPrivateKeyEntry getPrivateKeyEntryByCertificate(
        final SignatureTokenConnection token,
        final X509Certificate x509Certificate) throws InvalidKeyException {

        LOGGER.debug("Get PrivateKey for certificate {}", x509Certificate.getIssuerDN().getName());
        DSSPrivateKeyEntry privateKeyEntry = null;
        for (final DSSPrivateKeyEntry entry : token.getKeys()) {
            // Matched by full certificate equality, not by issuer name alone; the first match
            // wins.
            if (entry.getCertificate().getCertificate().equals(x509Certificate)) {
                LOGGER.debug("Found private key for certificate {}", x509Certificate.getIssuerDN().getName());
                return entry;
            }
        }
        LOGGER.error("No found private key for certificaet {}", x509Certificate.getIssuerDN().getName());
        throw new InvalidKeyException("Can't retrieve private key");
    }

    /**
     * Create signature of {@code #hashObject} and return a {@code LocalSignatureResult}
     * with the result
     *
     * @param hashObject
     *            data to sign
     * @param token
     *            which handles signature process
     * @param privateKey
     *            to sign data
     * @param algorithm
     *            to create signature
     * @return result of signature process
     */
    private LocalSignatureResult signObject(
        final HashDocument hashObject, final SignatureTokenConnection token,
        final DSSPrivateKeyEntry privateKey,
        final DigestAlgorithm algorithm) {

        LOGGER.debug("Sign obj hash with UUID {}", hashObject.getId());
        LocalSignatureResult signatureResult = new LocalSignatureResult(hashObject.getId());

        try {
            // The hash is Base64-decoded and passed as the data to be signed; malformed Base64
            // throws IllegalArgumentException, which is not caught.
            ToBeSigned toBeSigned = new ToBeSigned(Base64.getDecoder().decode(hashObject.getHash()));
            SignatureValue signatureValue = token.sign(toBeSigned, algorithm,
                privateKey);

            signatureResult.setResultStatus(commonMessageResolverService.getLocalResultStatusSuccess());
            signatureResult.setSignature(Base64.getEncoder().encodeToString(signatureValue.getValue()));

            LOGGER.debug("Sign with success obj hash with UUID {}", hashObject.getId());

        } catch (final DSSException error) {

            LOGGER.error("Error occurred - {}", error.getMessage());

            LocalResultStatus localResultStatus = this.commonMessageResolverService
                .getLocalResultStatusByException(error);
            signatureResult.setResultStatus(localResultStatus);
        }

        return signatureResult;
    }

}
