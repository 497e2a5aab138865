/*
 * Checks that the citizen card device reports the card present only when the card's ATR matches
 * the configured pattern list, and that this match is case-sensitive.
 */
package com.elreno.project.msign.next.device.spi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * With the virtual citizen card of stubs/citizencard in its reader.
 */
class CitizenCardDeviceCCIMTest {

    @Test
    void presentOnlyWhenTheCardAtrIsListedAsLowercaseHex() throws Exception {
        CitizenCardDeviceCCIM listed = new CitizenCardDeviceCCIM();
        listed.initialize();
        assertTrue(listed.isDevicePresent());

        CitizenCardDeviceCCIM uppercase = new CitizenCardDeviceCCIM() {
            @Override
            public void loadConfiguration() throws IOException {
                super.loadConfiguration();
                // Runs after the normal load, so upper-casing the pattern list leaves patterns
                // that no longer match the card's lowercase hex ATR.
                getConfiguration().setProperty("atr.regexp.list", getConfiguration().getProperty("atr.regexp.list").toUpperCase());
            }
        };
        uppercase.initialize();
        assertFalse(uppercase.isDevicePresent());
    }
}
