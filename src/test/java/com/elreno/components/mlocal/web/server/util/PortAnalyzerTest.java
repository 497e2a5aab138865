/*
 * Checks that PortAnalyzer.getAvailablePort passes over a port that is already bound and returns
 * the next free one in the given order, and that it throws NoAvailablePortException when every
 * given port is bound.
 */
package com.elreno.components.mlocal.web.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elreno.components.mlocal.web.server.exception.NoAvailablePortException;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;

class PortAnalyzerTest {

    @Test
    void skipsABusyPortAndFailsWhenNoneIsFree() throws Exception {
        try (ServerSocket busy = new ServerSocket(0)) {
            int freePort;
            // This socket is bound and then closed at once, so its port was free a moment ago.
            try (ServerSocket probe = new ServerSocket(0)) {
                freePort = probe.getLocalPort();
            }

            // The LinkedHashSet keeps the busy port first, so the free port can only be reached
            // after the busy one has been skipped.
            assertEquals(freePort, PortAnalyzer.getAvailablePort(new LinkedHashSet<>(Arrays.asList(busy.getLocalPort(), freePort))));
            assertThrows(NoAvailablePortException.class, () -> PortAnalyzer.getAvailablePort(Collections.singleton(busy.getLocalPort())));
        }
    }
}
