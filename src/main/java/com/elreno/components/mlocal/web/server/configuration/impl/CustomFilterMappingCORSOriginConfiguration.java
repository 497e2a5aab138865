package com.elreno.components.mlocal.web.server.configuration.impl;

import com.elreno.components.mlocal.web.server.configuration.FilterMappingCORSOriginConfiguration;

import java.util.Objects;

import org.eclipse.jetty.servlet.FilterMapping;

/**
 * It's a configuration of Mapping of Cross-Origin Filter.
 *
 * @see FilterMappingCORSOriginConfiguration
 */
public class CustomFilterMappingCORSOriginConfiguration implements FilterMappingCORSOriginConfiguration {
  private static final String FILTER_NAME_IS_NULL = "The filter shouldn be null";
  private static final String FILTER_PATH_SPECS = "The path shouldn't be null";

  /**
   * Filter name.
   */
  private final String filterName;
  /**
   * Mapping path specs. You can define specific paths which you want to allow for CORS configuration.
   */
  private final String[] pathSpecs;

  /**
   * The name must match the holder's name for this mapping to reach that filter. The array is kept
   * as given, and an empty one is accepted; its elements are not checked for null.
   */
  public CustomFilterMappingCORSOriginConfiguration(String filterName, String... pathSpecs) {
    Objects.requireNonNull(filterName, FILTER_NAME_IS_NULL);
    Objects.requireNonNull(pathSpecs, FILTER_PATH_SPECS);

    this.filterName = filterName;
    this.pathSpecs = pathSpecs;
  }

  @Override
  public FilterMapping getFilterMappingCORSOrigin() {
    FilterMapping fm = new FilterMapping();
    fm.setFilterName(this.filterName);
    fm.setPathSpecs(this.pathSpecs);
    return fm;
  }
}
