/*
 * Builds a Jetty FilterHolder from a filter name and a caller-supplied map, copying each map entry
 * in as an init parameter. Unlike the standard holder configuration, it sets no filter class
 * itself, so the caller's setup decides what the holder runs.
 */
package com.elreno.components.mlocal.web.server.configuration.impl;

import com.elreno.components.mlocal.web.server.configuration.FilterHolderCORSOriginConfiguration;

import java.util.Map;
import java.util.Objects;

import org.eclipse.jetty.servlet.FilterHolder;

/**
 * It's a configuration of Cross-Origin Filter.
 *
 * @see FilterHolderCORSOriginConfiguration
 */
public class CustomFilterHolderCORSOriginConfiguration implements FilterHolderCORSOriginConfiguration {
  private static final String FILTER_NAME_IS_NULL = "The filter shouldn be null";
  private static final String FILTER_HOLDER_PARAMETERS = "The parameters of CORS filter holder shouldn't be null";

  /**
   * Filter name.
   */
  private final String filterName;
  /**
   * Filter parameters. It contains parameters of cross-origin feature.
   */
  private final Map<String, String> filterHolderParameters;

  public CustomFilterHolderCORSOriginConfiguration(String filterName, Map<String, String> filterHolderParameters) {
    // Both null checks run before any field is assigned, so a null argument fails at construction
    // with NullPointerException and the matching message.
    Objects.requireNonNull(filterName, FILTER_NAME_IS_NULL);
    Objects.requireNonNull(filterHolderParameters, FILTER_HOLDER_PARAMETERS);

    this.filterName = filterName;
    // The map reference is kept as is, so later changes the caller makes to it show up in holders
    // built afterwards.
    this.filterHolderParameters = filterHolderParameters;
  }

  @Override
  public FilterHolder getFilterHolderCORSOrigin() {
    // Each call builds a new holder, so callers never share one instance.
    FilterHolder filterHolder = new FilterHolder();

    filterHolder.setName(this.filterName);
    // An empty map yields a holder with only its name set.
    for (Map.Entry<String, String> parameter : this.filterHolderParameters.entrySet()) {
      filterHolder.setInitParameter(parameter.getKey(), parameter.getValue());
    }

    return filterHolder;
  }
}
