package com.elreno.components.mlocal.web.server.factory;

import com.elreno.components.mlocal.web.server.configuration.FilterMappingCORSOriginConfiguration;
import com.elreno.components.mlocal.web.server.configuration.impl.CustomFilterMappingCORSOriginConfiguration;
import com.elreno.components.mlocal.web.server.configuration.impl.StandardFilterMappingCORSOriginConfiguration;

/**
 * Cross-Origin Filter is responsible for the CORS mechanism. This factory provide objects which configure the path
 * mapping of CORS mechanism in Web Server layer.
 *
 * You can get two kind of CORS paths configurations, standard and Custom.
 *
 * @see FilterMappingCORSOriginConfiguration
 * @see FilterHolderCORSFactory
 */
public class FilterMappingCORSFactory {
  /**
   * Must stay equal to FILTER_HOLDER_NAME in FilterHolderCORSFactory; Jetty matches a mapping to a
   * filter only by name.
   */
  private static final String FILTER_MAPPING_NAME = "cross-origin";

  private FilterMappingCORSFactory() {

  }

  /**
   * Get the standard configuration of path mapping to resource sharing. This configuration maps the filter to all
   * paths.
   *
   * @see StandardFilterMappingCORSOriginConfiguration
   *
   * @return a cross-origin resource sharing standard path mapping configuration.
   */
  public static FilterMappingCORSOriginConfiguration getStandardFilterMappingCORSOriginConfiguration() {
    // Pairs with the standard holder configuration through the shared name.
    return new StandardFilterMappingCORSOriginConfiguration(FILTER_MAPPING_NAME);
  }

  /**
   * Get a custom path mapping configuration of cross-origin resource sharing. You should define their own path specs.
   * Read documentation of Jetty Web Server in order to know how configure the Cross-Origin Filter.
   *
   * @see CustomFilterMappingCORSOriginConfiguration
   *
   * @return a custom cross-origin resource sharing path mapping configuration.
   */
  public static FilterMappingCORSOriginConfiguration getCustomFilterMappingCORSOriginConfiguration(String filterName,
                                                                                                 String... pathSpecs) {
    // filterName has to match the holder's name. The varargs array is stored without copying;
    // calling with no specs gives a mapping with an empty spec list.
    return new CustomFilterMappingCORSOriginConfiguration(filterName, pathSpecs);
  }
}
