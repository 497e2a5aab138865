/*
 * Checked exception for bank card reading that carries an ExceptionCode separating invalid data
 * from invalid data format, so callers can branch on getCode rather than on the message text.
 */
package com.elreno.project.msign.next.core.exception;

public class BankCardReaderException extends Exception {
    private ExceptionCode code;

    public enum ExceptionCode{
        INVALID_DATA, INVALID_DATA_FORMAT;
    }

    public BankCardReaderException(ExceptionCode code, String message){
        super(message);

        this.code = code;
    }

    public BankCardReaderException(ExceptionCode code, String message, Throwable throwable){
        super(message, throwable);

        this.code = code;
    }

    public ExceptionCode getCode(){
        return code;
    }
}
