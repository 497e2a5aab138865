/*
 * Chooses how a certificate is identified: a non-blank uniqueID gives SERIAL_NUMBER even when
 * subjectDN is also set, a non-blank subjectDN alone gives SUBJECT_DN, and otherwise the result is
 * NOT_RESOLVED.
 */
package com.elreno.project.msign.next.core.enumerator;

import org.apache.commons.lang3.StringUtils;

public enum Identifier {
    SUBJECT_DN, SERIAL_NUMBER, NOT_RESOLVED;

    public static Identifier resolve(final String subjectDN, final String uniqueID) {
        if (StringUtils.isNotBlank(uniqueID)) {
            return SERIAL_NUMBER;
        } else if (StringUtils.isNotBlank(subjectDN)) {
            return SUBJECT_DN;
        }
        return NOT_RESOLVED;
    }
}
