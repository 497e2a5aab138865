/*
 * macOS Keychain device. Presence is decided from the os.name system property, loadDevice only
 * logs, and the KeyStore builder comes from CertUtils with the KeychainStore type and the given
 * callback protection. Personal and address data are not offered, and both of those methods always
 * throw.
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

public abstract class GeneralCertificateDeviceApple extends GeneralCertificateDevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralCertificateDeviceApple.class.getName());

    public static final String PROVIDER_NAME = "Apple";
    public static final String PROVIDER_TYPE = SERVICE_TYPE_KEYSTORE;
    public static final String KEYSTORE_TYPE = "KeychainStore";

    @Override
    public void initialize() throws IOException {
        super.initialize();

        // Must follow super.initialize, which resets presence to false. A missing os.name falls
        // back to "generic" and reports absent, while "Mac OS X" lower-cases to "mac os x" and
        // reports present.
        String osname = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
        setDevicePresent(osname.indexOf("mac") >= 0 || osname.indexOf("darwin") >= 0);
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
        return CertUtils.getInstance().createKeyStoreBuilder(getKeystoreType(), provider, cbhp);
    }

    @Override
    public Principal getPersonalInfo(Provider provider, KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws GeneralSecurityException {
        // ProviderException is unchecked, so it escapes even though the method declares only
        // GeneralSecurityException.
        throw new ProviderException("Method getPersonalInfo not supported.");
    }

    @Override
    public Principal getAddressInfo(Provider provider, KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws GeneralSecurityException {
        // Same unchecked ProviderException as getPersonalInfo.
        throw new ProviderException("Method getAddressInfo not supported.");
    }
}
