/*
 * Plugs the citizen card into the PC/SC device framework. initialize marks the device present only
 * when some reader holds a card whose answer-to-reset, written as lowercase hex, equals one of the
 * comma-separated entries of the atr.regexp.list property. loadProvider builds a
 * CitizenCardCCIMProvider for the requested slot. The two info methods look up the matching CC
 * service on a provider and give it the keystore's callback handler.
 */
package com.elreno.project.msign.next.device.spi;

import com.elreno.project.msign.next.common.device.device.GeneralCertificatePCSCDevice;
import com.elreno.project.msign.next.security.CitizenCardCCIMProvider;
import com.elreno.project.msign.next.security.service.CitizenCardCCIMService;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Provider;
import java.security.ProviderException;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CitizenCardDeviceCCIM extends GeneralCertificatePCSCDevice {
    private static final Logger LOGGER = LoggerFactory.getLogger(CitizenCardDeviceCCIM.class.getName());

    /**
     * Keystore type returned by getKeystoreType; the provider registers its KeyStore service under
     * the same CC name, and the info methods look services up with it.
     */
    public static final String KEYSTORE_TYPE = "CC";

    @Override
    public void initialize() throws IOException {
        super.initialize();

        // Any exception from the check marks the device absent instead of failing initialize; a
        // missing atr.regexp.list property is one such case, since split then runs on null.
        try {
            LOGGER.info("Check if at least one CC presents. If not, device is not available");
            setDevicePresent(isDeviceWithCCPresent());
        }
        catch (Exception e) {
            LOGGER.error("Can't init CitizenCardDeviceCCIM device", e);
            setDevicePresent(false);
        }


    }

    private boolean isDeviceWithCCPresent() throws CardException {
        // Entries are split on commas without trimming, so an entry written as " 3b7d" with a
        // leading space can never equal the space-free hex string built below.
        String[] attrs = getConfiguration().getProperty("atr.regexp.list").split(",");

        TerminalFactory terminalFactory = TerminalFactory.getDefault();
        CardTerminals cardTerminals = terminalFactory.terminals();
        // Terminals are probed in order, and the first card whose ATR matches ends the search with
        // true; a terminal that throws while connecting is simply passed over.
        for( CardTerminal cardTerminal : cardTerminals.list()) {
            try {
                Card card = cardTerminal.connect("*");
                ATR atr = card.getATR();
                for (String strAtr : attrs) {
                    // For ATR bytes 0x3B 0x7D, encodeHexString yields "3b7d", and this test needs
                    // an exact equal, so an uppercase entry "3B7D" would not match.
                    if (strAtr.equals(Hex.encodeHexString(atr.getBytes()))) {
                        return true;
                    }
                }
            }
            // terminals that cannot be read are skipped
            catch (Exception e) {}
        }

        return false;
    }

    public String getConfigurationFilename() {
        return "/citizencard-ccim.properties";
    }

    /**
     * Only hands the callback handler to the "PersonalInfo" service of type "CC" and always
     * returns null; a provider without that service is left untouched.
     */
    public Principal getPersonalInfo(final Provider provider, final KeyStore.CallbackHandlerProtection keystoreHandler) throws GeneralSecurityException {
        final Provider.Service service = provider.getService("PersonalInfo", "CC");
        if (service == null) {
            return null;
        }

        ((CitizenCardCCIMService) service).setCallbackHandler(keystoreHandler.getCallbackHandler());

        return null;
    }

    /**
     * Works like getPersonalInfo, but for the AddressInfo service: it only passes the handler on
     * and returns null. A service of that type that is not a CitizenCardCCIMService causes a
     * ClassCastException.
     */
    public Principal getAddressInfo(final Provider provider, final KeyStore.CallbackHandlerProtection keystoreHandler) throws GeneralSecurityException {
        final Provider.Service service = provider.getService("AddressInfo", "CC");
        if (service == null) {
            return null;
        }

        ((CitizenCardCCIMService) service).setCallbackHandler(keystoreHandler.getCallbackHandler());

        return null;
    }

    public String getKeystoreType() {
        return KEYSTORE_TYPE;
    }

    /**
     * configStream is never read, and only the slot reaches the new provider. A checked exception
     * from run is unwrapped, its message logged as a warning, and the cause rethrown inside a
     * ProviderException.
     */
    public Provider loadProvider(final InputStream configStream, final Integer slot) throws ProviderException {
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction<Provider>() {
                @Override
                public Provider run() throws Exception {
                    return new CitizenCardCCIMProvider(slot);
                }
            });
        } catch (PrivilegedActionException e) {
            Exception cause = e.getException();

            LOGGER.warn(cause.getMessage());

            throw new ProviderException(cause);
        }
    }
}
