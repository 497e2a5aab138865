package com.elreno.project.msign.next.common.device.device;

import com.elreno.project.msign.next.common.device.crypto.CertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.security.auth.callback.CallbackHandler;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PKCS#11 token device using the SunPKCS11 provider. It is present when its library finder finds
 * the library named by the "library" property; the provider is configured with the PKCS#11 keys
 * of the device configuration only, and with the library path that was found.
 */
public abstract class GeneralCertificateDevicePKCS11 extends GeneralCertificateDevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralCertificateDevicePKCS11.class.getName());

    public static final String PROVIDER_NAME = "SunPKCS11";
    public static final String KEYSTORE_TYPE = "PKCS11";

    private static final String LIBRARY_KEY = "library";
    private static final String SLOT_KEY = "slot";

    /**
     * The configuration keys handed to SunPKCS11, which refuses any other key.
     */
    private static final List<String> PKCS11_KEYS = Arrays.asList("name", LIBRARY_KEY, "description", SLOT_KEY, "slotListIndex");

    private String library;

    public abstract DeviceLibraryFinder getDeviceLibraryFinder();

    @Override
    public void loadDevice(CallbackHandler handler) throws IOException {
        // The finder turns the configured name into a path. Null marks the device absent and
        // leaves the library value handed to SunPKCS11 null.
        library = getDeviceLibraryFinder().findLibrary(getConfiguration().getProperty(LIBRARY_KEY));
        setDevicePresent(library != null);
        LOGGER.info("Device loaded [{}] present [{}] library [{}].", this.getClass().getSimpleName(), isDevicePresent(), library);
    }

    /**
     * Gets the path of the device library found by loadDevice, null when it was not found.
     */
    public String getLibrary() {
        return library;
    }

    /**
     * Gets the configured "slot" id, or -1 when the configuration names none (SunPKCS11 then takes
     * the first slot).
     */
    public long getSlot() {
        // A value that is not a whole number throws NumberFormatException.
        return Long.parseLong(getConfiguration().getProperty(SLOT_KEY, "-1"));
    }

    @Override
    public String getKeystoreType() {
        return KEYSTORE_TYPE;
    }

    @Override
    protected InputStream buildConfigStream(Properties config) throws IOException {
        // Keys outside PKCS11_KEYS are left out of the stream, since SunPKCS11 would refuse them.
        return buildConfigStream(config, PKCS11_KEYS::contains);
    }

    @Override
    protected String transformConfigValue(String key, String value) {
        // The configured library name is replaced by the path found in loadDevice, so loadDevice
        // must run before the stream is built.
        return super.transformConfigValue(key, LIBRARY_KEY.equals(key) ? library : value);
    }

    /**
     * Configures a new SunPKCS11 provider from the config stream, with the given slot added when
     * not null.
     */
    @Override
    public Provider loadProvider(InputStream configStream, Integer slot) throws ProviderException {
        try {
            String config = IOUtils.toString(configStream, StandardCharsets.UTF_8);
            if (slot != null) {
                // For slot 2 this appends "slot=2" and the platform line separator to the text
                // read from the stream.
                config += String.format("%s=%d%n", SLOT_KEY, slot);
            }
            // A configuration starting with "--" is read as the configuration text itself
            return Security.getProvider(PROVIDER_NAME).configure("--" + config);
        } catch (IOException | InvalidParameterException e) {
            // A read failure and a configuration SunPKCS11 rejects both surface as
            // ProviderException, with the cause kept.
            throw new ProviderException(e.getMessage(), e);
        }
    }

    /**
     * SunPKCS11 registers its key store only when a token is present in the slot.
     */
    @Override
    public boolean probeProvider(Provider provider) throws CertificateDeviceException {
        return provider.getService(SERVICE_TYPE_KEYSTORE, getKeystoreType()) != null;
    }

    @Override
    public KeyStore.Builder loadKeystoreBuilder(Provider provider, KeyStore.CallbackHandlerProtection cbhp) throws GeneralSecurityException {
        // The token login asks the PIN through the callback protection.
        return CertUtils.getInstance().createKeyStoreBuilder(getKeystoreType(), provider, cbhp);
    }

    @Override
    public Principal getPersonalInfo(Provider provider, KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws GeneralSecurityException {
        throw new ProviderException("Method getPersonalInfo not supported.");
    }

    @Override
    public Principal getAddressInfo(Provider provider, KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws GeneralSecurityException {
        throw new ProviderException("Method getAddressInfo not supported.");
    }
}
