/*
 * Looks up a certificate and its chain without interactive selection, using the device type and
 * certificate unique id sent in a POST body. The handler parses the body into a
 * SignatureLocalRequest, asks SilentModeService for the matching Device, then creates and saves a
 * new Operation for that device's type and slot. It sets the decoded subject DN, unique id and
 * certificate type on that operation and asks the service for the certificate with chain. On
 * success the response is a CertificateResponse that carries the new operation's UUID and the
 * certificate with its chain. Each handled failure writes a LocalResultStatus with status 500.
 */
package com.elreno.project.msign.next.sign.web.servlets;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.components.mlocal.web.server.anotation.MRestController;
import com.elreno.project.msign.next.common.local.dto.CertificateDto;
import com.elreno.project.msign.next.common.local.dto.CertificateWithChainDto;
import com.elreno.project.msign.next.common.local.mapper.CertificateToCertificateDtoMapper;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.local.request.SignatureLocalRequest;
import com.elreno.project.msign.next.common.web.servlets.GeneralMNextHttpServlet;
import com.elreno.project.msign.next.common.web.util.GsonBuilder;
import com.elreno.project.msign.next.core.exception.CertificateIsNotFoundException;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.exception.DevicesInitException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Device;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.CommonMessageResolverService;
import com.elreno.project.msign.next.core.service.OperationService;
import com.elreno.project.msign.next.core.service.SilentModeService;
import com.elreno.project.msign.next.core.service.impl.CommonMessageResolverServiceImpl;
import com.elreno.project.msign.next.core.service.impl.OperationServiceImpl;
import com.elreno.project.msign.next.core.service.impl.SilentModeServiceImpl;
import com.elreno.project.msign.next.sign.web.response.CertificateResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rest Service used in silent mode. Get Certificates by device type and certificate unique id
 */
@MRestController(value = "/msign/next/silent")
public class SilentModeHttpServlet extends GeneralMNextHttpServlet {


    private final static Logger LOGGER = LoggerFactory.getLogger(SilentModeHttpServlet.class);
    private final Gson gson = getGson();
    private final OperationService operationService = getOperationService();
    private final SilentModeService silentModeService = getSilentModeService();
    private final CertificateToCertificateDtoMapper certificateToCertificateDtoMapper = getCertificateToCertificateDtoMapper();
    /**
     * Resolved during field initialization and can throw CommonMessageResolverGeneralException, so
     * the constructor declares it.
     */
    private final CommonMessageResolverService commonMessageResolverService = getCommonMessageResolver();

    /**
     * Empty; every collaborator comes from the field initializers.
     */
    public SilentModeHttpServlet() throws CommonMessageResolverGeneralException {
    }


    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doPost(req, resp);
        LOGGER.info("Silent mode activated documents");

