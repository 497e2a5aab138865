/*
 * Base type for a certificate device that a ServiceLoader discovers, that reads its settings from
 * a classpath properties file and that supplies a JCA Provider and KeyStore builder through
 * abstract methods. initialize has to run first. It loads the configuration through
 * loadConfiguration, copies the standard keys into fields and resets the present, hidden and
 * loaded flags, which subclasses then set after calling it. DeviceProviderFactory later calls
 * loadDevice and sets the loaded flag once that returns. Devices sort by ascending priority
 * through compareTo.
 */
package com.elreno.project.msign.next.common.device.device;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.Provider;
import java.util.Properties;

import javax.security.auth.callback.CallbackHandler;

import org.apache.commons.io.IOUtils;

public abstract class CertificateDevice implements Comparable<CertificateDevice> {

    /**
     * Reused as the provider type constant of the Apple device.
     */
    public static final String SERVICE_TYPE_KEYSTORE = "KeyStore";

    // PIN HANDLING FLAGS:
    // SIGN - the PIN/Password used for signing
    // AUTH - the PIN/Password used for authentication
    // ADDRESS - the PIN/Password used for loading personal and address data from the smartcard

    public static final byte PIN_FLAG_SIGN = 1;
    /**
     * The flags form a bitmask of SIGN=1, AUTH=2 and ADDRESS=4, so each combined constant is the
     * OR of its parts, for example 3 = 1|2 and 7 = 1|2|4.
     */
    public static final byte PIN_FLAG_AUTH_PIN = 2;
    public static final byte PIN_FLAG_SIGN_AND_AUTH = 3;
    public static final byte PIN_FLAG_ADDRESS_PIN = 4;
    public static final byte PIN_FLAG_SIGN_AND_ADDRESS_PIN = 5;
    public static final byte PIN_FLAG_AUTH_AND_ADDRESS_PIN = 6;
    public static final byte PIN_FLAG_SIGN_AND_AUTH_AND_ADDRESS_PIN = 7;

    /**
     * Filled by loadConfiguration; getConfiguration returns this same instance, and subclasses
     * feed it to provider loading.
     */
    private Properties configuration = new Properties();
    private String id;
    private String type;
    private String name;
    /**
     * Stays -1 until initialize reads the priority key.
     */
    private int priority = -1;
    private String messagekey;
    private boolean devicePresent;
    private boolean hidden = false;
    private boolean loaded = false;
    /**
     * Means sign only until initialize parses the pinFlags key.
     */
    private byte pinFlags = PIN_FLAG_SIGN;

    public abstract Provider loadProvider(Properties config, Integer slot) throws CertificateDeviceException;
    public abstract Provider loadProvider() throws CertificateDeviceException;
    public abstract Provider loadProvider(Integer slot) throws CertificateDeviceException;
    public abstract KeyStore.Builder loadKeystoreBuilder(Provider provider, KeyStore.CallbackHandlerProtection cbhp) throws GeneralSecurityException;
    public abstract Principal getPersonalInfo(java.security.Provider provider, KeyStore.CallbackHandlerProtection cbhp) throws GeneralSecurityException;
    public abstract Principal getAddressInfo(java.security.Provider provider, KeyStore.CallbackHandlerProtection cbhp) throws GeneralSecurityException;
    public abstract String getConfigurationFilename();
    public abstract String getKeystoreType();


    public void initialize() throws IOException {
        // Has to come first, since every field below is read from the properties it fills.
        loadConfiguration();

        // standard device properties
        id = configuration.getProperty("id");
        type = configuration.getProperty("type");
        name = configuration.getProperty("name");
        // Integer.valueOf throws NumberFormatException when the priority key is missing or is not
        // a decimal integer, so each configuration file needs it.
        priority = Integer.valueOf(configuration.getProperty("priority"));
        messagekey = configuration.getProperty("messagekey");

        String pinFlags = configuration.getProperty("pinFlags");
        // A missing pinFlags key falls back to "1", sign only; a value such as "6" gives
        // AUTH|ADDRESS.
        this.pinFlags = Byte.valueOf(pinFlags != null ? pinFlags : "1");
        // Reset here so that a second initialize clears earlier state; subclass overrides set
        // presence only after calling this.
        devicePresent = false;
        hidden = false;
        loaded = false;
    }

    public Properties getConfiguration() {
        return configuration;
    }

    public void loadConfiguration() throws IOException {
        String filename = getConfigurationFilename();
        // The name resolves relative to the runtime subclass's package unless it starts with a
        // slash; a missing resource yields a null stream, which Properties.load rejects with
        // NullPointerException.
        InputStream configStream = this.getClass().getResourceAsStream(filename);
        loadConfiguration(configStream);
        IOUtils.closeQuietly(configStream);
    }

    public void loadConfiguration(InputStream configStream) throws IOException {
        // Loads into the existing Properties, so keys from an earlier load stay unless they are
        // overwritten.
        configuration.load(configStream);
    }

    public abstract void loadDevice(CallbackHandler handler) throws IOException;

    /**
     * Gets id
     *
     * @return value of id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id
     *
     * @param id new value of id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets type
     *
     * @return value of type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets type
     *
     * @param type new value of type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets name
     *
     * @return value of name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name
     *
     * @param name new value of name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets priority
     *
     * @return value of priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets priority
     *
     * @param priority new value of priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Gets messagekey
     *
     * @return value of messagekey
     */
    public String getMessagekey() {
        return messagekey;
    }

    /**
     * Sets messagekey
     *
     * @param messagekey new value of messagekey
     */
    public void setMessagekey(String messagekey) {
        this.messagekey = messagekey;
    }

    public boolean isDevicePresent() {
        return devicePresent;
    }

    public void setDevicePresent(boolean devicePresent) {
        this.devicePresent = devicePresent;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public byte getPinFlags() {
        return pinFlags;
    }

    public void setPinFlags(byte pinFlags) {
        this.pinFlags = pinFlags;
    }

    @Override
    public int compareTo(CertificateDevice o) {
        // Sorts ascending, so a device with priority 1 comes before one with priority 5;
        // filterPresentDevices relies on this order.
        return this.priority - o.priority;
    }

}
