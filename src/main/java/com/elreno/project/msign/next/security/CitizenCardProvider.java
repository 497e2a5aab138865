/*
 * Registers the citizen card as a JCA AuthProvider offering SHA1withRSA and SHA256withRSA
 * signatures, a "CC" key store, and "CC" personal and address info services. Each service is a
 * CitizenCardService that reflectively builds its named class with the provider, the algorithm and
 * the callback handler last given to setCallbackHandler, so the handler must be set before
 * getInstance calls. The provider also owns the single lazily built middleware interface shared by
 * the services, and an optional cached PIN that logout clears.
 */
package com.elreno.project.msign.next.security;

import com.elreno.projects.middleware.pteid.interfaces.PTeidInterface;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.security.AuthProvider;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CitizenCardProvider extends AuthProvider {

    private static final Log LOG = LogFactory.getLog(CitizenCardProvider.class.getName());
    private PTeidInterface pteid;
    private CallbackHandler callbackHandler;
    private String pin;
    /**
     * Index into the reader list; null means the reader is chosen when the card is connected.
     */
    private Integer slot;

    public static final String NAME = "CitizenCardProvider";
    public static final String TYPE_SIGNATURE = "Signature";
    public static final String TYPE_KEY_STORE = "KeyStore";
    public static final String TYPE_PERSONAL_INFO = "PersonalInfo";
    public static final String TYPE_ADDRESS_INFO = "AddressInfo";

    public CitizenCardProvider(Integer slot) {
        super(NAME, 2.0, "Citizen Card Crypto Service Provider");

        // putService is a protected Provider method that changes provider state, so registration
        // runs in a privileged block in case a security manager restricts the calling code.
        final Provider provider = this;
        this.slot = slot;

        // Register CitizenCardSignature
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {

                //SHA1
                putService(new CitizenCardService(provider, TYPE_SIGNATURE, "SHA1withRSA", "com.elreno.project.msign.next.security.CitizenCardSignature", Arrays.asList(new String[]{
                        "Alg.Alias.Signature.SHA-1withRSA"
                })));

                //SHA256
                putService(new CitizenCardService(provider, TYPE_SIGNATURE, "SHA256withRSA", "com.elreno.project.msign.next.security.CitizenCardSignature", Arrays.asList(new String[]{
                        "Alg.Alias.Signature.SHA-256withRSA"
                })));

                // Register CitizenCardKeyStore
                putService(new CitizenCardService(provider, TYPE_KEY_STORE, "CC", "com.elreno.project.msign.next.security.CitizenCardKeyStore", null));

                putService(new CitizenCardService(provider, TYPE_PERSONAL_INFO, "CC", "com.elreno.project.msign.next.security.CitizenCardPersonalInfoService", null));
                
                putService(new CitizenCardService(provider, TYPE_ADDRESS_INFO, "CC", "com.elreno.project.msign.next.security.CitizenCardAddressInfoService", null));

                return null;
            }
        });

    }

    /**
     * Only logs; the PIN is requested when signing, not here.
     */
    @Override
    public void login(Subject subject, CallbackHandler handler) throws LoginException {
        LOG.info(String.format("Login device [%s]", getName()));
    }

    @Override
    public void logout() throws LoginException {
        LOG.info(String.format("Logout device [%s]", getName()));
        // Dropping the cached PIN forces the next signature to prompt again.
        this.pin = null;
    }

    @Override
    public void setCallbackHandler(CallbackHandler handler) {
        this.callbackHandler = handler;

        // Propagate the CallbackHandler to all registered services
        Set<Service> services = getServices();
        // Only CitizenCardService entries get the handler. Services build their instances on
        // demand later, and each instance takes the handler the service holds at that moment.
        for (Provider.Service service : services) {
            if (service instanceof CitizenCardService) {
                ((CitizenCardService) service).setCallbackHandler(handler);
            }
        }
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return this.pin;
    }

    /**
     * Caching is on only when the provider property "cache.pin" exists and holds Boolean true,
     * e.g. after put("cache.pin", true); when the property is absent the result is false.
     */
    public boolean isCachePin() {
        return containsKey("cache.pin") && (Boolean) get("cache.pin");
    }

    /**
     * Synchronized so concurrent callers share one interface. It is built once, with the handler
     * set at that time; later setCallbackHandler calls do not reach an interface already built.
     */
    public synchronized PTeidInterface getPteInterface() {
        if (pteid == null) {
            pteid = new PTeidBuilder()
                    .setCheckSod(true)
                    .setHandler(callbackHandler)
                    .setProtocol("*")
                    .setSlot(slot)
                    .build();
        }
        return pteid;
    }

    /**
     *
     * @see java.security.Provider.Service
     *
     */
    public static class CitizenCardService extends Service {

        private CallbackHandler callbackHandler;

        public CitizenCardService(Provider provider, String type, String algorithm, String className, List<String> aliases) {
            super(provider, type, algorithm, className, aliases, (Map) null);
        }

        public void setCallbackHandler(CallbackHandler callbackHandler) {
            this.callbackHandler = callbackHandler;
        }

        /**
         * constructorParameter is not used. The target class must have a public (Provider, String,
         * CallbackHandler) constructor, and it receives the registered algorithm name, e.g.
         * "SHA256withRSA" or "CC".
         */
        @Override
        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {

            String algorithm = getAlgorithm();
            getType();
            Provider provider = getProvider();
            String className = getClassName();

            try {

                Class clazz;
                ClassLoader loader = provider.getClass().getClassLoader();
                // A null loader means the provider class came from the bootstrap loader, so
                // Class.forName resolves the class instead.
                if (loader == null) {
                    clazz = Class.forName(className);
                } else {
                    clazz = loader.loadClass(className);
                }

                Class[] paramTypes = {Provider.class, String.class, CallbackHandler.class};
                Constructor cons = clazz.getConstructor(paramTypes);
                return cons.newInstance(provider, algorithm, this.callbackHandler);

            } catch (Exception e) {
                // A missing class, a missing constructor or a constructor that throws all surface
                // as NoSuchAlgorithmException with the cause attached.
                throw new NoSuchAlgorithmException("Could not instantiate service", e);
            }
        }
    }

}
