package com.elreno.project.msign.next.core.service;

import java.security.Principal;

import javax.naming.InvalidNameException;
import javax.naming.ldap.Rdn;

/**
 * Interface for the RDN service
 *
 */
public interface RdnService {

    /**
     * Returns the RDN by name
     *
     * @param certificateSubjectDN
     * @param rdnName
     * @return the RDN
     * @throws InvalidNameException
     */
    Rdn getRdnFromSubjectDNByName(Principal certificateSubjectDN, String rdnName) throws InvalidNameException;

    /**
     * Returns the citizen card serial number from the cert SubjectDN
     *
     * @param certificateSubjectDN
     * @return the serial number
     */
    String getSerialnumberFromSubjectDN(Principal certificateSubjectDN);

    /**
     * Compare two SubjectDN
     *
     * @param certificateSubjectDN
     * @param certificateSubjectDN2
     * @return true or false
     */
    boolean isSubjectDNEquals(String certificateSubjectDN, String certificateSubjectDN2);

}
