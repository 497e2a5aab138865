/*
 * Checks that the resolver singleton turns an exception into a local result status by the
 * exception's exact class, and that a message key plus an exception gives the key's text with the
 * exception message appended.
 */
package com.elreno.project.msign.next.core.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elreno.project.msign.next.core.service.CommonMessageResolverService;
import com.elreno.project.msign.next.core.util.AppProperties;

import eu.europa.esig.dss.model.DSSException;

import java.security.KeyStoreException;

import org.junit.jupiter.api.Test;

class CommonMessageResolverServiceImplTest {

    @Test
    void exceptionsMapToTheirMessageByTheirExactClass() throws Exception {
        // The properties are static and may already be loaded by another test, so they are loaded
        // only when absent.
        if (AppProperties.getAppProperties() == null) {
            AppProperties.loadProperties();
        }
        CommonMessageResolverService resolver = CommonMessageResolverServiceImpl.getCommonMessageResolverService();

        assertEquals(8, resolver.getLocalResultStatusByException(new KeyStoreException()).getLocalResultStatusCode());
        assertEquals(9, resolver.getLocalResultStatusByException(new DSSException("token")).getLocalResultStatusCode());
        // An anonymous subclass is a different class from KeyStoreException, so it does not get
        // code 8.
        assertEquals(10, resolver.getLocalResultStatusByException(new KeyStoreException() { }).getLocalResultStatusCode());
        assertEquals("The signature failed. Error: no key", resolver.getLocalResultStatus("msign.next.signature.error",
                new IllegalStateException("no key")).getDescription());
    }
}
