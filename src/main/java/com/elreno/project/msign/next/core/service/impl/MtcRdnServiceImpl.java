package com.elreno.project.msign.next.core.service.impl;

/**
 * Service for working with RDN's of subject DN of x509certificate for MTC version of app.
 */
public class MtcRdnServiceImpl extends RdnServiceImpl {

  /**
   * Default constructor
   */
  protected MtcRdnServiceImpl() {
    // Adds no behaviour; the base comparison applies unchanged.
    super();
  }
}
