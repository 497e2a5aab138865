/*
 * Signs documents for an operation that already exists. The POST body is parsed into a
 * SignatureLocalRequest. Its certificate data, hash array and algorithm OID are set on the
 * Operation that OperationService returns for the given UUID, and the operation is passed to the
 * signature service. After signing, the servlet tries to log out of the operation's device,
 * deletes the operation and returns the results as a Base64-encoded JSON list wrapped in a
 * SignatureLocalResponse. Each handled failure writes a LocalResultStatus with status 500 and
 * returns at once, so this servlet deletes the operation only after signing succeeds.
 */
package com.elreno.project.msign.next.sign.web.servlets;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.components.mlocal.web.server.anotation.MRestController;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.local.model.LocalSignatureResult;
import com.elreno.project.msign.next.common.local.request.SignatureLocalRequest;
import com.elreno.project.msign.next.common.web.servlets.GeneralMNextHttpServlet;
import com.elreno.project.msign.next.common.web.util.GsonBuilder;
import com.elreno.project.msign.next.core.exception.LogoutException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.CommonMessageResolverService;
import com.elreno.project.msign.next.core.service.OperationService;
import com.elreno.project.msign.next.core.service.impl.CommonMessageResolverServiceImpl;
import com.elreno.project.msign.next.core.service.impl.DeviceServiceImpl;
import com.elreno.project.msign.next.core.service.impl.OperationServiceImpl;
import com.elreno.project.msign.next.core.service.impl.SignatureServiceImpl;
import com.elreno.project.msign.next.sign.web.mapper.HashDocumentToHashObjectArrayBase64Mapper;
import com.elreno.project.msign.next.sign.web.response.SignatureLocalResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rest Service used to sign documents
 */
@MRestController(value = "/msign/next/sign")
public class SignHttpServlet extends GeneralMNextHttpServlet {


    private final static Logger LOGGER = LoggerFactory.getLogger(SignHttpServlet.class);
    private final HashDocumentToHashObjectArrayBase64Mapper hashDocumentToHashObjectArrayBase64Mapper = getHashDocumentToHashObjectArrayBase64Mapper();
    /**
     * Obtaining the resolver can throw CommonMessageResolverGeneralException during field
     * initialization, which forces the constructor to declare it.
     */
    private final CommonMessageResolverService commonMessageResolverService = getCommonMessageResolverService();
    private final Gson gson = getGson();
    private final OperationService operationService = getOperationService();


    /**
     * Empty; all collaborators are set by the field initializers above, which run before this
     * body.
     */
    public SignHttpServlet() throws CommonMessageResolverGeneralException {
    }


    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doPost(req, resp);
        LOGGER.info("Sign documents");

