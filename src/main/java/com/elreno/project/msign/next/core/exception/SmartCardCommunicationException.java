/*
 * Checked exception for smart card communication that carries an ExceptionCode separating a card
 * error from a missing reader or a missing card. The code is set only by the constructors and read
 * through getCode.
 */
package com.elreno.project.msign.next.core.exception;

public class SmartCardCommunicationException extends Exception {
    private ExceptionCode code;

    public enum ExceptionCode{
        CARD_EXCEPTION, SMART_CARD_READER_NOT_FOUND, SMART_CARD_NOT_FOUND;
    }

    public SmartCardCommunicationException(ExceptionCode code, String message){
        super(message);

        this.code = code;
    }

    public SmartCardCommunicationException(ExceptionCode code, String message, Throwable throwable){
        super(message, throwable);

        this.code = code;
    }

    public ExceptionCode getCode(){
        return code;
    }
}
