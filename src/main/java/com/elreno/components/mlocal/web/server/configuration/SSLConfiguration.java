/*
 * Carries the keystore path and the two passwords that MLocalWebServer hands to Jetty's
 * SslContextFactory when HTTPS is enabled.
 */
package com.elreno.components.mlocal.web.server.configuration;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * This class contains all the configuration needed for the MLocalWebServer's SSL to work
 *
 */
public class SSLConfiguration {

    private static final String ARGUMENTS_ARE_NOT_VALID = "The parameters can't be null";

    private String keyStorePath;
    private String keyStorePassword;
    private String keyManagerPassword;

    /**
     * Leaves every field null; no check runs.
     */
    public SSLConfiguration() {
    }

    public SSLConfiguration(final String keyStorePath, final String keyStorePassword, final String keyManagerPassword) {
        // A null, empty or whitespace-only path is rejected, while passwords need only be
        // non-null, so an empty password passes.
        if (StringUtils.isBlank(keyStorePath) || Objects.isNull(keyStorePassword) || Objects.isNull(keyManagerPassword)) {
            throw new IllegalArgumentException(ARGUMENTS_ARE_NOT_VALID);
        }

        this.keyStorePath = keyStorePath;
        this.keyStorePassword = keyStorePassword;
        this.keyManagerPassword = keyManagerPassword;
    }

    public String getKeyStorePath() {
        return keyStorePath;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public String getKeyManagerPassword() {
        return keyManagerPassword;
    }
}
