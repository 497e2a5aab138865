/*
 * Card PIN kinds, each carrying the numeric reference passed to the middleware's PIN calls.
 */
package com.elreno.project.msign.next.security;

public enum PINType {

    AUTH(0),
    SIGN(1),
    ADDR(2);

    private int mode;

    PINType(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }
}
