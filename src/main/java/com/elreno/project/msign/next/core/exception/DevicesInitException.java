/*
 * Unchecked, because it extends GeneralDeviceException, so callers need not declare it; it adds
 * only message constructors.
 */
package com.elreno.project.msign.next.core.exception;

public class DevicesInitException extends GeneralDeviceException {

    public DevicesInitException(String message){
        super(message);
    }

    public DevicesInitException(String message, Throwable cause){
        super(message, cause);
    }
}
