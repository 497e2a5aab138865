package com.elreno.project.msign.next.device.spi;

import com.elreno.project.msign.next.common.device.device.CertificateDeviceException;
import com.elreno.project.msign.next.common.device.device.GeneralCertificateDeviceMSCAPI;

import java.io.InputStream;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;

/**
 * Windows certificate store device, through the SunMSCAPI provider that Java installs on Windows.
 *
 */
public class MSCAPICertificateDeviceWin extends GeneralCertificateDeviceMSCAPI {

    @Override
    public String getConfigurationFilename() {
        // Resource path from the classpath root holding this device's settings.
        return "/mscapi.properties";
    }

    /**
     * The installed provider is used; it needs no configuration and has no slots.
     */
    @Override
    public Provider loadProvider(InputStream configStream, Integer slot) throws ProviderException {
        // Returns null when no provider named PROVIDER_NAME is installed, as happens off Windows.
        return Security.getProvider(PROVIDER_NAME);
    }

    @Override
    public boolean probeProvider(Provider provider) throws CertificateDeviceException {
        // The device counts as usable only if the provider registers a key store service of this
        // device's key store type.
        return provider.getService(SERVICE_TYPE_KEYSTORE, getKeystoreType()) != null;
    }
}
