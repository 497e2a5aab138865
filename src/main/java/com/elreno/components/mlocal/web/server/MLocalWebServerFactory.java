package com.elreno.components.mlocal.web.server;

import com.elreno.components.mlocal.web.server.configuration.MLocalWebServerConfiguration;
import com.elreno.components.mlocal.web.server.exception.NoAvailablePortException;
import com.elreno.components.mlocal.web.server.util.PortAnalyzer;

import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Creates MLocalWebServer instances from an MLocalWebServerConfiguration
 *
 */
public class MLocalWebServerFactory {

    private static final String LOCAL_WEB_SERVER_CONFIG_IS_NOT_VALID = "MLocalWebServerConfiguration can't be null";
    private static final String PORTS_LOCAL_WEB_SERVER_CONFIG_IS_NOT_VALID = "Ports in MLocalWebServerConfiguration can't be null";
    private static final String LOOPBACK_ADDR = "127.0.0.1";

    private MLocalWebServerFactory() {
    }

    /**
     * Get a instance of the Local Web Server using MLocalWebServerConfiguration
     * @param mLocalWebServerConfiguration the MLocalWebServer's configuration
     * @return a local web server
     * @throws NoAvailablePortException when none of the specified ports are available
     */
    public static MLocalWebServer getMLocalWebServer(MLocalWebServerConfiguration mLocalWebServerConfiguration) throws NoAvailablePortException {
        // Both a null configuration and a null port set fail here with a NullPointerException,
        // before any port is probed.
        Objects.requireNonNull(mLocalWebServerConfiguration, LOCAL_WEB_SERVER_CONFIG_IS_NOT_VALID);
        Objects.requireNonNull(mLocalWebServerConfiguration.getPorts(), PORTS_LOCAL_WEB_SERVER_CONFIG_IS_NOT_VALID);
        // Without a hostname the server binds only to the loopback address, so it cannot be
        // reached from other machines.
        String hostName = ObjectUtils.defaultIfNull(mLocalWebServerConfiguration.getHostname(), LOOPBACK_ADDR);
        // Throws NoAvailablePortException when none of the given ports is free, and then no server
        // is created.
        int availablePort = PortAnalyzer.getAvailablePort(mLocalWebServerConfiguration.getPorts());

        // Always uses the host constructor, so servers built here never bind to all interfaces.
        return new MLocalWebServer(hostName, availablePort, mLocalWebServerConfiguration);
    }

}
