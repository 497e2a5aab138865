/*
 * Wraps the shared BaseCallbackHandler as a KeyStore.CallbackHandlerProtection. A keystore loaded
 * with this protection gets its password requests dispatched by type through
 * CallbackHandlerFactory. Each instance also holds a PasswordCallback with the prompt "Password"
 * and echo turned off.
 */
package com.elreno.project.msign.next.core.handler;

import java.security.KeyStore;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordCallbackHandlerProtection extends KeyStore.CallbackHandlerProtection {
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordCallbackHandlerProtection.class);

    private final PasswordCallback callback;

    /**
     * The constructor is private, so instances come only from
     * createPasswordCallbackHandlerProtection.
     */
    private PasswordCallbackHandlerProtection(PasswordCallback callback, CallbackHandler handler) {
        super(handler);

        this.callback = callback;
    }

    public static PasswordCallbackHandlerProtection createPasswordCallbackHandlerProtection() {
        LOGGER.debug("Create PasswordCallbackHandlerProtection");

        return new PasswordCallbackHandlerProtection(
                new PasswordCallback("Password", false),
                BaseCallbackHandler.getBaseCallbackHandler());
    }
}
