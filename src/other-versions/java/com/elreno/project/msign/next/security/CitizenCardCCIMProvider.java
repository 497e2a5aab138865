/*
 * A JCA AuthProvider named CitizenCardProvider that registers three signature services and one
 * KeyStore service for the card, and keeps per-provider card state: a PIN, a remaining-attempts
 * counter and a callback handler. setCallbackHandler pushes one handler to every registered
 * CitizenCardCCIMService, logout clears the PIN and counter, and initializeManager opens card
 * communication and wraps it in a PortugueseCitizenCardInteractionManager, turning card errors
 * into CertificateException.
 */
package com.elreno.project.msign.next.security;

import com.elreno.components.ccim.cc.prt.manager.service.PortugueseCitizenCardInteractionManager;
import com.elreno.components.smartcard.CardException;
import com.elreno.project.msign.next.common.device.util.ExceptionUtils;
import com.elreno.project.msign.next.security.exception.CardCommunicationException;
import com.elreno.project.msign.next.security.exception.CardExceptionDecoder;
import com.elreno.project.msign.next.security.handler.CardCommunicationManagerHandler;
import com.elreno.project.msign.next.security.service.CitizenCardCCIMService;

import java.security.AccessController;
import java.security.AuthProvider;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CitizenCardCCIMProvider extends AuthProvider {

    private static final Log LOG = LogFactory.getLog(CitizenCardCCIMProvider.class.getName());

    /**
     * Holds the last handler given to setCallbackHandler; the handler passed to login does not
     * change it.
     */
    private CallbackHandler callbackHandler;

    /**
     * Provider name.
     */
    public static final String NAME = "CitizenCardProvider";

    /**
     * Signature service type name.
     */
    public static final String TYPE_SIGNATURE = "Signature";

    /**
     * Keystore type name.
     */
    public static final String TYPE_KEY_STORE = "KeyStore";

    /**
     * PersonalInfo type name.
     */
    public static final String TYPE_PERSONAL_INFO = "PersonalInfo";

    /**
     * AddressInfo type name.
     */
    public static final String TYPE_ADDRESS_INFO = "AddressInfo";

    /**
     * The reference for the signature service class.
     */
    private static final String SIGNATURE_SERVICE = "com.elreno.project.msign.next.security.service.CitizenCardCCIMSignature";

    /**
     * The reference for the Keystore service class.
     */
    private static final String KEY_STORE_SERVICE = "com.elreno.project.msign.next.security.service.CitizenCardCCIMKeyStoreService";

    /**
     * Stays set until setPin replaces it or logout clears it.
     */
    private String pin;

    /**
     * Holds -1 after construction and after logout; otherwise the last value stored by
     * setRemainingPinAttempts.
     */
    private int remainingPinAttempts;

    private final Integer slot;

    /**
     * Constructor.
     * @param slot Slot number
     */
    public CitizenCardCCIMProvider(Integer slot) {
        super(NAME, 2.0, "CCIM Provider");

        // Captured because inside the anonymous action's run method this refers to the action,
        // while each service needs the provider itself.
        final Provider provider = this;

        this.slot = slot;
        this.remainingPinAttempts = -1;

        // Registering services checks the putProviderProperty permission when a security manager
        // is installed; the privileged block makes that check rest on this provider's own code
        // permissions rather than its callers'.
        AccessController.doPrivileged(
                new PrivilegedAction<Object>() {
                    @Override
                    public Object run() {

                        // Signature Services
                        putService(
                                new CitizenCardCCIMService(provider,
                                        TYPE_SIGNATURE,
                                        "SHA1withRSA",
                                        SIGNATURE_SERVICE,
                                        Collections.singletonList(
                                                "Alg.Alias.Signature.SHA-1withRSA")));

                        putService(
                                new CitizenCardCCIMService(provider,
                                        TYPE_SIGNATURE,
                                        "SHA256withRSA",
                                        SIGNATURE_SERVICE,
                                        Collections.singletonList(
                                                "Alg.Alias.Signature.SHA-256withRSA")));

                        putService(
                                new CitizenCardCCIMService(provider,
                                        TYPE_SIGNATURE,
                                        "SHA-256withEc",
                                        SIGNATURE_SERVICE,
                                        Collections.singletonList(
                                                "Alg.Alias.Signature.SHA-256withEc")));

                        // KeyStore Service
                        putService(
                                new CitizenCardCCIMService(provider,
                                        TYPE_KEY_STORE,
                                        "CC",
                                        KEY_STORE_SERVICE,
                                        null));

                        // The result is ignored; the action runs only for its putService calls.
                        return null;
                    }

                });

    }

    public void login(Subject subject, CallbackHandler callbackHandler) throws LoginException {
        LOG.info(String.format("Login device [%s]", getName()));
    }

    public void logout() throws LoginException {
        LOG.info(String.format("Logout device [%s]", getName()));
        // Resets both values to what the constructor leaves, so nothing from the last session
        // stays cached.
        this.pin = null;
        this.remainingPinAttempts = -1;
    }

    public void setCallbackHandler(CallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;

        // Only registered services that are CitizenCardCCIMService instances get the handler;
        // services put after this call do not.
        Set<Service> services = getServices();
        for (Service s : services) {
            if (s instanceof CitizenCardCCIMService) {
                ((CitizenCardCCIMService) s).setCallbackHandler(callbackHandler);
            }
        }

    }

    public void setPin(String pinValue) {
        this.pin = pinValue;
    }

    public String getPin() {
        return this.pin;
    }

    public int getRemainingPinAttempts() {
        return remainingPinAttempts;
    }

    public void setRemainingPinAttempts(int remainingPinAttempts) {
        this.remainingPinAttempts = remainingPinAttempts;
    }

    public boolean isCachePin() {
        // An absent cache.pin property yields false; a present value that is not a Boolean, such
        // as the string "true", throws ClassCastException.
        return this.containsKey("cache.pin") && (Boolean) this.get("cache.pin");
    }

    public PortugueseCitizenCardInteractionManager initializeManager(CardCommunicationManagerHandler cardCommunication) throws CertificateException {
        try {
            // The handler is initialized with a null argument before the manager is built on it;
            // exceptions other than CardCommunicationException propagate unchanged.
            cardCommunication.init(null);
            return new PortugueseCitizenCardInteractionManager(cardCommunication);
        } catch (CardCommunicationException e) {
            // ExceptionUtils picks the root cause from the chain, given the project's smartcard
            // CardException, not the javax.smartcardio one, as the priority type.
            Exception exc = ExceptionUtils.getInstance().getPriorityRootCause(e, CardException.class);
            if (exc instanceof CardException) {
                CardExceptionDecoder decoder = new CardExceptionDecoder((CardException) exc);
                throw new CertificateException(decoder.decode());
            }
            // When no CardException is found, null is returned instead of throwing, so callers
            // must check the result.
            return null;
        }
    }

}
