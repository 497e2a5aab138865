/*
 * A checked exception with a fixed message, thrown when none of the candidate ports can be opened.
 */
package com.elreno.components.mlocal.web.server.exception;

public class NoAvailablePortException extends GeneralMLocalWebServerException {

  private static final String NO_PORTS_AVAILABLE = "No ports are available";

  public NoAvailablePortException() {
    super(NO_PORTS_AVAILABLE);
  }
}
