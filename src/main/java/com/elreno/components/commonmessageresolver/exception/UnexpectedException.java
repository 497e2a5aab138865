/*
 * Carries a fixed generic message and no cause for unexpected failures.
 */
package com.elreno.components.commonmessageresolver.exception;

public class UnexpectedException extends CommonMessageResolverGeneralException {

    public UnexpectedException() {
        super("Unexpected error occurred");
    }
}
