/*
 * Checked exception that always carries the fixed message "PIN locked." and no cause.
 */
package com.elreno.project.msign.next.core.exception;

public class PinLockedException extends Exception {
    private static final String ERROR_MESSAGE = "PIN locked.";

    public PinLockedException(){
        super(ERROR_MESSAGE);
    }
}
