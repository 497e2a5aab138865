package com.elreno.components.mlocal.web.server.util;

import com.elreno.components.mlocal.web.server.anotation.MRestController;
import com.elreno.components.mlocal.web.server.exception.EndpointNotValidException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It's a service which finds HTTP Servlet classes by annotation and maps them to their respective endpoints.
 */
public class ServletLoader {

  private static final Logger LOGGER = LoggerFactory.getLogger(ServletLoader.class);
  private static final String ENDPOINT_NULL_OR_EMPTY_EXCEPTION = "Endpoint is null or empty";
  private static final String CANT_LOAD_SERVLET = "Can't load servlet: {}";

  private ServletLoader() {

  }


  /**
   * Get the HTTP Servlet classes found in the given packages and map them with respective endpoint.
   *
   * The HTTP are considered to satisfy the predicate of contain @MRestController annotation.
   * @see MRestController
   *
   * @param packagesPrefix
   *     a list of packages containing controllers.
   * @return a mapping between Servlet class name {@link Class#getName()} and server endpoint.
   */
  public static Map<String, String> loadHttpServlets(String... packagesPrefix) {
    LOGGER.info("Load HttpServlets");

    // A set, so classes found under overlapping prefixes are counted once; passing no prefixes
    // gives an empty map.
    Set<Class<?>> generalMSignHttpServletTypes = new HashSet<>();
    for (String packagePrefix : packagesPrefix) {
      generalMSignHttpServletTypes.addAll(getAnnotatedClassesFromPackage(packagePrefix));
    }

    // Keyed by class name; two servlets with the same endpoint are both kept.
    Map<String, String> servletsToEndpoinsMapping = new HashMap<>(generalMSignHttpServletTypes.size());
    for (Class<?> generalMSignHttpServletType : generalMSignHttpServletTypes) {
      String servletClassName = generalMSignHttpServletType.getName();
      String servletEndpoint;

      try {
        // A blank endpoint skips only this servlet with a warning instead of failing the whole
        // load.
        servletEndpoint = resolveServletEndpoin(generalMSignHttpServletType.getAnnotation(MRestController.class).value());
      } catch (EndpointNotValidException e) {
        // With one placeholder, SLF4J logs the trailing exception with its stack trace.
        LOGGER.warn(CANT_LOAD_SERVLET, servletClassName, e);
        continue;
      }

      servletsToEndpoinsMapping.put(servletClassName, servletEndpoint);
      LOGGER.debug("HttpServlet {} was mapped to {}", servletClassName, servletEndpoint);
    }
    LOGGER.info("HttpServlets were loaded.");
    return servletsToEndpoinsMapping;
  }

  /**
   * Get a list of annotated HTTP Servlet.
   *
   * An annotated HTTP Servlet is a class witch contains the @MRestController annotation.
   * @see MRestController
   *
   * @return a list of annotated HTTP Servlet in the package.
   */
  private static Set<Class<?>> getAnnotatedClassesFromPackage(String packagePrefix) {
    // Reflections scans every package whose name starts with this prefix.
    return new Reflections(packagePrefix).getTypesAnnotatedWith(MRestController.class);
  }

  /**
   * Analyze the endpoint defined in MRestController and verify if the endpoint is valid.
   *
   * It's verifies if the endpoint is not null or blank. If it is, throw
   * EndpointNotValidException. If the endpoint doesn't have a prefix "/" add to begin of endpoint. Remove the "/" of the
   * end of the string.
   *
   * @param servletEndpoint
   *     a server endpoint.
   * @return a resolved endpoint.
   * @throws EndpointNotValidException
   *     when the endpoint is null or blank.
   */
  private static String resolveServletEndpoin(String servletEndpoint) throws EndpointNotValidException {
    // Blank covers null and whitespace-only values; other whitespace is kept, so " a" becomes "/
    // a".
    if (StringUtils.isBlank(servletEndpoint)) {
      throw new EndpointNotValidException(ENDPOINT_NULL_OR_EMPTY_EXCEPTION);
    }

    if (!servletEndpoint.startsWith("/")) {
      servletEndpoint = "/" + servletEndpoint;
    }
    // Only one trailing slash is removed: "users/" gives "/users", "a//" gives "/a/", and "/"
    // gives an empty string.
    if (servletEndpoint.endsWith("/")) {
      servletEndpoint = servletEndpoint.substring(0, servletEndpoint.length() - 1);
    }

    return servletEndpoint;
  }

}
