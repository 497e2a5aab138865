/*
 * Windows certificate store device backed by SunMSCAPI. Presence follows os.name, and loadDevice
 * only logs. The KeyStore builder uses the Windows-MY type, and its store is passed to the
 * CertUtils alias step before the builder is returned. Personal and address queries always throw.
 */
package com.elreno.project.msign.next.common.device.device;

import com.elreno.project.msign.next.common.device.crypto.CertUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.Provider;
import java.security.ProviderException;
import java.util.Locale;

import javax.security.auth.callback.CallbackHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GeneralCertificateDeviceMSCAPI extends GeneralCertificateDevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralCertificateDeviceMSCAPI.class.getName());

    public static final String PROVIDER_NAME = "SunMSCAPI";
    public static final String KEYSTORE_TYPE = "Windows-MY";

    @Override
    public void initialize() throws IOException {
        super.initialize();

        String osname = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
        // Must follow super.initialize, which resets presence. For example, "Windows 10"
        // lower-cases to "windows 10", which contains "win".
        setDevicePresent(osname.indexOf("win") >= 0);
    }

    @Override
    public void loadDevice(CallbackHandler handler) throws IOException {
        LOGGER.info("Device loaded [{}] present [{}].", this.getClass().getSimpleName(), isDevicePresent());
    }

    @Override
    public String getKeystoreType() {
        return KEYSTORE_TYPE;
    }

    @Override
    public KeyStore.Builder loadKeystoreBuilder(Provider provider, KeyStore.CallbackHandlerProtection cbhp) throws GeneralSecurityException {
        // The callback protection passed in is not used; the builder gets a password protection
        // with a null password instead.
        KeyStore.Builder builder = CertUtils.getInstance().createKeyStoreBuilder(getKeystoreType(), provider, new KeyStore.PasswordProtection(null));
        // getKeyStore creates the store here, so a failure to open it surfaces from this method
        // rather than later.
        CertUtils.getInstance().fixWinKeyStoreAliases(builder.getKeyStore());
        return builder;
    }

    @Override
    public Principal getPersonalInfo(Provider provider, KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws GeneralSecurityException {
        // ProviderException is unchecked and escapes despite the GeneralSecurityException
        // declaration.
        throw new ProviderException("Method getPersonalInfo not supported.");
    }

    @Override
    public Principal getAddressInfo(Provider provider, KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws GeneralSecurityException {
        throw new ProviderException("Method getAddressInfo not supported.");
    }
}
