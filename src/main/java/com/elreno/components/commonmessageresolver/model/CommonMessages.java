/*
 * Holds the base message keys; a resolver appends code and description suffixes to each one to
 * look up its bundle entries.
 */
package com.elreno.components.commonmessageresolver.model;

/**
 * Class CommonMessages.
 * Default structure of common messages.
 */
public class CommonMessages {
    /**
     * With the default suffixes, this key looks up system.authentication.with.success.code and
     * system.authentication.with.success.description.
     */
    public static final String AUTHENTICATION_WITH_SUCCESS = "system.authentication.with.success";
    public static final String AUTHENTICATION_FAILED_ERROR = "system.authentication.failed.error";
    public static final String SIGNATURE_ERROR = "system.signature.error";
    public static final String USER_NOT_FOUND_ERROR = "system.user.not.found";
    public static final String USER_ALREADY_EXISTS_ERROR = "system.user.already.exists";
    public static final String UNEXPECTED_ERROR = "system.unexpected.error";
}
