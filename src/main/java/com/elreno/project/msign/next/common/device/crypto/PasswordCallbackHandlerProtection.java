/*
 * Supplies a keystore password by running one fixed PasswordCallback through the wrapped
 * CallbackHandler. It also exposes that callback, so KeyStoreStreamBuilder prompts with it rather
 * than a default one.
 */
package com.elreno.project.msign.next.common.device.crypto;

import java.io.IOException;
import java.security.KeyStore;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordCallbackHandlerProtection extends KeyStore.CallbackHandlerProtection {

    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordCallbackHandlerProtection.class.getName());

    private final PasswordCallback callback;

    public PasswordCallbackHandlerProtection(PasswordCallback callback, CallbackHandler handler) {
        super(handler);
        this.callback = callback;
    }

    public PasswordCallback getCallback() {
        return callback;
    }

    /**
     * Synchronized because every call reuses the same callback object. A handler error is only
     * logged, so a callback left without a password then ends in RuntimeException. getPassword
     * hands back a copy, so clearing the callback does not wipe the returned array.
     */
    public synchronized char[] getPassword() {
        try {
            getCallbackHandler().handle(new Callback[]{callback});
        } catch (IOException | UnsupportedCallbackException ignore) {
            LOGGER.warn("Error in callback handler", ignore);
        }

        char[] pw = callback.getPassword();
        callback.clearPassword();
        if (pw == null) {
            throw new RuntimeException("No password provided");
        }

        return pw;
    }
}
