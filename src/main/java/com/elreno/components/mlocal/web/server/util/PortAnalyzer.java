package com.elreno.components.mlocal.web.server.util;

import com.elreno.components.mlocal.web.server.exception.NoAvailablePortException;

import java.net.ServerSocket;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to check whether a port is available.
 */
public class PortAnalyzer {
  private static final Logger LOGGER = LoggerFactory.getLogger(PortAnalyzer.class);

  private PortAnalyzer() {

  }

  /**
   * Check if the specified port is available to open.
   *
   * @param port
   *     the port to be checked.
   * @return Return {@code true} if a port is free to be used.
   */
  private static boolean isPortAvailable(int port) {
    // The socket is opened and closed at once only to probe the port; any exception, including one
    // for an out-of-range port, counts as in use.
    try {
      new ServerSocket(port).close();
    } catch (Exception e) {
      LOGGER.warn("Port {} is in use", port);
      return false;
    }

    LOGGER.info("Port {} is free", port);
    return true;
  }

  /**
   * It's a service which check if a port from a predefined port list is available for Web Server.
   *
   * @param ports
   *     the ports to be checked.
   * @throws NoAvailablePortException
   *     when the port list doesn't have a free port.
   * @return a free port.
   */
  public static int getAvailablePort(Set<Integer> ports) throws NoAvailablePortException {
    // Ports are tried in the set's iteration order, so pass an ordered set for a fixed preference.
    // An empty set throws at once; a null element fails on unboxing.
    for (Integer port : ports) {
      LOGGER.info("Test port {}", port);
      if (isPortAvailable(port)) {
        return port;
      }
    }
    LOGGER.error("Free port wasn't found");
    throw new NoAvailablePortException();
  }
}
