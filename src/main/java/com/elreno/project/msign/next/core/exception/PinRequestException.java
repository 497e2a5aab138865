/*
 * Extends IOException, so any catch of IOException also catches it; the four constructors mirror
 * IOException's message and cause forms and add no state.
 */
package com.elreno.project.msign.next.core.exception;

import java.io.IOException;

public class PinRequestException extends IOException {
        public PinRequestException() {
            super();
        }

        public PinRequestException(String message) {
            super(message);
        }

        public PinRequestException(String message, Throwable cause){
            super(message, cause);
        }

        public PinRequestException(Throwable cause){
            super(cause);
        }
}
