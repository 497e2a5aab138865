/*
 * Checked base exception for the web server's errors. Each constructor passes its arguments
 * straight to Exception.
 */
package com.elreno.components.mlocal.web.server.exception;

public class GeneralMLocalWebServerException extends Exception {
  public GeneralMLocalWebServerException() {
  }

  public GeneralMLocalWebServerException(String message) {
    super(message);
  }

  public GeneralMLocalWebServerException(String message, Throwable cause) {
    super(message, cause);
  }

  public GeneralMLocalWebServerException(Throwable cause) {
    super(cause);
  }

  /**
   * Protected, so only subclasses and this package can turn off suppression or stack-trace
   * capture.
   */
  protected GeneralMLocalWebServerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
