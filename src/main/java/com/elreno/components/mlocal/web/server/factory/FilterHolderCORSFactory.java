package com.elreno.components.mlocal.web.server.factory;

import com.elreno.components.mlocal.web.server.configuration.FilterHolderCORSOriginConfiguration;
import com.elreno.components.mlocal.web.server.configuration.impl.CustomFilterHolderCORSOriginConfiguration;
import com.elreno.components.mlocal.web.server.configuration.impl.StandardFilterHolderCORSOriginConfiguration;

import java.util.Map;

/**
 * Cross-Origin Filter is responsible for the CORS mechanism. This factory provide objects which configure CORS
 * mechanism in Web Server layer.
 *
 * You can get two kind of CORS configurations, standard and Custom.
 *
 * @see FilterHolderCORSOriginConfiguration
 * @see FilterMappingCORSFactory
 */
public class FilterHolderCORSFactory {
  /**
   * Must stay equal to FILTER_MAPPING_NAME in FilterMappingCORSFactory, because the standard
   * mapping finds the standard holder by this name.
   */
  private static final String FILTER_HOLDER_NAME = "cross-origin";

  private FilterHolderCORSFactory() {

  }

  /**
   * Get the standard configuration of cross-origin resource sharing. This configuration authorize all request from any
   * origin.
   *
   * @see StandardFilterHolderCORSOriginConfiguration
   *
   * @return a cross-origin resource sharing standard configuration.
   */
  public static FilterHolderCORSOriginConfiguration getStandardFilterHolderCORSOriginConfiguration() {
    return new StandardFilterHolderCORSOriginConfiguration(FILTER_HOLDER_NAME);
  }


  /**
   * Get a custom configuration of cross-origin resource sharing. You should define their own parameters.
   * Read documentation of Jetty Web Server in order to know how configure the Cross-Origin Filter.
   *
   * @see CustomFilterHolderCORSOriginConfiguration
   *
   * @return a custom cross-origin resource sharing configuration.
   */
  public static FilterHolderCORSOriginConfiguration getCustomFilterHolderCORSOriginConfiguration(String filterName,
                                                                                                 Map<String, String> filterHolderParameters) {
    // Pass the same filterName to the custom mapping, or the mapping will not reach this filter. A
    // null name or null parameters fail with NullPointerException in the constructor.
    return new CustomFilterHolderCORSOriginConfiguration(filterName, filterHolderParameters);
  }
}