        SignatureLocalRequest signatureLocalRequest;
        try {

            LOGGER.debug("Convert JSON to signature local request");
            // Only a JsonParseException is mapped to the bad-request status here; an IOException
            // from reading the body leaves doPost as declared.
            signatureLocalRequest = getSignatureLocalRequestFromRequest(req);

        } catch (JsonParseException error) {
            LOGGER.error("Wasn't able to convert JSON to signrequest. Error - {}", error.getMessage());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.signature.bad.request", error);
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        Operation currentOperation;
        try {

            LOGGER.debug("Fill current operation with data from SignatureLocalRequest");
            // Parsing the Base64 certificate into an X509Certificate is the step that can raise
            // CertificateException; it gets the same bad-request key as a JSON error.
            currentOperation = getOperationFilledWithDataFromRequest(signatureLocalRequest);

        } catch (CertificateException error) {
            LOGGER.error("Wasn't able convert certificate base64 to X509Certificate. Error - {}", error.getMessage());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.signature.bad.request", error);
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        List<LocalSignatureResult> signatureResults;
        try {

            // Cancellation and a locked PIN each get their own message key and are resolved
            // without the exception. In both cases the method returns before logout and deletion
            // run.
            signatureResults = SignatureServiceImpl.getSignatureService().sign(currentOperation);

        } catch (UserCancelException error) {
            LOGGER.warn("User canceled operation {}.", currentOperation);
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.cancel.pin");
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        } catch (PinLockedException error) {
            LOGGER.warn("PIN was locked. Operation {}.", currentOperation);
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.card.is.blocked");
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        // A logout failure is only logged as a warning, so the operation is still deleted and the
        // signature results are still returned with status 200.
        try {
            DeviceServiceImpl.getDeviceServiceImpl()
                    .logoutDevice(currentOperation.getDeviceType(), currentOperation.getSlot());

        } catch (LogoutException e) {
            LOGGER.warn("Can't logout from device {}. Error - {}", currentOperation.getDeviceType(), e.getMessage());
        }
        // Removes the operation by its UUID once its results are in hand, before the response body
        // is written.
        operationService.deleteOperation(currentOperation.getUuid());
        resp.getWriter().write(prepareJSONResponse(signatureResults));
        resp.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * The results are encoded twice: the list is serialized to JSON, its UTF-8 bytes are
     * Base64-encoded, and that string is wrapped in a SignatureLocalResponse that is serialized
     * again. For example, an empty list becomes "[]", which Base64-encodes to "W10=".
     */
    private String prepareJSONResponse(List<LocalSignatureResult> signatureResults) {
        String signatureResultsJSON = getListSignatureResultsToJSON(signatureResults);
        SignatureLocalResponse signatureLocalResponse = new SignatureLocalResponse(Base64.getEncoder().encodeToString(signatureResultsJSON.getBytes(StandardCharsets.UTF_8)));
        String signatureLocalResponseJSON = gson.toJson(signatureLocalResponse);
        LOGGER.info("SignatureLocalResponse converted to JSON");
        return signatureLocalResponseJSON;
    }

    private Operation getOperationFilledWithDataFromRequest(SignatureLocalRequest signatureLocalRequest) throws CertificateException {
        // The operation is looked up by the UUID string in the request; UUID.fromString throws
        // IllegalArgumentException if that string is not in UUID form.
        Operation currentOperation = operationService.getOperationByUUID(UUID.fromString(signatureLocalRequest.getOperationUUID()));
        currentOperation.setCertificateType(signatureLocalRequest.getCertificateType());
        // The subject DN arrives Base64-encoded and is decoded to bytes, then read as UTF-8 text.
        currentOperation.setCertificateDn(
                new String(Base64.getDecoder().decode(signatureLocalRequest.getSubjectDNBase64()), StandardCharsets.UTF_8)
        );
        currentOperation.setCertificateSN(signatureLocalRequest.getCertificateSn());
        // Decodes the Base64 certificate and parses the bytes with the standard X.509
        // CertificateFactory; a parse failure throws CertificateException to the caller.
        currentOperation.setX509Certificate(
                (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(Base64.getDecoder().decode(signatureLocalRequest.getCertificateBase64()))
                )
        );
        // The mapper turns the request's hash array into the operation's hash objects.
        currentOperation.setHashObjects(
                hashDocumentToHashObjectArrayBase64Mapper.toJavaObject(signatureLocalRequest.getHashArrayBase64())
        );
        currentOperation.setSignatureAlgorithmOID(signatureLocalRequest.getSignatureAlgorithmOID());
        return currentOperation;
    }


    /**
     * Reads the whole body and joins its lines with no separator. Line breaks in JSON are only
     * whitespace between tokens, so dropping them does not change the parse.
     */
    private SignatureLocalRequest getSignatureLocalRequestFromRequest(HttpServletRequest request) throws IOException {
        String json = request.getReader().lines()
                .collect(Collectors.joining());
        return gson.fromJson(json, SignatureLocalRequest.class);
    }

    /**
     * Convert List of SignatureResults to JSON String
     *
     * @param signatureResults list of signature results
     * @return signatureResults in JSON format
     */
    private String getListSignatureResultsToJSON(List<LocalSignatureResult> signatureResults) {
        return gson.toJson(signatureResults);
    }


    private HashDocumentToHashObjectArrayBase64Mapper getHashDocumentToHashObjectArrayBase64Mapper() {
        return HashDocumentToHashObjectArrayBase64Mapper.getHashDocumentToHashObjectArrayBase64Mapper();
    }

    private CommonMessageResolverService getCommonMessageResolverService() throws CommonMessageResolverGeneralException {
        return CommonMessageResolverServiceImpl.getCommonMessageResolverService();
    }

    private Gson getGson() {
        return GsonBuilder.getGsonBuilder().getGson();
    }

    private OperationService getOperationService() {
        return OperationServiceImpl.getOperationServiceImpl();
    }
}
