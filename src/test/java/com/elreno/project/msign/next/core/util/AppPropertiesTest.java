/*
 * Checks how the server.port property is parsed into a set of ports, overwriting the shared
 * property for the duration of the test.
 */
package com.elreno.project.msign.next.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class AppPropertiesTest {

    @Test
    void portListTakesSinglePortsAndInclusiveRangesOnce() throws Exception {
        if (AppProperties.getAppProperties() == null) {
            AppProperties.loadProperties();
        }
        String configured = AppProperties.getAppProperties().getProperty("server.port");
        // The list holds a duplicate 8080 and a reversed range 7000-6999 that adds no port, while
        // 9000-9002 includes both ends.
        AppProperties.getAppProperties().getProperties().setProperty("server.port", "8080,9000-9002,8080,7000-6999");
        try {
            assertEquals(new HashSet<>(Arrays.asList(8080, 9000, 9001, 9002)), AppProperties.getAppProperties().getPorts());
        } finally {
            // Restores the configured value because the properties are shared with other tests.
            AppProperties.getAppProperties().getProperties().setProperty("server.port", configured);
        }
    }
}
