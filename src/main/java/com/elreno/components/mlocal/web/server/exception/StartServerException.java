/*
 * An unchecked exception whose only constructor requires both a message and a cause.
 */
package com.elreno.components.mlocal.web.server.exception;

public class StartServerException extends RuntimeException {
  public StartServerException(String message, Throwable cause) {
    super(message, cause);
  }
}
