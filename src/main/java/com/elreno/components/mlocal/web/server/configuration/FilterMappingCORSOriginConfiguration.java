package com.elreno.components.mlocal.web.server.configuration;

import org.eclipse.jetty.servlet.FilterMapping;

/**
 *
 * FilterMappingCORSOriginConfiguration method configuration that enables CORS
 *
 */
public interface FilterMappingCORSOriginConfiguration {

    /**
     * Get a FilterMapping for the filter that enables CORS
     * @return a FilterMapping for the CORS filter
     */
    FilterMapping getFilterMappingCORSOrigin();

}
