/*
 * Checked exception for provider-level citizen card failures. It pairs the message with one of
 * eight codes covering reader, card, data, PIN and configuration problems, and the code can be
 * read back through getCode.
 */
package com.elreno.project.msign.next.security.exception;

public class CitizenCardProviderException extends Exception {

    private ExceptionCode code;


    public enum ExceptionCode {
        SMART_CARD_READER_NOT_FOUND,
        INVALID_CARD,
        INVALID_PUBLIC_DATA,
        INVALID_ADDRESS_DATA,
        INVALID_ADDRESS_PIN,
        INVALID_CONFIG,
        INVALID_PHOTO_DATA,
        CARD_NOT_FOUND

    }

    public CitizenCardProviderException(ExceptionCode code, String message) {
        super(message);
        this.code = code;
    }

    public CitizenCardProviderException(ExceptionCode code, String message, Throwable throwable) {
        super(message, throwable);
        this.code = code;
    }

    public ExceptionCode getCode() {
        return this.code;
    }


}
