/*
 * Maps a javax.security.auth callback to the handler that can service it, through one lazily
 * created shared factory. Each call builds a new handler. DeviceChooseCallback is tested first,
 * then PasswordCallback. A callback of any other type, or null, gets null, so callers must check
 * the result before using it.
 */
package com.elreno.project.msign.next.core.util;

import com.elreno.project.msign.next.core.callback.DeviceChooseCallback;
import com.elreno.project.msign.next.core.handler.BaseCallbackHandler;
import com.elreno.project.msign.next.core.handler.DeviceChooseCallbackHandler;
import com.elreno.project.msign.next.core.handler.PasswordCallbackHandler;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;

import org.apache.commons.lang3.reflect.TypeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallbackHandlerFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(CallbackHandlerFactory.class);
    private static CallbackHandlerFactory callbackHandlerFactory;

    private CallbackHandlerFactory() {
    }

    /**
     * Synchronized so that concurrent first callers share one factory.
     */
    public static synchronized CallbackHandlerFactory getCallbackHandlerFactory() {

        if (callbackHandlerFactory == null) {
            LOGGER.info("Init CallbackHandlerFactory");
            callbackHandlerFactory = new CallbackHandlerFactory();
        }

        return callbackHandlerFactory;
    }

    /**
     * Generate callback handler by received callbackType
     *
     * @param callbackType received callback; null is returned for unknown types
     */
    public BaseCallbackHandler getCallbackHandlerByCallbackType(final Callback callbackType) {
        // check type of callback, cause it has to be known previously received type
        if (TypeUtils.isInstance(callbackType, DeviceChooseCallback.class)) {
            LOGGER.info("Get @DeviceChooseCallbackHandler");
            return new DeviceChooseCallbackHandler();
        } else if (TypeUtils.isInstance(callbackType, PasswordCallback.class)) {
            LOGGER.info("Get @PasswordCallbackHandler");
            return new PasswordCallbackHandler();
        }
        return null;
    }

}
