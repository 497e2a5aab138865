/*
 * Serves certificate lookups. doPost parses a JSON CertificateRequest from the body, creates an
 * Operation for the requested device type and slot, loads devices, and asks the device service for
 * the certificate arrays tied to that operation. Each array is read as a leaf certificate followed
 * by its chain. It is converted to DTOs, labelled by key usage and returned with the operation
 * UUID as JSON. A failure at any step writes a resolved LocalResultStatus as JSON, sets status 500
 * and ends the request. The constructor fetches the collaborators once from static accessors and
 * keeps them in final fields.
 */
package com.elreno.project.msign.next.sign.web.servlets;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.components.mlocal.web.server.anotation.MRestController;
import com.elreno.project.msign.next.common.device.crypto.CertUtils;
import com.elreno.project.msign.next.common.local.dto.CertificateDto;
import com.elreno.project.msign.next.common.local.dto.CertificateWithChainDto;
import com.elreno.project.msign.next.common.local.mapper.CertificateToCertificateDtoMapper;
import com.elreno.project.msign.next.common.local.model.CertificateType;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.web.request.CertificateRequest;
import com.elreno.project.msign.next.common.web.servlets.GeneralMNextHttpServlet;
import com.elreno.project.msign.next.common.web.util.GsonBuilder;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.exception.DevicesInitException;
import com.elreno.project.msign.next.core.exception.GeneralDeviceException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.CommonMessageResolverService;
import com.elreno.project.msign.next.core.service.DeviceService;
import com.elreno.project.msign.next.core.service.OperationService;
import com.elreno.project.msign.next.core.service.impl.CommonMessageResolverServiceImpl;
import com.elreno.project.msign.next.core.service.impl.DeviceServiceImpl;
import com.elreno.project.msign.next.core.service.impl.OperationServiceImpl;
import com.elreno.project.msign.next.sign.web.response.CertificateResponse;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet return all available certificates for selected or all devices.
 * <p>
 * URL - msign/next/get/certificates
 * Http method - POST
 * Input json - {@link CertificateRequest}
 * Output json - {@link CertificateResponse}
 */
