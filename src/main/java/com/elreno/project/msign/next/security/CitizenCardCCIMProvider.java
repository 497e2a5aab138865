/*
 * Registers a citizen-card AuthProvider whose services are CitizenCardCCIMService entries: two RSA
 * signature algorithms, one EC signature algorithm and a CC keystore. The provider also holds
 * state that those services share: the PIN, the remaining PIN attempts and the callback handler,
 * which setCallbackHandler passes down to every registered service. logout clears the PIN state,
 * while login only writes a log line. initializeManager opens the card through a
 * CardCommunicationManagerHandler, wraps it in an interaction manager and turns communication
 * failures into CertificateExceptions.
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

/**
 * Java Security provider for the citizen card.
 *
 */
public class CitizenCardCCIMProvider extends AuthProvider {

    private static final Log LOG = LogFactory.getLog(CitizenCardCCIMProvider.class.getName());

    private CallbackHandler callbackHandler;

    /**
     * Held between operations until logout sets it back to null.
     */
    private String pin;

    /**
     * logout resets this to -1; any other value comes only from setRemainingPinAttempts.
     */
    private int remainingPinAttempts;

    private final Integer slot;

    public static final String NAME = "CitizenCardProvider";

    public static final String TYPE_SIGNATURE = "Signature";

    public static final String TYPE_KEY_STORE = "KeyStore";

    public static final String TYPE_PERSONAL_INFO = "PersonalInfo";

    public static final String TYPE_ADDRESS_INFO = "AddressInfo";

    /**
     * Implementation class names handed to the services; all three signature algorithms share one
     * class.
     */
    private static final String SIGNATURE_SERVICE = "com.elreno.project.msign.next.security.service.CitizenCardCCIMSignature";

    private static final String KEY_STORE_SERVICE = "com.elreno.project.msign.next.security.service.CitizenCardCCIMKeyStoreService";

    /**
     * Constructs a provider.
     */
    public CitizenCardCCIMProvider(Integer slot) {
        // 2.0 corresponds to the version number for this provider.
        super(NAME, 2.0, "CCIM Provider");

        // Captured because inside the anonymous PrivilegedAction, this refers to the action and
        // not to the provider.
        final Provider provider = this;
        this.slot = slot;

        // Initialize the remaining pin attempts to an invalid number
        remainingPinAttempts = -1;

        // Set the implemented services
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {

                // Each signature service gets a one-element alias list, while the KeyStore service
                // gets null instead of a list.
                putService(new CitizenCardCCIMService(provider, TYPE_SIGNATURE, "SHA1withRSA",
                        SIGNATURE_SERVICE,Collections.singletonList("Alg.Alias.Signature.SHA-1withRSA")));

                putService(new CitizenCardCCIMService(provider, TYPE_SIGNATURE, "SHA256withRSA",
                        SIGNATURE_SERVICE, Collections.singletonList("Alg.Alias.Signature.SHA-256withRSA")));

                putService(new CitizenCardCCIMService(provider, TYPE_SIGNATURE, "SHA-256withEc",
                        SIGNATURE_SERVICE, Collections.singletonList("Alg.Alias.Signature.SHA-256withEc")));

                putService(new CitizenCardCCIMService(provider, TYPE_KEY_STORE, "CC", KEY_STORE_SERVICE, null));

                return null;
            };
        });
    }

    @Override
    public void login(final Subject subject, final CallbackHandler handler)
            throws LoginException {
        LOG.info(String.format("Login device [%s]", getName()));

    }

    @Override
    public void logout() throws LoginException {
        LOG.info(String.format("Logout device [%s]", getName()));

        pin = null;
        remainingPinAttempts = -1;

    }

    @Override
    public void setCallbackHandler(final CallbackHandler handler) {

      callbackHandler = handler;
      // Only CitizenCardCCIMService entries receive the handler; any other service on this
      // provider is skipped.
      final Set<Service> services = getServices();
      for (final Service service : services) {
          if (service instanceof CitizenCardCCIMService) {
              ((CitizenCardCCIMService) service).setCallbackHandler(handler);
          }
      }
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    public int getRemainingPinAttempts() {
        return remainingPinAttempts;
    }

    public void setRemainingPinAttempts(int remainingPinAttempts) {
        this.remainingPinAttempts = remainingPinAttempts;
    }

    public boolean isCachePin() {
        // Reads the provider property cache.pin, and an absent key counts as false. A present
        // value must be a Boolean, because the cast throws ClassCastException for something like
        // the String "true".
        return this.containsKey("cache.pin") && (Boolean) this.get("cache.pin");
    }

    public PortugueseCitizenCardInteractionManager initializeManager(CardCommunicationManagerHandler commHandler) throws CertificateException {
        try
        {
            // A null regex makes init take the only reader, or the first reader with a card when
            // several are attached.
            commHandler.init(null);

            return new PortugueseCitizenCardInteractionManager(commHandler);

        }
        catch (CardCommunicationException e)
        {
            // When the cause lookup yields a card-library CardException, its decoded code becomes
            // the message. For example, an SCARD_E_NO_SMARTCARD root cause becomes
            // DEVICE_NO_AVALIBLE.
            Throwable throwable = ExceptionUtils.getInstance().getPriorityRootCause(e, CardException.class);
            if (throwable instanceof CardException)
            {
                final CardExceptionDecoder cardExceptionDecoder = new CardExceptionDecoder((CardException) throwable);

                throw new CertificateException(cardExceptionDecoder.decode());
            }

            // The communication failure has no CardException cause; report it as it is.
            throw new CertificateException(e.getMessage(), e);
        }
    }
}
