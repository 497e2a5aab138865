package com.elreno.project.msign.next.security.service;

import com.elreno.components.ccim.cc.prt.common.dto.signature.DigestAlgorithm;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidPinFormatException;
import com.elreno.components.ccim.cc.prt.common.exception.WrongPinException;
import com.elreno.components.ccim.cc.prt.common.service.IPortugueseCitizenCardService;
import com.elreno.components.ccim.cc.prt.manager.service.PortugueseCitizenCardInteractionManager;
import com.elreno.project.msign.next.common.device.domain.PINCallback;
import com.elreno.project.msign.next.security.CitizenCardCCIMProvider;
import com.elreno.project.msign.next.security.CitizenCardSignature;
import com.elreno.project.msign.next.security.PINType;
import com.elreno.project.msign.next.security.handler.CardCommunicationManagerHandler;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.SignatureException;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.CredentialException;
import javax.security.auth.login.FailedLoginException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signature engine of the CCIM citizen card provider: it hands the data to the card service, which
 * hashes it and signs with the card key of the private key's format (SIGN or AUTH), with the PIN
 * asked through the callback handler or cached in the provider.
 */
public class CitizenCardCCIMSignature extends CitizenCardSignature {

    private static final Logger LOGGER = LoggerFactory.getLogger(CitizenCardCCIMSignature.class);

    /**
     * This parameter list matches the reflective lookup in CitizenCardService.newInstance.
     */
    public CitizenCardCCIMSignature(Provider provider, String algorithm, CallbackHandler callbackHandler) {
        super(provider, algorithm, callbackHandler);
    }

    /**
     * A wrong or badly formed PIN ends as a FailedLoginException or CredentialException cause, and a
     * cancelled PIN dialog keeps its own cause, so callers can tell them apart.
     */
    @Override
    public byte[] engineSign() throws SignatureException {

        // Created before the try so that finally can always close it, even when signing fails
        // before the card is used.
        CardCommunicationManagerHandler commHandler = new CardCommunicationManagerHandler();
        try {

            // If this engine was built for any other provider class, the cast throws and surfaces
            // as a SignatureException.
            CitizenCardCCIMProvider provider = (CitizenCardCCIMProvider) this.provider;

            // The private key's format must be a PINType name, SIGN or AUTH
            PINType mode = PINType.valueOf(privateKey.getFormat());

            String pin = provider.getPin();
            // The user is asked unless caching is on and a PIN is already held
            if (!provider.isCachePin() || pin == null) {

                // The remaining attempts come from the provider, which is updated after each wrong
                // PIN. The card is not asked here.
                PasswordCallback pc = new PINCallback("pin.dialog_message", false, provider.getRemainingPinAttempts(), mode.getMode());
                callbackHandler.handle(new Callback[]{pc});

                char[] password = pc.getPassword();
                // Unlike the base engine, the length is not checked here. A badly formed PIN is
                // left to the card service, which reports it as InvalidPinFormatException.
                if (ArrayUtils.isEmpty(password)) {
                    throw new CredentialException(mode.name() + " PIN is mandatory");
                }
                pin = new String(password);

                // Free resources
                Arrays.fill(password, (char) 0);
                pc.clearPassword();

                // Cache PIN (if configured)
                if (provider.isCachePin()) {
                    provider.setPin(pin);
                }
            }

            // The manager is set up only after the PIN step, so a cancelled dialog ends before it.
            PortugueseCitizenCardInteractionManager manager = provider.initializeManager(commHandler);
            IPortugueseCitizenCardService cardService = manager.startCitizenCardService();

            // Any algorithm not starting with SHA1 hashes with SHA256, for example SHA256withRSA.
            DigestAlgorithm digestAlgorithm = algorithm.startsWith("SHA1") ? DigestAlgorithm.SHA1 : DigestAlgorithm.SHA256;

            byte[] signature = null;
            try {
                // Only AUTH and SIGN produce a signature. Any other PINType leaves the signature
                // null, and that null is returned.
                switch (mode) {
                    case AUTH:
                        LOGGER.debug("Invoking digital authentication...");
                        signature = cardService.performAuthentication(pin, new ByteArrayInputStream(data), digestAlgorithm);
                        LOGGER.debug("Digital authentication done.");
                        break;
                    case SIGN:
                        LOGGER.debug("Invoking digital signature...");
                        signature = cardService.performSignature(pin, new ByteArrayInputStream(data), digestAlgorithm);
                        LOGGER.debug("Digital signature done.");
                        break;
                }
            } catch (WrongPinException e) {
                // The cached PIN is dropped so the next sign prompts again instead of reusing a
                // rejected value.
                provider.setPin(null);
                // When the card reports no remaining count, -1 is stored, and the next PINCallback
                // carries that value.
                provider.setRemainingPinAttempts(ObjectUtils.defaultIfNull(e.getRemainingPinAttempts(), -1));
                throw new FailedLoginException(e.getMessage());
            } catch (InvalidPinFormatException e) {
                // A badly formed PIN is also dropped from the cache so it is not sent again.
                provider.setPin(null);
                throw new CredentialException(e.getMessage());
            }

            // Free resources
            Arrays.fill(data, (byte) 0);

            return signature;

        } catch (Exception e) {
            throw new SignatureException(e.getMessage(), e);
        } finally {
            // Signed or not, the next update starts a new message
            data = null;
            try {
                // A close failure is only logged, so it never replaces the SignatureException
                // thrown from the try block.
                commHandler.close();
            } catch (javax.smartcardio.CardException e) {
                LOGGER.warn("Could not close the smart card connection", e);
            }
        }
    }
}
