/*
 * Checked exception for card-reader communication failures. It carries an ExceptionCode, fixed at
 * construction, that tells a missing reader, a missing card and a general card error apart.
 */
package com.elreno.project.msign.next.security.exception;

public class CardCommunicationException extends Exception {

    private final ExceptionCode code;

    public enum ExceptionCode {
        CARD_EXCEPTION,
        SMART_CARD_READER_NOT_FOUND,
        SMART_CARD_NOT_FOUND
    }

    public CardCommunicationException(ExceptionCode code, String message) {
        super(message);
        this.code = code;
    }

    public CardCommunicationException(ExceptionCode code, String message, Throwable throwable) {
        super(message, throwable);
        this.code = code;
    }

    public ExceptionCode getCode() { return this.code; }


}
