/*
 * Stores the callback type in a field that subclasses can read directly. The class is abstract, so
 * only subclasses are ever created.
 */
package com.elreno.project.msign.next.common.device.domain;

import java.io.Serializable;

/**
 * Abstract {@link TypedCallback} implementation. Contains the type.
 */
public abstract class TypedCallbackImpl implements TypedCallback, Serializable {
    private static final long serialVersionUID = 1L;
    protected Type type;

    /**
     * Leaves type null until setType is called.
     */
    public TypedCallbackImpl() {
    }

    public TypedCallbackImpl(Type type) {
        this.type = type;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public void setType(Type type) {
        this.type = type;
    }
}
