/*
 * Holds the JSON reply of a certificate lookup: the UUID of the operation created for the request,
 * plus one entry per leaf certificate with its chain. The list is null until it is set after
 * construction.
 */
package com.elreno.project.msign.next.sign.web.response;

import com.elreno.project.msign.next.common.local.dto.CertificateWithChainDto;

import java.util.List;

public class CertificateResponse 
{
  private String operationUUID;

  private List<CertificateWithChainDto> certificatesWithChains;

  public CertificateResponse() {

  }

  public CertificateResponse(String operationUUID) {
    this.operationUUID = operationUUID;
  }

  public String getOperationUUID() {
    return operationUUID;
  }

  public void setOperationUUID(String operationUUID) {
    this.operationUUID = operationUUID;
  }

  public List<CertificateWithChainDto> getCertificatesWithChains() {
    return certificatesWithChains;
  }

  public void setCertificatesWithChains(List<CertificateWithChainDto> certificatesWithChains) {
    this.certificatesWithChains = certificatesWithChains;
  }
}
