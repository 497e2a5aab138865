package com.elreno.project.msign.next.security;

/**
 * Marks a certificate as one held by the citizen card, the only kind the citizen card key store
 * looks up by certificate.
 */
public interface CCCertificate {
}
