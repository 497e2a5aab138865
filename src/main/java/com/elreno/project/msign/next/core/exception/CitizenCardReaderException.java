/*
 * Checked exception for citizen card reading whose final ExceptionCode is set once by either
 * constructor. The code tells callers which failure occurred, from a missing reader or card,
 * through invalid data or config, to a locked or wrong address PIN.
 */
package com.elreno.project.msign.next.core.exception;

public class CitizenCardReaderException extends Exception {
    private final ExceptionCode code;

    public enum ExceptionCode{
        SMART_CARD_READER_NOT_FOUND, INVALID_CARD, INVALID_PUBLIC_DATA, INVALID_ADDRESS_DATA, LOCKED_ADDRESS_PIN, INVALID_ADDRESS_PIN, INVALID_CONFIG, INVALID_PHOTO_DATA, CARD_NOT_FOUND;
    }

    public CitizenCardReaderException(ExceptionCode code, String message){
        super(message);

        this.code = code;
    }

    public CitizenCardReaderException(ExceptionCode code, String message, Throwable throwable){
        super(message, throwable);

        this.code = code;
    }

    public ExceptionCode getCode(){
        return code;
    }
}
