/*
 * Loads the citizen card's certificates and key references into the key store's inherited maps. It
 * opens a card connection through the provider's manager and reads the root certificate once. It
 * then stores the signature and authentication entries, each as a private key reference, a
 * certificate, a sub CA certificate, and a chain from the leaf certificate through the sub CA to
 * the shared root. The connection is closed whatever happens, and card-library errors reach
 * callers as CertificateException.
 */
package com.elreno.project.msign.next.security.service;

import com.elreno.components.ccim.cc.prt.common.exception.AppletSelectionException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCertificateDataException;
import com.elreno.components.ccim.cc.prt.common.exception.UnsupportedCitizenCardFile;
import com.elreno.components.ccim.cc.prt.common.exception.UnsupportedCitizenCardType;
import com.elreno.components.ccim.cc.prt.common.service.IPortugueseCitizenCardService;
import com.elreno.components.ccim.cc.prt.manager.service.PortugueseCitizenCardInteractionManager;
import com.elreno.components.ccim.common.exception.InvalidApduResponseException;
import com.elreno.project.msign.next.common.device.util.SignatureUtils;
import com.elreno.project.msign.next.security.CCPrivateKey;
import com.elreno.project.msign.next.security.CitizenCardCCIMProvider;
import com.elreno.project.msign.next.security.CitizenCardKeyStore;
import com.elreno.project.msign.next.security.handler.CardCommunicationManagerHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.security.auth.callback.CallbackHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key store of the CCIM citizen card provider: the citizen card key store, loaded through the card
 * service with the root, sub CA, signature and authentication certificates and the two private key
 * references.
 */
public class CitizenCardCCIMKeyStoreService extends CitizenCardKeyStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(CitizenCardCCIMKeyStoreService.class);

    /** Signature private key reference on the card */
    private static final byte SIGN_KEY_REF = 0x01;

    /** Authentication private key reference on the card */
    private static final byte AUTH_KEY_REF = 0x02;

    /**
     * Kept because engineLoad casts it to CitizenCardCCIMProvider to start the card manager. A
     * provider of another type fails at load with a ClassCastException, which is not converted.
     */
    private final Provider provider;

    public CitizenCardCCIMKeyStoreService(Provider provider, String algorithm, CallbackHandler callbackHandler) {
        super(provider, algorithm, callbackHandler);
        this.provider = provider;
    }

    /**
     * Reads the certificates from the card; no PIN is needed. The card connection is closed
     * afterwards.
     */
    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        LOGGER.info("Loading Citizen card keystore...");
        // Created before the try so the finally block can close it even when starting the manager
        // or the service fails.
        CardCommunicationManagerHandler commHandler = new CardCommunicationManagerHandler();
        try {
            PortugueseCitizenCardInteractionManager manager = ((CitizenCardCCIMProvider) provider).initializeManager(commHandler);
            IPortugueseCitizenCardService cardService = manager.startCitizenCardService();

            // X.509 is the certificate type the card's certificate bytes are parsed as.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // The root certificate is read first because it ends both chains built below.
            Certificate certRoot = cf.generateCertificate(new ByteArrayInputStream(cardService.getRootCertificate()));
            LOGGER.debug("storing root certificate [{}]...", SignatureUtils.getInstance().getSubjectDN(certRoot));
            certStore.put(ROOT, certRoot);

            // The entry holds only the card's key reference and format, not key bytes, so signing
            // still has to go through the card.
            keyStore.put(SIGN, new CCPrivateKey(SIGN_KEY_REF, CCPrivateKey.SIGN_KEY));

            Certificate certSign = cf.generateCertificate(new ByteArrayInputStream(cardService.getSignatureCertificate()));
            LOGGER.debug("storing signature certificate [{}]...", SignatureUtils.getInstance().getSubjectDN(certSign));
            certStore.put(SIGN, certSign);

            Certificate certSignSubCA = cf.generateCertificate(new ByteArrayInputStream(cardService.getSignatureIntermediateRootCertificate()));
            certStore.put(SIGN_SUBCA, certSignSubCA);

            // Chain order runs from the leaf certificate to the root: for example, the signature
            // chain is the signature certificate, then its sub CA, then the root.
            chainStore.put(SIGN, Arrays.asList(certSign, certSignSubCA, certRoot));

            // Authentication uses key reference 0x02, kept apart from the signature key's 0x01.
            keyStore.put(AUTH, new CCPrivateKey(AUTH_KEY_REF, CCPrivateKey.AUTH_KEY));

            Certificate certAuth = cf.generateCertificate(new ByteArrayInputStream(cardService.getAuthenticationCertificate()));
            LOGGER.debug("storing authentication certificate [{}]...", SignatureUtils.getInstance().getSubjectDN(certAuth));
            certStore.put(AUTH, certAuth);

            Certificate certAuthSubCA = cf.generateCertificate(new ByteArrayInputStream(cardService.getAuthenticationIntermediateRootCertificate()));
            certStore.put(AUTH_SUBCA, certAuthSubCA);

            // It ends with the same root object as the signature chain.
            chainStore.put(AUTH, Arrays.asList(certAuth, certAuthSubCA, certRoot));

        } catch (UnsupportedCitizenCardType | AppletSelectionException | InvalidApduResponseException
                | UnsupportedCitizenCardFile | InvalidCertificateDataException e) {
            // Card-library errors become a CertificateException, one of the types engineLoad
            // declares, with the original error as cause. Other exceptions pass through unchanged,
            // and entries stored before a failure are not removed here.
            throw new CertificateException(e.getMessage(), e);
        } finally {
            try {
                // Closing here releases the card on success and on failure. A close error is only
                // logged, so it can't hide the load's result or its exception.
                commHandler.close();
            } catch (javax.smartcardio.CardException e) {
                LOGGER.warn("Could not close the smart card connection", e);
            }
        }
        // Reached only when every certificate was read and stored.
        LOGGER.info("Citizen card keystore loaded.");
    }
}
