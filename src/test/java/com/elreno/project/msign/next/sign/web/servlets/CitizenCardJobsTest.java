/*
 * Drives the running program through its HTTP endpoints for the citizen card and answers its PIN
 * dialogs on the JavaFX side through the RunningProgram helpers. A signing request is posted in
 * the background because it does not answer until the PIN dialog is handled. Each signing test
 * first lists the certificates to get an operation UUID and the SIGN certificate. The tests share
 * the card, so their order matters: the last one uses up the PIN tries and leaves the card
 * blocked.
 */
package com.elreno.project.msign.next.sign.web.servlets;

import static com.elreno.project.msign.next.RunningProgram.GSON;
import static com.elreno.project.msign.next.RunningProgram.assertError;
import static com.elreno.project.msign.next.RunningProgram.awaitPinDialog;
import static com.elreno.project.msign.next.RunningProgram.call;
import static com.elreno.project.msign.next.RunningProgram.enterPin;
import static com.elreno.project.msign.next.RunningProgram.onFx;
import static com.elreno.project.msign.next.RunningProgram.postLater;
import static com.elreno.project.msign.next.RunningProgram.signRequest;
import static com.elreno.project.msign.next.RunningProgram.signatures;
import static com.elreno.project.msign.next.RunningProgram.verifies;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elreno.project.msign.next.RunningProgram.Answer;
import com.elreno.project.msign.next.common.local.dto.CertificateDto;
import com.elreno.project.msign.next.common.local.dto.CertificateWithChainDto;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.sign.web.response.CertificateResponse;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.stage.Stage;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The citizen card jobs with the virtual card of stubs/citizencard (signature PIN 1111, three tries).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CitizenCardJobsTest {

    private static final String SIGN = "/msign/next/sign";

    @Test
    @Order(1)
    void devicesListTheCardWithItsOwner() throws Exception {
        Answer answer = call("GET", "/msign/next/get/devices", null);
        // Whitespace is removed before matching, so the JSON layout does not matter and the owner
        // Maria Silva appears as MariaSilva.
        assertTrue(answer.body.replaceAll("\\s", "").contains("{\"deviceType\":\"CC_PTEID\",\"owner\":\"MariaSilva\"}"), answer.body);
    }

    @Test
    @Order(2)
    void certificatesAreTheSignAndAuthenticationOnesWithTheirChains() throws Exception {
        List<CertificateWithChainDto> certificates = certificates().getCertificatesWithChains();

        // Sorting makes the check independent of the order in which the certificates come back.
        assertEquals(List.of("AUTH", "SIGN"), certificates.stream().map(CertificateWithChainDto::getCertificateType).sorted()
                .collect(Collectors.toList()));
        for (CertificateWithChainDto certificate : certificates) {
            assertTrue(certificate.getCertificate().getSubjectDN().startsWith("CN=Maria Silva"));
            assertEquals(2, certificate.getChain().size());
        }
    }

    @Test
    @Order(3)
    void signatureWithTheSignaturePinVerifies() throws Exception {
        CertificateResponse operation = certificates();
        CertificateDto sign = signCertificate(operation);
        // A blocking call here would hold the test thread while the PIN dialog waits for input.
        CompletableFuture<Answer> answer = postLater(SIGN, signRequest(operation.getOperationUUID(), DeviceType.CC_PTEID, sign));
        enterPin(awaitPinDialog(), "1111");

        // The body is the failure message, so an error response shows its content.
        assertEquals(200, answer.get(60, TimeUnit.SECONDS).status, answer.get().body);
        assertTrue(verifies(sign.getCertificateBase64(), signatures(answer.get()).get(0).getSignature()));
    }

    @Test
    @Order(4)
    void aWrongPinBringsTheDialogBackWithTheWrongPinLine() throws Exception {
        CertificateResponse operation = certificates();
        CertificateDto sign = signCertificate(operation);
        CompletableFuture<Answer> answer = postLater(SIGN, signRequest(operation.getOperationUUID(), DeviceType.CC_PTEID, sign));
        enterPin(awaitPinDialog(), "9999");
        Stage retry = awaitPinDialog();
        // The reopened dialog shows the wrong-PIN line, which is looked up on the JavaFX thread
        // through onFx.
        assertTrue(onFx(() -> retry.getScene().lookup(".pin-incorrect").isVisible()));
        enterPin(retry, "1111");

        assertEquals(200, answer.get(60, TimeUnit.SECONDS).status, answer.get().body);
        assertTrue(verifies(sign.getCertificateBase64(), signatures(answer.get()).get(0).getSignature()));
    }

    @Test
    @Order(5)
    void aBlockedPinGivesTheBlockedCardError() throws Exception {
        CertificateResponse operation = certificates();
        CompletableFuture<Answer> answer = postLater(SIGN, signRequest(operation.getOperationUUID(), DeviceType.CC_PTEID, signCertificate(operation)));
        // Three wrong entries use up the card's three tries.
        for (int attempt = 0; attempt < 3; attempt++) {
            enterPin(awaitPinDialog(), "9999");
        }
        // The right PIN is still refused after that, so the request ends with error code 2 rather
        // than a signature.
        enterPin(awaitPinDialog(), "1111");

        assertError(answer.get(60, TimeUnit.SECONDS), 2);
    }

    private static CertificateResponse certificates() throws Exception {
        // Listing the card's certificates raises no PIN dialog, so a blocking call is enough here.
        Answer answer = call("POST", "/msign/next/get/certificates", "{\"deviceType\": \"CC_PTEID\"}");
        assertEquals(200, answer.status, answer.body);
        return GSON.fromJson(answer.body, CertificateResponse.class);
    }

    private static CertificateDto signCertificate(CertificateResponse certificates) {
        // findFirst().get() throws when no SIGN certificate is listed, which fails the calling
        // test.
        return certificates.getCertificatesWithChains().stream().filter(certificate -> "SIGN".equals(certificate.getCertificateType()))
                .findFirst().get().getCertificate();
    }
}
