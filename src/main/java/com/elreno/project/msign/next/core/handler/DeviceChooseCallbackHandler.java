/*
 * Subclass whose per-callback step always throws UnsupportedOperationException, so any callback it
 * receives fails.
 */
package com.elreno.project.msign.next.core.handler;

import javax.security.auth.callback.Callback;

public class DeviceChooseCallbackHandler extends BaseCallbackHandler {

    @Override
    public void handle(Callback callback) {
        throw new UnsupportedOperationException();
    }
}
