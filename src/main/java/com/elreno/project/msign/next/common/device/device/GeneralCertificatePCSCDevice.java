package com.elreno.project.msign.next.common.device.device;

import com.elreno.project.msign.next.common.device.crypto.CertUtils;

import java.io.IOException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;

import javax.security.auth.callback.CallbackHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smart card device reached through PC/SC readers with its own security provider (an
 * AuthProvider). Subclasses decide presence in initialize() and build the provider in
 * loadProvider(InputStream, Integer).
 */
public abstract class GeneralCertificatePCSCDevice extends GeneralCertificateDevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralCertificatePCSCDevice.class.getName());

    /**
     * The subclass decides presence in initialize(). This method only logs it and does not use the
     * handler.
     */
    @Override
    public void loadDevice(CallbackHandler handler) throws IOException {
        LOGGER.info("Device loaded [{}] present [{}].", this.getClass().getSimpleName(), isDevicePresent());
    }

    /**
     * The provider is given the callback handler first, so its services can ask for a PIN.
     */
    @Override
    public KeyStore.Builder loadKeystoreBuilder(Provider provider, KeyStore.CallbackHandlerProtection cbhp) throws GeneralSecurityException {
        ((AuthProvider) provider).setCallbackHandler(cbhp.getCallbackHandler());
        // A provider that is not an AuthProvider fails with ClassCastException before the builder
        // is created.
        return CertUtils.getInstance().createKeyStoreBuilder(getKeystoreType(), provider, cbhp);
    }

    /**
     * The provider must offer the key store of this device type.
     */
    @Override
    public boolean probeProvider(Provider provider) throws CertificateDeviceException {
        return provider.getService(SERVICE_TYPE_KEYSTORE, getKeystoreType()) != null;
    }
}
