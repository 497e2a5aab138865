/*
 * Represents a citizen card reached through PC/SC readers. initialize marks the device present
 * only when some reader holds a card whose ATR matches the configured list, and loadProvider
 * creates a CitizenCardCCIMProvider for a slot inside a privileged action. The info lookups find
 * the provider's service under the KEYSTORE_TYPE algorithm and hand it the caller's callback
 * handler.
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
     * Serves as both the keystore type and the algorithm name for provider service lookups; it
     * equals the algorithm under which CitizenCardCCIMProvider registers its KeyStore service.
     */
    public static final String KEYSTORE_TYPE = "CC";


    /**
     * Check if CC is present in the caugh of readers.<br>
     * If not, device is not available
     */
    @Override
    public void initialize() throws IOException {
        super.initialize();
        try {
            LOGGER.info("Check if at least one CC presents. If not, device is not available");
            // Any exception from the check, including a NullPointerException when atr.regexp.list
            // is missing from the configuration, is logged and leaves the device marked absent
            // instead of failing initialize.
            setDevicePresent(isDeviceWithCCPresent());
        } catch (Exception e) {
            LOGGER.error("Can't init CitizenCardDeviceCCIM device", e);
            setDevicePresent(false);
        }
    }


    /**
     * Entries are compared by exact string equality with the ATR as lowercase hex without
     * separators, so they are not patterns: ATR bytes 3B 7D become "3b7d", which an entry "3B7D"
     * or " 3b7d" with a space after the comma would not match.
     */
    private boolean isDeviceWithCCPresent() throws CardException {
        String[] attrs = this.getConfiguration().getProperty("atr.regexp.list").split(",");

        TerminalFactory terminalFactory = TerminalFactory.getDefault();
        CardTerminals cardTerminals = terminalFactory.terminals();
        for (CardTerminal cardTerminal : cardTerminals.list()) {
            try {
                // "*" accepts any protocol; a reader with no card, or one that fails to connect,
                // throws and is skipped by the catch below.
                Card card = cardTerminal.connect("*");
                ATR atr = card.getATR();
                for (String strAtr : attrs) {

                    if ( strAtr.equals( Hex.encodeHexString(atr.getBytes())) ) {
                        return true;
                    }
                }

            } catch (Exception e) {
                // no usable card in this reader
            }
        }

        // Reached when no reader holds a matching card, including when no terminals are listed.
        return false;
    }


    @Override
    public String getConfigurationFilename() {
        return "/citizencard-ccim.properties";
    }

    @Override
    public Principal getPersonalInfo(Provider provider, KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws GeneralSecurityException {
        // The service is used only when the provider registers it.
        Provider.Service service = provider.getService(
                CitizenCardCCIMProvider.TYPE_PERSONAL_INFO,
                KEYSTORE_TYPE);

        // getService returns null when nothing is registered for that type and algorithm; a
        // registered service is assumed to be a CitizenCardCCIMService, otherwise the cast throws
        // ClassCastException.
        if (service != null) {
            ((CitizenCardCCIMService) service).setCallbackHandler(callbackHandlerProtection.getCallbackHandler());
        }

        Principal principal = null;

        return  principal;
    }

    @Override
    public Principal getAddressInfo(Provider provider, KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws GeneralSecurityException {
        Provider.Service service = provider.getService(
                CitizenCardCCIMProvider.TYPE_ADDRESS_INFO,
                KEYSTORE_TYPE);

        if (service != null) {
            ((CitizenCardCCIMService) service).setCallbackHandler(callbackHandlerProtection.getCallbackHandler());
        }

        Principal principal = null;

        return  principal;
    }

    @Override
    public String getKeystoreType() {
        return KEYSTORE_TYPE;
    }


    @Override
    public Provider loadProvider(InputStream configuration, final Integer slot) throws ProviderException {
        Provider prov;
        try {
            prov = AccessController.doPrivileged(new PrivilegedExceptionAction<Provider>() {
                public Provider run() throws Exception {
                    Provider provider;
                    provider = new CitizenCardCCIMProvider(slot);
                    return provider;
                }
            });
        } catch (PrivilegedActionException pae) {
            // Checked exceptions from the provider constructor arrive wrapped here and are logged
            // and rethrown as ProviderException; unchecked ones propagate from doPrivileged
            // directly.
            Exception e = pae.getException();
            LOGGER.warn(e.getMessage());
            throw new ProviderException(e);
        }
        return prov;
    }

}
