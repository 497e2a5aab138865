/*
 * Names the kinds of failure a signing attempt can report, from hashing and temp-file creation to
 * PIN, OTP and device problems.
 */
package com.elreno.project.msign.next.common.local.model;

public enum SignatureError {

    ERROR_GENERATING_HASH,
    ERROR_CREATING_TEMPORARY_FILE,
    HSM_CONNECTION_ERROR,
    UNKNOWN,
    SIGNING_CANCELLED,
    NO_DEVICES,
    CERTIFICATE_NOT_FOUND,
    INCORRECT_PIN,
    SIGNING_ERROR,
    EXPIRED_PIN,
    OPERATION_ASSOCIATED_EXPIRED,
    TOO_MANY_AUTHORIZATION_ATTEMPTS,
    INVALID_OTP_MOBILE_PHONE,
}
