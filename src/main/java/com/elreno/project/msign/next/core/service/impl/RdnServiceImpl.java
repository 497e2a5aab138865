/*
 * Parses subject DN strings with LdapName to find RDNs by type, read the SERIALNUMBER value and
 * compare two DNs as unordered sets of RDNs. getInstance creates a new instance on each call: the
 * IGCP subclass when the app version contains "IGCP", otherwise the MTC one.
 */
package com.elreno.project.msign.next.core.service.impl;

import com.elreno.project.msign.next.core.service.RdnService;
import com.elreno.project.msign.next.core.util.AppProperties;

import java.security.Principal;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for working with RDN's of subject DN of x509certificate.
 */
public abstract class RdnServiceImpl implements RdnService {

  private static final Logger LOGGER = LoggerFactory.getLogger(RdnServiceImpl.class);
  private static final String RDN_SERIALNUMBER = "SERIALNUMBER";

  /**
   * Default constructor
   */
  protected RdnServiceImpl() {
    //hidden for default creation
  }

  @Override
  public Rdn getRdnFromSubjectDNByName(Principal principal, String strRdn) throws InvalidNameException {
    LOGGER.debug("@getRdnFromSubjectDNByName: {}", strRdn);
    LdapName ldapDN = new LdapName(principal.getName());
    // LdapName lists RDNs from right to left, so the rightmost matching type in the string is
    // returned; the type match ignores case, and null means none matched.
    for (Rdn rdn : ldapDN.getRdns()) {
      if (rdn.getType().equalsIgnoreCase(strRdn)) {
        return rdn;
      }
    }
    return null;
  }

  @Override
  public String getSerialnumberFromSubjectDN(Principal principal) {
    try {
      Rdn rdn = getRdnFromSubjectDNByName(principal, RDN_SERIALNUMBER);
      if (rdn == null) {
        return null;
      }
      // The value is cast to String; a missing RDN and a DN that cannot be parsed both end as
      // null.
      return (String) rdn.getValue();
    } catch (InvalidNameException e) {
      return null;
    }
  }

  @Override
  public boolean isSubjectDNEquals(String subjectDNFromCurrentDevice, String receivedSubjectFromRequest) {
    try {
      LOGGER.info("Compare subjectDN: subjectDNFromCurrentDevice = {}, receivedSubjectFromRequest = {}",
          subjectDNFromCurrentDevice, receivedSubjectFromRequest);
      List<Rdn> existedRdns = new LdapName(subjectDNFromCurrentDevice).getRdns();
      List<Rdn> newRdns = new LdapName(receivedSubjectFromRequest).getRdns();

      // The counts must match, then every received RDN must appear in the device's list, so order
      // does not count. Example: "CN=A,O=B" and "O=B,CN=A" are equal, but "CN=A" and "CN=A,O=B"
      // are not.
      if (existedRdns.size() != newRdns.size()) {
        return false;
      }

      for (Rdn rdn : newRdns) {
        if (!existedRdns.contains(rdn)) {
          return false;
        }
      }
      return true;

    } catch (InvalidNameException e) {
      // A parse failure on either side counts as not equal.
      LOGGER.error("One of the subject's DN are not correct");
      return false;
    }
  }

  /**
   * Create instance of rdn's service
   *
   * @return instance of rdn's service
   */
  public static RdnService getInstance() {
    //Create different rdn service instance depended on version of application
    if (StringUtils.contains(AppProperties.getAppProperties().getVersion(), "IGCP")) {
      // Chosen by a substring match on the version, and a new instance is built on every call.
      return new IGCPRdnServiceImpl();
    }
    return new MtcRdnServiceImpl();
  }

}
