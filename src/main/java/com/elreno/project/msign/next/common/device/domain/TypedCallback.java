/*
 * Marks a JAAS callback with a type from the enum below, which can be read and changed through the
 * getter and setter.
 */
package com.elreno.project.msign.next.common.device.domain;

import javax.security.auth.callback.Callback;

/**
 * {@link Callback} type. Distinguishes the callback type.
 */
public interface TypedCallback extends Callback {
    enum Type {
        CIPHER, DECIPHER, DECIPHER_TRANSPORT, AUTHENTICATION, SIGNATURE, VALIDATION, INTEGRITY, GENERIC,
	    PIN_INCORRECT, PIN_WITH_NON_ASCII, UNEXPECTED_ERROR
    }

    public Type getType();

    public void setType(Type type);
}
