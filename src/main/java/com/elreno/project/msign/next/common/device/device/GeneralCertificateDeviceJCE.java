/*
 * Device that is always marked hidden and whose provider configuration lives in a second
 * properties resource, named by the "config" key of its own configuration. loadConfiguration
 * records that name, and initialize marks the device present only when a name was found.
 * loadProvider() reads the named resource and runs it through the shared stream-based provider
 * loading. Personal and address queries always fail.
 */
package com.elreno.project.msign.next.common.device.device;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.Provider;
import java.util.List;
import java.util.Properties;

import javax.security.auth.callback.CallbackHandler;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GeneralCertificateDeviceJCE extends GeneralCertificateDevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralCertificateDeviceJCE.class.getName());

    private static final String CRYPTO_SERVER_CFG_KEY = "config";

    private String config = null;

    @Override
    public void initialize() throws IOException {
        // super.initialize calls the overriding loadConfiguration below, so config is already set
        // when presence is computed.
        super.initialize();

        setHidden(true);
        // A missing or empty "config" key leaves the device not present, so loadProvider refuses
        // it.
        setDevicePresent(!StringUtils.isEmpty(config));
    }

    @Override
    public void loadConfiguration() throws IOException {
        super.loadConfiguration();

        config = getConfiguration().getProperty(CRYPTO_SERVER_CFG_KEY);
    }

    @Override
    public void loadDevice(CallbackHandler handler) throws IOException {
        LOGGER.info("Device loaded [{}] present [{}].", this.getClass().getSimpleName(), isDevicePresent());
    }

    @Override
    public java.security.Provider loadProvider() throws CertificateDeviceException {

        LOGGER.info("Loading provider for device [{}]...", getId());

        if (isDevicePresent()) {

            Properties cryptoSrvCfg = new Properties();
            try {
                // The name resolves relative to this class's package unless it starts with a
                // slash; a missing resource gives a null stream, which Properties.load rejects
                // with NullPointerException.
                cryptoSrvCfg.load(GeneralCertificateDeviceJCE.class.getResourceAsStream(config));
            } catch (IOException e) {
                throw new CertificateDeviceException("Unable to load JCE config! [" + config + "]");
            }

            // Only this overload reads the second resource; the inherited loadProvider(Integer)
            // builds from the device's own configuration instead.
            Provider provider = loadProvider(cryptoSrvCfg, null);

            LOGGER.info("Loaded provider for device [{}]: [{}][{}][{}]",
                    getId(), provider.getName(), provider.getVersion(), provider.getInfo());

            List<Provider.Service> sorted = getProviderServices(provider);

            LOGGER.debug("Provider services: [{}]", sorted);
            return provider;
        }

        throw new CertificateDeviceException("Device not present!");
    }

    @Override
    public Principal getPersonalInfo(java.security.Provider provider, KeyStore.CallbackHandlerProtection cbhp) throws GeneralSecurityException {
        throw new GeneralSecurityException("Operation disabled");
    }

    @Override
    public Principal getAddressInfo(Provider provider, KeyStore.CallbackHandlerProtection cbhp) throws GeneralSecurityException {
        throw new GeneralSecurityException("Operation disabled");
    }
}
