/*
 * Widens the base subject DN comparison so that a request subject ending with the force-update tag
 * is accepted even when the DNs differ.
 */
package com.elreno.project.msign.next.core.service.impl;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for working with RDN's of subject DN of x509certificate for IGCP version of app.
 */
public class IGCPRdnServiceImpl extends RdnServiceImpl {

  private static final Logger LOGGER = LoggerFactory.getLogger(IGCPRdnServiceImpl.class);
  private static final String TAG_FORCE_CERT_UPDATE = "#TAG:FORCE_CERT_UPDATE";

  /**
   * Default constructor
   */
  protected IGCPRdnServiceImpl() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isSubjectDNEquals(String subjectDNFromCurrentDevice, String receivedSubjectFromRequest) {
    // The base comparison runs first, and the tag is checked only on a mismatch. Example: device
    // "CN=X" and request "CN=A#TAG:FORCE_CERT_UPDATE" give false from the base, whether the names
    // differ or the request fails to parse, then endsWith makes the result true.
    // StringUtils.endsWith treats a null request as no match.
    boolean isSubjectDNEquals = super.isSubjectDNEquals(subjectDNFromCurrentDevice, receivedSubjectFromRequest);

    if (isSubjectDNEquals) {
      LOGGER.info("Subject DNs are equal!");
      return true;
    } else {
      if (StringUtils.endsWith(receivedSubjectFromRequest, TAG_FORCE_CERT_UPDATE)) {
        LOGGER.info("Tag force cert update was received! Perform certificate update!");
        return true;
      } else {
        return false;
      }
    }
  }
}
