package com.elreno.components.mlocal.web.server.configuration.impl;

import com.elreno.components.mlocal.web.server.configuration.FilterHolderCORSOriginConfiguration;

import java.util.Objects;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlets.CrossOriginFilter;

/**
 * It's a configuration of Cross-Origin Filter.
 *
 * @see FilterHolderCORSOriginConfiguration
 */
public class StandardFilterHolderCORSOriginConfiguration implements FilterHolderCORSOriginConfiguration {
  private static final String FILTER_NAME_IS_NULL = "The filter shouldn be null";

  /**
   * Filter name.
   */
  private final String filterName;

  public StandardFilterHolderCORSOriginConfiguration(String filterName) {
    Objects.requireNonNull(filterName, FILTER_NAME_IS_NULL);
    this.filterName = filterName;
  }

  /**
   * Get the standard configuration of cross-origin resource sharing. This configuration authorize all request from any
   * origin.
   *
   * @return a cross-origin resource sharing standard configuration.
   */
  @Override
  public FilterHolder getFilterHolderCORSOrigin() {
    // Any origin is allowed, and only the listed methods and headers are accepted. The name must
    // equal the one in the mapping, since Jetty ties a mapping to its filter by name.
    FilterHolder holder = new FilterHolder(CrossOriginFilter.class);
    holder.setInitParameter("allowedOrigins", "*");
    holder.setInitParameter("Access-Control-Allow-Origin", "*");
    holder.setInitParameter("allowedMethods", "GET,POST,HEAD,OPTIONS");
    holder.setInitParameter("allowedHeaders", "X-Requested-With,Content-Type,Accept,Origin");
    holder.setName(this.filterName);
    return holder;
  }
}
