/*
 * Routes each JAAS callback to a handler chosen for its type by CallbackHandlerFactory, and fails
 * with UnsupportedCallbackException when the factory has none. One shared instance is created
 * lazily under the class lock. Subclasses keep the array loop and replace only the per-callback
 * step.
 */
package com.elreno.project.msign.next.core.handler;

import com.elreno.project.msign.next.core.util.CallbackHandlerFactory;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseCallbackHandler implements CallbackHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseCallbackHandler.class);

    /**
     * Created on first call to getBaseCallbackHandler; that method is synchronized, so concurrent
     * first calls still produce a single instance.
     */
    private static BaseCallbackHandler baseCallbackHandler;

    protected BaseCallbackHandler() {

    }

    public static synchronized BaseCallbackHandler getBaseCallbackHandler() {
        if (baseCallbackHandler == null) {
            LOGGER.info("Init BaseCallbackHandler");
            baseCallbackHandler = new BaseCallbackHandler();
        }
        return baseCallbackHandler;
    }

    @Override
    public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        LOGGER.debug("{}'s method handle(Callback[]) called...", this.getClass());

        // Callbacks are handled in array order, and the first exception stops the loop, so later
        // callbacks are left unhandled.
        for (Callback callback : callbacks) {
            handle(callback);
        }

        LOGGER.debug("{}'s method handle(Callback[]) done.", this.getClass());
    }

    protected void handle(Callback callback) throws UnsupportedCallbackException, IOException {
        LOGGER.debug("{}'s method handle({}) called...", this.getClass(), callback.getClass());

        CallbackHandler callbackHandler = CallbackHandlerFactory.getCallbackHandlerFactory()
                .getCallbackHandlerByCallbackType(callback);

        // A null lookup result means no handler is registered for this callback's type.
        if (callbackHandler == null) {
            throw new UnsupportedCallbackException(callback, String.format("Callback %s not supported.", callback.getClass()));
        }

        // The single callback is wrapped in a one-element array. When the returned handler is a
        // subclass of this class, the inherited loop passes it to that subclass's own
        // handle(Callback) override.
        callbackHandler.handle(new Callback[]{callback});

        LOGGER.debug("{}'s method handle({}) done.", this.getClass(), callback.getClass());
    }
}
