/*
 * Unchecked subclass of GeneralDeviceException with message and message-with-cause constructors;
 * it adds no state or behaviour.
 */
package com.elreno.project.msign.next.core.exception;

public class DevicesNotLoadException extends GeneralDeviceException {

    public DevicesNotLoadException(String message){
        super(message);
    }

    public DevicesNotLoadException(String message, Throwable cause){
        super(message, cause);
    }

}
