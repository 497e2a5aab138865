package com.elreno.components.mlocal.web.server.configuration.impl;

import com.elreno.components.mlocal.web.server.configuration.FilterMappingCORSOriginConfiguration;

import java.util.Objects;

import org.eclipse.jetty.servlet.FilterMapping;

/**
 * It's a configuration of Mapping of Cross-Origin Filter.
 *
 * @see FilterMappingCORSOriginConfiguration
 */
public class StandardFilterMappingCORSOriginConfiguration implements FilterMappingCORSOriginConfiguration {
  private static final String FILTER_NAME_IS_NULL = "The filter shouldn be null";

  /**
   * Filter name.
   */
  private final String filterName;

  public StandardFilterMappingCORSOriginConfiguration(String filterName) {
    Objects.requireNonNull(filterName, FILTER_NAME_IS_NULL);
    this.filterName = filterName;
  }

  /**
   * Get the standard path specification configuration. Mapping to all paths.
   *
   * @return standard path specification configuration.
   */
  @Override
  public FilterMapping getFilterMappingCORSOrigin() {
    // Maps the filter to path spec "*" under the given name; that name has to match the holder's
    // for Jetty to apply this mapping. A new mapping is built per call.
    FilterMapping fm = new FilterMapping();
    fm.setFilterName(this.filterName);
    fm.setPathSpec("*");
    return fm;
  }
}
