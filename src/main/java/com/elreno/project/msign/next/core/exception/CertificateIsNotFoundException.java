/*
 * Checked exception that carries a message, with an optional underlying cause kept for the stack
 * trace.
 */
package com.elreno.project.msign.next.core.exception;

public class CertificateIsNotFoundException extends Exception {
    public CertificateIsNotFoundException(String message) {
        super(message);
    }

    public CertificateIsNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
