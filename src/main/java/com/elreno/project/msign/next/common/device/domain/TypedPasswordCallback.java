package com.elreno.project.msign.next.common.device.domain;

import javax.security.auth.callback.PasswordCallback;

/**
 * Typed password callback.
 */
public class TypedPasswordCallback extends PasswordCallback implements TypedCallback {
    private static final long serialVersionUID = 1L;
    /**
     * Kept here because PasswordCallback cannot extend TypedCallbackImpl; this duplicates that
     * class's type handling.
     */
    protected Type type;

    /**
     * @param type   callback type
     * @param prompt the prompt used to request the PIN
     * @param echoOn true if the PIN value should be displayed, false value should
     *               be hidden
     */
    public TypedPasswordCallback(Type type, String prompt, boolean echoOn) {
        // Prompt and echo flag are held by PasswordCallback, which also stores the entered
        // password.
        super(prompt, echoOn);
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
