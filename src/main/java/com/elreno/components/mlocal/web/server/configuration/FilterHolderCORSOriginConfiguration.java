package com.elreno.components.mlocal.web.server.configuration;

import org.eclipse.jetty.servlet.FilterHolder;

/**
 *
 * Filter method configuration that enables CORS
 *
 */
public interface FilterHolderCORSOriginConfiguration {

    /**
     * Get a FilterHolder that will enable CORS
     * @return a FilterHolder with CORS capability
     */
    FilterHolder getFilterHolderCORSOrigin();

}