@MRestController("/msign/next/get/certificates")
public class GetCertificatesHttpServlet extends GeneralMNextHttpServlet {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetCertificatesHttpServlet.class);

  private final CertificateToCertificateDtoMapper certificateToCertificateDtoMapper;

  private final Gson gson;

  private final OperationService operationService;

  private final DeviceService deviceService;

  private final CommonMessageResolverService commonMessageResolverService;

  /**
   * The collaborators are resolved once per servlet instance. The message resolver accessor can
   * throw CommonMessageResolverGeneralException, which propagates and makes construction fail.
   */
  public GetCertificatesHttpServlet() throws CommonMessageResolverGeneralException {
    this.certificateToCertificateDtoMapper = getCertificateToCertificateDtoMapper();
    this.gson = getGson();
    this.operationService = getOperationService();
    this.deviceService = getDeviceService();
    this.commonMessageResolverService = getCommonMessageResolver();
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    super.doGet(req, resp);
    LOGGER.info("@GetCertificatesHttpServlet called.");
    CertificateRequest certificateRequest;
    try {
      LOGGER.debug("Convert JSON to signrequest");
      // A malformed body shows up as Gson's JsonParseException. An IOException from obtaining the
      // request reader is not caught here and leaves doPost.
      certificateRequest = getCertificateRequestFromRequest(req);
    } catch (JsonParseException error) {
      LOGGER.error("Wasn't able to convert JSON to signrequest. Error - {}", error.getMessage());
      LocalResultStatus localResultStatus = commonMessageResolverService
          .getLocalResultStatus("msign.next.get.certificate.bad.request", error);
      resp.getWriter().write(gson.toJson(localResultStatus));
      resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    LOGGER.debug("Create new operation");
    // The operation is created before devices are loaded, so one exists even when device loading
    // or the certificate lookup fails later.
    Operation operation = operationService
        .createAndSaveOperation(certificateRequest.getDeviceType(), certificateRequest.getSlot());
    // The certificate type is stored on the operation before the lookup, because
    // getCertificatesAndChains receives only the operation and not the request.
    operation.setCertificateType(certificateRequest.getCertificateType());
    LOGGER.info("Start performing operation: {}. Chosen device: {}", operation,
                certificateRequest.getDeviceType());
    try {
      LOGGER.debug("Init devices");
      // The returned device list is not used here. The call runs before the lookup so that a
      // device initialization failure is answered with its own message key.
      deviceService.loadDevices();
    } catch (DevicesInitException error) {
      LOGGER.error("Wasn't able to init devices. Error - {}", error.getMessage());
      LocalResultStatus localResultStatus = commonMessageResolverService
          .getLocalResultStatus("msign.next.device.were.not.init.error", error);
      resp.getWriter().write(gson.toJson(localResultStatus));
      resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    List<Certificate[]> certificatesAndChains = Collections.emptyList();
    try {
      LOGGER.debug("Get certificates and it's chain device by type {}", certificateRequest.getDeviceType());
      // Each returned array is read with the end certificate at index 0 and its chain after it, as
      // createCertificateWithChain expects.
      certificatesAndChains = deviceService.getCertificatesAndChains(operation);
    } catch (DeviceIsNotFoundException error) {
      LOGGER.error("Device {} wasn't found", certificateRequest.getDeviceType());
      LocalResultStatus localResultStatus = commonMessageResolverService
          .getLocalResultStatus("msign.next.device.is.not.found.error");
      resp.getWriter().write(gson.toJson(localResultStatus));
      resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    } catch (KeyStoreException | GeneralDeviceException error) {
      LOGGER.error("Keystore wasn't initialized. Error - {}", error.getMessage());
      LocalResultStatus localResultStatus = commonMessageResolverService
          .getLocalResultStatus("msign.next.keystore.not.init.error", error);
      resp.getWriter().write(gson.toJson(localResultStatus));
      resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    } catch (UserCancelException error) {
      LOGGER.warn("User canceled operation {}.", operation);
      LocalResultStatus localResultStatus = commonMessageResolverService
          .getLocalResultStatus("msign.next.cancel.pin");
      resp.getWriter().write(gson.toJson(localResultStatus));
      resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    } catch (PinLockedException error) {
      LOGGER.warn("PIN was locked. Operation {}.", operation);
      LocalResultStatus localResultStatus = commonMessageResolverService
          .getLocalResultStatus("msign.next.card.is.blocked");
      resp.getWriter().write(gson.toJson(localResultStatus));
      resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    // Passing CertificateResponse.class makes Gson serialize by that declared type.
    String certificatesJson = gson
        .toJson(createCertificateResponse(operation, certificatesAndChains), CertificateResponse.class);
    LOGGER.info("CertificateResponse converted to JSON");
    resp.getWriter().write(certificatesJson);
    resp.setStatus(HttpServletResponse.SC_OK);
  }

  private CertificateRequest getCertificateRequestFromRequest(HttpServletRequest request) throws IOException {
    return gson.fromJson(request.getReader(), CertificateRequest.class);
  }

  /**
   * Builds the response with the operation UUID. An array that fails certificate encoding is
   * logged and left out, so the result may hold fewer entries than certificateAndChains. An empty
   * input gives an empty list.
   */
  private CertificateResponse createCertificateResponse(Operation operation, List<Certificate[]> certificateAndChains) {
    LOGGER.info("Prepare CertificateResponse");
    CertificateResponse certificateResponse = new CertificateResponse();
    certificateResponse.setOperationUUID(operation.getUuid().toString());
    List<CertificateWithChainDto> certificateWithChainDtos = new ArrayList<>();
    for (Certificate[] certificateWithChain : certificateAndChains) {
      try {
        certificateWithChainDtos.add(createCertificateWithChain(Arrays.asList(certificateWithChain)));
      } catch (CertificateEncodingException e) {
        // The log line casts the first certificate to X509Certificate and reads its issuer DN, so
        // the array content must be X.509.
        LOGGER.error("Can't convert certificate {} and chain to dto. Error - {}",
                     ((X509Certificate) certificateWithChain[0]).getIssuerDN(), e.getMessage());
      }
    }
    certificateResponse.setCertificatesWithChains(certificateWithChainDtos);
    return certificateResponse;
  }

  /**
   * The list must hold at least one certificate, or get(0) throws IndexOutOfBoundsException. Index
   * 0 is the leaf and subList(1, size) is the chain. For example, an array of three gives one leaf
   * and a two-entry chain, while a one-element array gives an empty chain.
   */
  private CertificateWithChainDto createCertificateWithChain(List<Certificate> certificateWithChain)
      throws CertificateEncodingException {
    CertificateWithChainDto certificateWithChainDto = new CertificateWithChainDto();
    certificateWithChainDto.setCertificate(certificateToCertificateDtoMapper.toDto(certificateWithChain.get(0)));
    // The label can be null when the certificate has no usable key usage flags; see
    // getCertificateType.
    certificateWithChainDto.setCertificateType(getCertificateType(certificateWithChain.get(0)));
    List<Certificate> certificateChain = certificateWithChain.subList(1, certificateWithChain.size());
    List<CertificateDto> certificateChainDto = certificateToCertificateDtoMapper.toDtos(certificateChain);
    certificateWithChainDto.setChain(certificateChainDto);
    return certificateWithChainDto;
  }

  /**
   * Maps X.509 key usage flags to a label. The flag positions come from the key usage names of the
   * AUTHENTICATION and SIGNATURE certificate types, looked up through CertUtils.KeyUsage. For
   * example, auth true and sign false gives AUTH, both true gives AUTH_SIGN, and both false gives
   * UNKNOWN. null rather than UNKNOWN is returned when the flags array is absent or too short to
   * hold both positions.
   */
  private String getCertificateType(Certificate certificate) {
    CertUtils.KeyUsage authKeyUsage = CertUtils.KeyUsage.valueOf(CertificateType.AUTHENTICATION.getKeyUsage());
    CertUtils.KeyUsage signKeyUsage = CertUtils.KeyUsage.valueOf(CertificateType.SIGNATURE.getKeyUsage());
    boolean[] certKeyUsage = ((X509Certificate) certificate).getKeyUsage();
    // getKeyUsage() returns null when the certificate has no KeyUsage extension
    if (certKeyUsage != null && certKeyUsage.length > authKeyUsage.getIndex()
        && certKeyUsage.length > signKeyUsage.getIndex()) {
      boolean isCertWithAuthKeyUsage = certKeyUsage[authKeyUsage.getIndex()];
      boolean isCertWithSignKeyUsage = certKeyUsage[signKeyUsage.getIndex()];
      if (isCertWithAuthKeyUsage && isCertWithSignKeyUsage) {
        return "AUTH_SIGN";
      } else if (isCertWithAuthKeyUsage) {
        return "AUTH";
      } else if (isCertWithSignKeyUsage) {
        return "SIGN";
      }
      return "UNKNOWN";
    } else {
      LOGGER.error("Certificate doesn't suitable for authentication or signature!");
      return null;
    }
  }

  private CertificateToCertificateDtoMapper getCertificateToCertificateDtoMapper() {
    return CertificateToCertificateDtoMapper
        .getCertificateToCertificateDtoMapper();
  }

  private Gson getGson(){
    return GsonBuilder.getGsonBuilder().getGson();
  }

  private OperationService getOperationService(){
    return OperationServiceImpl.getOperationServiceImpl();
  }

  private DeviceService getDeviceService(){
    return DeviceServiceImpl.getDeviceServiceImpl();
  }

  /**
   * This accessor can fail, which is why the constructor declares the same checked exception.
   */
  private CommonMessageResolverService getCommonMessageResolver() throws CommonMessageResolverGeneralException {
    return CommonMessageResolverServiceImpl.getCommonMessageResolverService();
  }

}
