/*
 * Exercises the PKCS#11 token through the running program's HTTP endpoints and its JavaFX PIN
 * dialog, covering listing, signing, silent selection by subject DN and the error codes. The tests
 * run in order because test 3 signs with the listing and operation UUID that test 2 stores in a
 * static field. Requests that raise a PIN dialog are posted in the background so that the test
 * thread can answer the dialog.
 */
package com.elreno.project.msign.next.sign.web.servlets;

import static com.elreno.project.msign.next.RunningProgram.GSON;
import static com.elreno.project.msign.next.RunningProgram.assertError;
import static com.elreno.project.msign.next.RunningProgram.awaitPinDialog;
import static com.elreno.project.msign.next.RunningProgram.awaitWindow;
import static com.elreno.project.msign.next.RunningProgram.base64;
import static com.elreno.project.msign.next.RunningProgram.call;
import static com.elreno.project.msign.next.RunningProgram.cancelPin;
import static com.elreno.project.msign.next.RunningProgram.enterPin;
import static com.elreno.project.msign.next.RunningProgram.onFx;
import static com.elreno.project.msign.next.RunningProgram.postLater;
import static com.elreno.project.msign.next.RunningProgram.signRequest;
import static com.elreno.project.msign.next.RunningProgram.signatures;
import static com.elreno.project.msign.next.RunningProgram.verifies;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elreno.project.msign.next.RunningProgram.Answer;
import com.elreno.project.msign.next.common.local.dto.CertificateWithChainDto;
import com.elreno.project.msign.next.common.local.model.CertificateType;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.common.local.request.SignatureLocalRequest;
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
 * The device jobs with the PKCS#11 token of stubs/softhsm/setup.sh (PIN 1234), as the SafeNet device.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TokenJobsTest {

    /**
     * Compared as an exact string with the subject DN that the certificate DTOs report, in this
     * attribute order.
     */
    private static final String SIGNER_DN = "CN=Test Signer, SERIALNUMBER=BI123456789, O=mSign Next Test, C=PT";
    private static final String CERTIFICATES = "/msign/next/get/certificates";
    private static final String SILENT = "/msign/next/silent";

    /**
     * Static because JUnit makes a new instance for each test method; it carries the listing from
     * test 2 to test 3.
     */
    private static CertificateResponse certificates;

    @Test
    @Order(1)
    void devicesListTheTokenButNotTheWindowsStore() throws Exception {
        Answer answer = call("GET", "/msign/next/get/devices", null);
        assertEquals(200, answer.status);
        assertTrue(answer.body.replaceAll("\\s", "").contains("{\"deviceType\":\"MTC_TOKEN\"}"), answer.body);
        // Only absence is checked, so the raw body is searched without removing whitespace.
        assertFalse(answer.body.contains("WIN_KEYSTORE"), answer.body);
    }

    @Test
    @Order(2)
    void certificatesComeWithTheirChainAfterThePin() throws Exception {
        CompletableFuture<Answer> answer = postLater(CERTIFICATES, "{\"deviceType\": \"MTC_TOKEN\"}");
        enterPin(awaitPinDialog(), "1234");
        assertEquals(200, answer.get(60, TimeUnit.SECONDS).status);
        certificates = GSON.fromJson(answer.get().body, CertificateResponse.class);

        assertEquals(2, certificates.getCertificatesWithChains().size());
        for (CertificateWithChainDto certificate : certificates.getCertificatesWithChains()) {
            // Both certificates have the test CA as the first entry of their chain.
            assertEquals("C=PT, O=mSign Next Test, CN=mSign Test CA", certificate.getChain().get(0).getSubjectDN());
        }
    }

    @Test
    @Order(3)
    void signatureOfAHashVerifiesWithTheCertificate() throws Exception {
        CertificateWithChainDto signer = certificates.getCertificatesWithChains().stream()
                .filter(certificate -> SIGNER_DN.equals(certificate.getCertificate().getSubjectDN())).findFirst().get();
        // A blocking call with no PIN entry: signing under the operation listed in test 2 is
        // expected to answer without a PIN dialog.
        Answer answer = call("POST", "/msign/next/sign", signRequest(certificates.getOperationUUID(), DeviceType.MTC_TOKEN, signer.getCertificate()));
        assertEquals(200, answer.status);
        assertTrue(verifies(signer.getCertificate().getCertificateBase64(), signatures(answer).get(0).getSignature()));
    }

    @Test
    @Order(4)
    void silentModePicksTheCertificateBySubjectDn() throws Exception {
        // The silent request carries only the device, the certificate type and the base64 subject
        // DN, yet the PIN is still asked.
        CompletableFuture<Answer> answer = postLater(SILENT, GSON.toJson(signatureRequest(SIGNER_DN)));
        enterPin(awaitPinDialog(), "1234");
        assertEquals(200, answer.get(60, TimeUnit.SECONDS).status);

        CertificateResponse chosen = GSON.fromJson(answer.get().body, CertificateResponse.class);
        assertEquals(SIGNER_DN, chosen.getCertificatesWithChains().get(0).getCertificate().getSubjectDN());
    }

    @Test
    @Order(5)
    void signatureTypeKeepsOnlyNonRepudiationCertificates() throws Exception {
        CompletableFuture<Answer> answer = postLater(CERTIFICATES, "{\"deviceType\": \"MTC_TOKEN\", \"certificateType\": \"SIGNATURE\"}");
        enterPin(awaitPinDialog(), "1234");

        List<String> subjects = GSON.fromJson(answer.get(60, TimeUnit.SECONDS).body, CertificateResponse.class).getCertificatesWithChains()
                .stream().map(certificate -> certificate.getCertificate().getSubjectDN()).collect(Collectors.toList());
        // With the SIGNATURE type, only the signer's certificate of the two remains.
        assertEquals(List.of(SIGNER_DN), subjects);
    }

    @Test
    @Order(6)
    void pinDialogShowsTheWrongPinLineAlertsOnEmptyAndCancels() throws Exception {
        CompletableFuture<Answer> answer = postLater(CERTIFICATES, "{\"deviceType\": \"MTC_TOKEN\"}");
        Stage first = awaitPinDialog();
        // The first dialog opens without the wrong-PIN line.
        assertFalse(onFx(() -> first.getScene().lookup(".pin-incorrect").isVisible()));
        enterPin(first, "9999");

        Stage retry = awaitPinDialog();
        assertTrue(onFx(() -> retry.getScene().lookup(".pin-incorrect").isVisible()));
        enterPin(retry, "");
        // An empty PIN opens a separate Empty PIN window while the retry dialog stays open.
        Stage alert = awaitWindow("Empty PIN");
        assertTrue(onFx(retry::isShowing));
        // Closing the alert is done on the JavaFX thread; onFx needs a return value, hence the
        // null.
        onFx(() -> {
            alert.close();
            return null;
        });
        cancelPin(retry);

        // Cancelling the dialog ends the listing with error code 1.
        assertError(answer.get(60, TimeUnit.SECONDS), 1);
    }

    @Test
    @Order(7)
    void errorsAnswerTheirCodeWithStatus500() throws Exception {
        // Malformed JSON gives code 3 and an unavailable device type gives code 5, both answered
        // without a PIN dialog.
        assertError(call("POST", CERTIFICATES, "{"), 3);
        assertError(call("POST", CERTIFICATES, "{\"deviceType\": \"WIN_KEYSTORE\"}"), 5);

        CompletableFuture<Answer> unknownCertificate = postLater(SILENT, GSON.toJson(signatureRequest("CN=Somebody Else, C=PT")));
        // The PIN is asked before the subject DN is looked up, and an unmatched DN then gives code
        // 6.
        enterPin(awaitPinDialog(), "1234");
        assertError(unknownCertificate.get(60, TimeUnit.SECONDS), 6);
    }

    /**
     * Builds a silent-mode request for the token's signature certificate whose subject DN,
     * base64-encoded, equals the given one.
     */
    private static SignatureLocalRequest signatureRequest(String subjectDn) {
        SignatureLocalRequest request = new SignatureLocalRequest();
        request.setDeviceType(DeviceType.MTC_TOKEN);
        request.setCertificateType(CertificateType.SIGNATURE);
        request.setSubjectDNBase64(base64(subjectDn));
        return request;
    }
}
