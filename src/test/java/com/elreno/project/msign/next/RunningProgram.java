/*
 * Starts the program once inside the test JVM and shares it with every test that uses it. port()
 * starts it lazily and must come before any endpoint is reached; call() and postLater() then send
 * HTTP requests to it. A sign call opens the PIN dialog and blocks, so a test posts in the
 * background and answers the dialog through awaitPinDialog, enterPin or cancelPin. Each of those
 * touches the JavaFX scene only through onFx. signRequest builds requests over TO_BE_SIGNED, and
 * signatures() and verifies() check what comes back.
 */
package com.elreno.project.msign.next;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elreno.project.msign.next.app.MSignNextApp;
import com.elreno.project.msign.next.common.local.dto.CertificateDto;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.local.model.LocalSignatureResult;
import com.elreno.project.msign.next.common.local.request.SignatureLocalRequest;
import com.elreno.project.msign.next.core.dialog.PinDialogWindow;
import com.elreno.project.msign.next.core.dialog.PinStage;
import com.elreno.project.msign.next.core.util.AppProperties;
import com.elreno.project.msign.next.sign.web.response.SignatureLocalResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.io.IOUtils;

/**
 * The program started once in the test JVM through its own main (on the display of stubs/hosts.sh),
 * its endpoints, and its PIN dialog driven on the JavaFX thread.
 */
public final class RunningProgram {

    /**
     * Gson instances are thread-safe, so one shared instance serves the test thread and the
     * background posts.
     */
    public static final Gson GSON = new Gson();

    /**
     * These bytes go as the "hash" of every sign request, and verifies() checks signatures against
     * them.
     */
    private static final byte[] TO_BE_SIGNED = "document hash".getBytes(StandardCharsets.UTF_8);

    /**
     * Zero until the program has been started; port() uses that as its not-started mark.
     */
    private static int port;

    private RunningProgram() {
    }

    /**
     * An answer: HTTP status and body.
     */
    public static final class Answer {
        public final int status;
        /**
         * This holds the error stream's content when the status is 400 or above.
         */
        public final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * The method is synchronized so that a background post and the test thread cannot both start
     * the program. user.home is set to a fresh temporary directory before main runs, so the
     * program's files go there. It waits on PinDialogWindow.STARTED before it reads the port from
     * AppProperties.
     */
    public static synchronized int port() throws Exception {
        if (port == 0) {
            System.setProperty("user.home", Files.createTempDirectory("msign-tests").toString());
            MSignNextApp.main(new String[0]);
            PinDialogWindow.STARTED.await();
            port = AppProperties.getAppProperties().getLocalPort();
        }
        return port;
    }

