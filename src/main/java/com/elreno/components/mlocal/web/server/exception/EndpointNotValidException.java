/*
 * A checked exception that carries only a message, through its one constructor.
 */
package com.elreno.components.mlocal.web.server.exception;

public class EndpointNotValidException extends GeneralMLocalWebServerException {
  public EndpointNotValidException(String message) {
    super(message);
  }
}
