package com.elreno.project.msign.next;

import com.elreno.project.msign.next.app.MSignNextApp;
import com.elreno.project.msign.next.core.dialog.PinDialogWindow;
import com.elreno.project.msign.next.core.dialog.PinStage;
import com.elreno.project.msign.next.core.util.AppProperties;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    private static int port;

    private RunningProgram() {
    }

    /**
     * An answer: HTTP status and body.
     */
    public static final class Answer {
        public final int status;
        public final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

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
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setReadTimeout(60000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new Answer(status, IOUtils.toString(answer, StandardCharsets.UTF_8));
        }
    }

    /**
     * Posts in the background, so that the test can answer the PIN dialog the call opens.
     */
    public static CompletableFuture<Answer> postLater(String path, String body) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return call("POST", path, body);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static <T> T onFx(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits for a showing window with the given title; the PIN dialog is titled "PIN".
     */
    public static Stage awaitWindow(String title) throws Exception {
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
        return (PinStage) awaitWindow("PIN");
    }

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
}