    public static Answer call(String method, String path, String body) throws Exception {
        // port() is called here, so the first request of a run is also what starts the program.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port() + path).openConnection();
        connection.setRequestMethod(method);
        // A sign call does not answer until its PIN dialog is closed, so the read timeout allows a
        // full minute.
        connection.setReadTimeout(60000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request. For statuses of 400 and above,
        // HttpURLConnection.getInputStream throws, so the body is read from the error stream
        // instead.
        int status = connection.getResponseCode();
        try (InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new Answer(status, IOUtils.toString(answer, StandardCharsets.UTF_8));
        }
    }

    /**
     * Posts in the background, so that the test can answer the PIN dialog the call opens.
     */
    public static CompletableFuture<Answer> postLater(String path, String body) {
        // This runs on the common ForkJoinPool. A failure surfaces from the future wrapped in
        // IllegalStateException, because the supplier cannot throw checked exceptions.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return call("POST", path, body);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * JavaFX scene objects may only be touched on the FX application thread. The task runs there,
     * and get() rethrows its failure as an ExecutionException, or throws TimeoutException after 10
     * seconds.
     */
    public static <T> T onFx(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits for a showing window with the given title; the PIN dialog is titled "PIN".
     */
    public static Stage awaitWindow(String title) throws Exception {
        // This polls 300 times at 100 ms, about 30 seconds in all. Each look at
        // Window.getWindows() is made on the FX thread.
        for (int i = 0; i < 300; i++) {
            Stage stage = onFx(() -> Window.getWindows().stream()
                    .filter(window -> window instanceof Stage && window.isShowing() && title.equals(((Stage) window).getTitle()))
                    .map(window -> (Stage) window).findFirst().orElse(null));
            if (stage != null) {
                return stage;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("No window " + title);
    }

    public static PinStage awaitPinDialog() throws Exception {
        // A ClassCastException here means the window titled "PIN" was not the program's PinStage.
        return (PinStage) awaitWindow("PIN");
    }

    /**
     * The nodes are found by their ids. fire() acts like a click on OK, so the dialog handles the
     * PIN as if it had been typed in.
     */
    public static void enterPin(Stage pinDialog, String pin) throws Exception {
        onFx(() -> {
            ((PasswordField) pinDialog.getScene().lookup("#password")).setText(pin);
            ((Button) pinDialog.getScene().lookup("#ok")).fire();
            return null;
        });
    }

    public static void cancelPin(Stage pinDialog) throws Exception {
        onFx(() -> {
            ((Button) pinDialog.getScene().lookup("#cancel")).fire();
            return null;
        });
    }

    public static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static void assertError(Answer answer, int code) {
        // The program reports a failure as HTTP 500 with a LocalResultStatus body. The body is the
        // assertion message, so a failure shows what came back.
        assertEquals(500, answer.status, answer.body);
        assertEquals(code, GSON.fromJson(answer.body, LocalResultStatus.class).getLocalResultStatusCode(), answer.body);
    }

    /**
     * The signature results that a sign answer carries.
     */
    public static List<LocalSignatureResult> signatures(Answer answer) {
        // The results come in two layers: a JSON field holds Base64 text, which decodes to a JSON
        // list of LocalSignatureResult.
        String results = new String(Base64.getDecoder().decode(GSON.fromJson(answer.body, SignatureLocalResponse.class)
                .getSignatureResultsBase64()), StandardCharsets.UTF_8);
        return GSON.fromJson(results, new TypeToken<List<LocalSignatureResult>>() {}.getType());
    }

    /**
     * A sign request of the operation for the data TO_BE_SIGNED, with the given certificate.
     */
    public static String signRequest(String operationUUID, DeviceType deviceType, CertificateDto certificate) {
        SignatureLocalRequest request = new SignatureLocalRequest();
        request.setOperationUUID(operationUUID);
        request.setDeviceType(deviceType);
        request.setSubjectDNBase64(base64(certificate.getSubjectDN()));
        request.setCertificateBase64(certificate.getCertificateBase64());
        // The hash array is itself Base64 of a JSON array with one entry under a fixed id. Its
        // "hash" is TO_BE_SIGNED in Base64.
        request.setHashArrayBase64(base64("[{\"id\": \"6f1c1d64-4b71-4a8e-9a3a-1d8d4c3b2a10\", \"hash\": \""
                + Base64.getEncoder().encodeToString(TO_BE_SIGNED) + "\"}]"));
        // This standard OID names SHA-256 with RSA, the same scheme that verifies() checks with.
        request.setSignatureAlgorithmOID("1.2.840.113549.1.1.11");
        return GSON.toJson(request);
    }

    /**
     * Whether a SHA256withRSA signature of TO_BE_SIGNED verifies with the certificate's public key.
     */
    public static boolean verifies(String certificateBase64, String signatureBase64) throws Exception {
        // SHA256withRSA hashes TO_BE_SIGNED itself. Only a PKCS#1 signature over the SHA-256
        // digest of those bytes passes.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(certificateBase64))).getPublicKey());
        verifier.update(TO_BE_SIGNED);
        return verifier.verify(Base64.getDecoder().decode(signatureBase64));
    }
}