        SignatureLocalRequest signatureLocalRequest;
        try {

            LOGGER.debug("Convert JSON to signature local request");
            // Same body reading as the sign servlet: lines are joined without separators before
            // Gson parses them.
            signatureLocalRequest = getSignatureLocalRequestFromRequest(req);

        } catch (JsonParseException error) {
            LOGGER.error("Wasn't able to convert JSON to sign request. Error - {}", error.getMessage());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.signature.bad.request", error);
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        Device device;
        try {

            LOGGER.debug("Get device by device type {}", signatureLocalRequest.getDeviceType());
            // The device is chosen by both the device type and the certificate unique id. A device
            // initialization failure and a missing device map to different message keys, and only
            // the first includes the exception in the status.
            device = silentModeService.getDeviceByDeviceTypeAndSerialCertificateUniqueId(signatureLocalRequest.getDeviceType(), signatureLocalRequest.getCertificateUniqueID());

        } catch (DevicesInitException error) {
            LOGGER.error("Wasn't able to init devices. Error - {}", error.getMessage());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.device.were.not.init.error", error);
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        } catch (DeviceIsNotFoundException error) {
            LOGGER.error("Device {} wasn't found", signatureLocalRequest.getDeviceType());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.device.is.not.found.error");
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        LOGGER.debug("Create new operation");
        // The operation is created and saved before the certificate is read, so it exists in
        // OperationService for every outcome from here on, including the error responses below.
        Operation operation = operationService.createAndSaveOperation(device.getDeviceType(), device.getSlot());

        // The subject DN is Base64-decoded and read as UTF-8, the same way SignHttpServlet decodes
        // it.
        operation.setCertificateDn(new String(Base64.getDecoder().decode(signatureLocalRequest.getSubjectDNBase64()), StandardCharsets.UTF_8));
        operation.setCertificateUniqueId(signatureLocalRequest.getCertificateUniqueID());
        operation.setCertificateType(signatureLocalRequest.getCertificateType());

        LOGGER.info("Start performing operation: {}. Chosen device: {}", operation, device.getDeviceType());
        Certificate[] certificateWithChain;
        String certificatesJson = null;
        try {

            LOGGER.debug("Get certificate by device type {}", signatureLocalRequest.getDeviceType());
            // The service reads the certificate and chain for the operation's device. Each of the
            // five catches below writes its own status, and none returns, because no statement
            // follows the try.
            certificateWithChain = silentModeService.getCertificateAndChain(operation);
            // The target type is passed explicitly, so Gson serializes the object using the
            // CertificateResponse type.
            certificatesJson = gson.toJson(createCertificateResponse(operation, certificateWithChain), CertificateResponse.class);
            LOGGER.info("CertificateResponse converted to JSON");
            resp.getWriter().write(certificatesJson);
            resp.setStatus(HttpServletResponse.SC_OK);

        } catch (UserCancelException error) {
            LOGGER.warn("User canceled operation {}.", operation);
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.cancel.pin");
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (KeyStoreException error) {
            LOGGER.error("Keystore wasn't initialized. Error - {}", error.getMessage());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.keystore.not.init.error", error);
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (PinLockedException error) {
            // A locked PIN is logged at error level here, while SignHttpServlet logs the same case
            // as a warning; the message key is the same.
            LOGGER.error("PIN is locked. Operation - {}", operation);
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.card.is.blocked");
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (CertificateIsNotFoundException error) {
            LOGGER.warn("Certificate is not found. Error - {}.", error.getMessage());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.certificate.is.not.found.error", error);
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (DeviceIsNotFoundException error) {
            LOGGER.error("Device {} wasn't found", signatureLocalRequest.getDeviceType());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.device.is.not.found.error");
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }


    }

    /**
     * Joins the body's lines with no separator and parses them as a SignatureLocalRequest.
     */
    private SignatureLocalRequest getSignatureLocalRequestFromRequest(HttpServletRequest request) throws IOException {
        return gson.fromJson(request.getReader().lines().collect(Collectors.joining()), SignatureLocalRequest.class);
    }

    /**
     * Always returns a response carrying the operation UUID. If encoding the certificate fails,
     * the error is only logged and the list of certificates stays empty, so the caller still
     * writes it with status 200.
     */
    private CertificateResponse createCertificateResponse(Operation operation, Certificate[] certificateAndChain) {
        LOGGER.info("Prepare CertificateResponse");
        CertificateResponse certificateResponse = new CertificateResponse();
        certificateResponse.setOperationUUID(operation.getUuid().toString());
        List<CertificateWithChainDto> certificateWithChainDtos = new ArrayList<>();
        try {
            certificateWithChainDtos.add(createCertificateWithChain(Arrays.asList(certificateAndChain)));
        } catch (CertificateEncodingException e) {
            // The log names the issuer of element 0, cast to X509Certificate, to identify which
            // certificate failed to encode.
            LOGGER.error("Can't convert certificate {} and chain to dto. Error - {}", ((X509Certificate) certificateAndChain[0]).getIssuerDN(), e.getMessage());
        }
        certificateResponse.setCertificatesWithChains(certificateWithChainDtos);
        return certificateResponse;
    }

    /**
     * Requires at least one element: index 0 becomes the certificate and the remaining elements
     * become the chain. For example, a three-element array gives a certificate plus a chain of
     * elements 1 and 2, and a one-element array gives an empty chain.
     */
    private CertificateWithChainDto createCertificateWithChain(List<Certificate> certificateWithChain) throws CertificateEncodingException {
        CertificateWithChainDto certificateWithChainDto = new CertificateWithChainDto();
        certificateWithChainDto.setCertificate(certificateToCertificateDtoMapper.toDto(certificateWithChain.get(0)));
        // subList(1, size) is a view over the same list, so the chain's order is the order the
        // service returned.
        List<Certificate> certificateChain = certificateWithChain.subList(1, certificateWithChain.size());
        List<CertificateDto> certificateChainDto = certificateToCertificateDtoMapper.toDtos(certificateChain);
        certificateWithChainDto.setChain(certificateChainDto);
        return certificateWithChainDto;
    }

    private Gson getGson() {
        return GsonBuilder.getGsonBuilder().getGson();
    }


    private OperationService getOperationService() {
        return OperationServiceImpl.getOperationServiceImpl();
    }

    private SilentModeService getSilentModeService() {
        return SilentModeServiceImpl.getDeviceServiceImpl();
    }

    private CertificateToCertificateDtoMapper getCertificateToCertificateDtoMapper() {
        return CertificateToCertificateDtoMapper.getCertificateToCertificateDtoMapper();
    }

    private CommonMessageResolverService getCommonMessageResolver() throws CommonMessageResolverGeneralException {
        return CommonMessageResolverServiceImpl.getCommonMessageResolverService();
    }


}
