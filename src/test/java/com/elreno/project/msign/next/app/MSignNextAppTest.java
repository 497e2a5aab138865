/*
 * Runs the program in a separate JVM, as a user would, and drives it from outside. Endpoints are
 * checked over HTTP and tray menu items are clicked with xdotool. All tests share one process,
 * which is started in startProgram with a temporary user.home. Its port is read from the process
 * output. The order annotations matter: a second process must find the first one still running,
 * and the last test ends the first process through its Exit item. Tray items are judged by what
 * the program writes to the file named in OPEN_RECORD.
 */
package com.elreno.project.msign.next.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Starts the program as its user does (its own main, on the display and tray of stubs/hosts.sh) and
 * drives its web endpoints and tray menu.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MSignNextAppTest {

    /**
     * This temporary directory serves as user.home for both processes. It holds each process's
     * output, the program log and opened.txt.
     */
    private static Path home;
    /**
     * The first process. Test 7 expects it to exit by itself; stopProgram kills it only if it is
     * still running.
     */
    private static Process program;
    private static int port;

    @BeforeAll
    static void startProgram() throws Exception {
        home = Files.createTempDirectory("msign-home");
        program = start("first");
        // The program's log line "Load ExitPopUpMenu" is taken as the ready signal. The port line
        // comes before it, so it can be parsed safely once this line shows.
        await(() -> output("first").contains("Load ExitPopUpMenu"));
        // The first "Port N is free" line in the output gives the port; for example, "Port 8085 is
        // free" yields 8085.
        Matcher freePort = Pattern.compile("Port (\\d+) is free").matcher(output("first"));
        assertTrue(freePort.find());
        port = Integer.parseInt(freePort.group(1));
    }

    @AfterAll
    static void stopProgram() {
        // destroyForcibly does nothing to a process that has already exited, as it should have
        // after test 7.
        program.destroyForcibly();
    }

    @Test
    @Order(1)
    void startsAndLogsThatItIsReady() throws Exception {
        // The log sits under the temporary home because the child was started with -Duser.home
        // pointing there.
        String log = new String(Files.readAllBytes(home.resolve(".mNextLog/logging.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("Application mSignNext is loaded and ready to work"));
        assertTrue(log.contains("Successfully loaded"), "the tray icon is up");
    }

    @Test
    @Order(2)
    void infoNamesVersionRuntimeAndLocale() throws Exception {
        String info = get("/msign/next/get/info");
        // The match depends on exact spacing: a colon followed by one space, as the endpoint
        // prints it.
        assertTrue(info.contains("\"appVersion\": \"1.0.0-next\""), info);
        assertTrue(info.contains("\"javaRuntimeEnv\": \"" + System.getProperty("java.version") + "\""), info);
        assertTrue(info.contains("\"appLocale\": \"en\""), info);
    }

    @Test
    @Order(3)
    void servesTheAboutAndSignTestPages() throws Exception {
        assertTrue(get("/").contains("<h1>mSign Next</h1>"));
        assertTrue(get("/sign_test.html").contains("/msign/next/get/certificates"));
    }

    @Test
    @Order(4)
    void labelsAreThoseOfTheCurrentLanguage() throws Exception {
        assertTrue(get("/msign/next/get/device/labels").contains("\"MTC_TOKEN\": \"Token\""));
    }

    @Test
    @Order(5)
    void trayItemsOpenTheirPagesAndTheLog() throws Exception {
        // Indices 0 to 2 are the first three of the menu's four items; index 3, Exit, is used only
        // in the last test.
        openFromTray(0, "http://localhost:" + port + "/sign_test.html");
        openFromTray(1, home.resolve(".mNextLog/logging.log").toString());
        openFromTray(2, "http://localhost:" + port + "/about.html");
    }

    @Test
    @Order(6)
    void aSecondStartShowsAlreadyRunningAndExits() throws Exception {
        // The second process uses the same home as the first, so it finds the first one running.
        Process second = start("second");
        try {
            // --sync makes xdotool wait until a window titled exactly "mSign Next", owned by the
            // second process, exists.
            String dialog = xdotool("search", "--sync", "--all", "--pid", String.valueOf(second.pid()), "--name", "^mSign Next$").trim();
            // The loop stops as soon as the second process exits. Otherwise it clicks again about
            // once a second, up to 10 times.
            for (int attempt = 0; attempt < 10 && !second.waitFor(1, TimeUnit.SECONDS); attempt++) {
                // The dialog's OK button, once the dialog is drawn in its place
                int[] size = geometry(dialog);
                // --window makes the coordinates relative to the dialog. With a 300 by 150 dialog,
                // the click lands at 150 across and 105 down, 70 percent of the height.
                xdotool("mousemove", "--window", dialog, String.valueOf(size[2] / 2), String.valueOf(size[3] * 7 / 10), "click", "1");
            }
            assertTrue(second.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, second.exitValue());
            assertTrue(output("second").contains("The mNext already is running"));
        } finally {
            second.destroyForcibly();
        }
    }

    @Test
    @Order(7)
    void exitItemEndsTheProgram() throws Exception {
        // Index 3 is the fourth and last item, the one that exits.
        clickTrayItem(3);
        assertTrue(program.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, program.exitValue());
    }

    private static Process start(String name) throws IOException {
        // Entries ending in "test-classes" are dropped, so the child runs with only the main
        // classes and the dependencies on its class path.
        String classPath = Arrays.stream(System.getProperty("surefire.test.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        // The child uses this JVM's own java binary and sets jdk.gtk.version to 2. Its stderr is
        // merged into stdout, so output(name) sees both in one file.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djdk.gtk.version=2", "-Duser.home=" + home, "-cp", classPath, MSignNextApp.class.getName())
                .redirectErrorStream(true).redirectOutput(home.resolve(name + ".out").toFile());
        // This names opened.txt, the file that openFromTray polls to see what a tray item opened.
        builder.environment().put("OPEN_RECORD", home.resolve("opened.txt").toString());
        return builder.start();
    }

    /**
     * An unreadable or not yet written output file reads as empty, so a polling caller simply sees
     * no match yet.
     */
    private static String output(String name) {
        try {
            return new String(Files.readAllBytes(home.resolve(name + ".out")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Clicks the tray item until the opener records what it should open (a click can be lost while
     * the menu is still being placed).
     */
    private static void openFromTray(int index, String expected) throws Exception {
        BooleanSupplier opened = () -> {
            try {
                return Files.exists(home.resolve("opened.txt"))
                        && new String(Files.readAllBytes(home.resolve("opened.txt")), StandardCharsets.UTF_8).contains(expected);
            } catch (IOException e) {
                return false;
            }
        };
        // There are at most three clicks. Each waits up to 10 seconds (100 times 100 ms) for the
        // expected text to appear in opened.txt.
        for (int attempt = 0; attempt < 3 && !opened.getAsBoolean(); attempt++) {
            clickTrayItem(index);
            for (int i = 0; i < 100 && !opened.getAsBoolean(); i++) {
                Thread.sleep(100);
            }
        }
        assertTrue(opened.getAsBoolean(), expected);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 300 polls of 100 ms give a limit of about 30 seconds before the assertion fails with
        // "timed out".
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    private static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream body = connection.getInputStream()) {
            return IOUtils.toString(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Opens the tray menu with a click on the tray icon, then clicks the item at the given index
     * (the menu holds four items of one height).
     */
    private static void clickTrayItem(int index) throws Exception {
        String pid = String.valueOf(program.pid());
        // The tray icon is the program's first "JavaEmbeddedFrame" window; only the first line of
        // the search output is used.
        int[] icon = geometry(xdotool("search", "--all", "--pid", pid, "--name", "^JavaEmbeddedFrame$").split("\n")[0]);
        String menuWindow = "";
        // A click on the icon's centre opens the menu. Up to 20 attempts, one second apart, are
        // made until a visible window named "win" plus digits appears.
        for (int attempt = 0; attempt < 20 && menuWindow.isEmpty(); attempt++) {
            xdotool("mousemove", String.valueOf(icon[0] + icon[2] / 2), String.valueOf(icon[1] + icon[3] / 2), "click", "1");
            // The menu takes clicks once it is drawn in its place
            Thread.sleep(1000);
            menuWindow = xdotool("search", "--all", "--pid", pid, "--onlyvisible", "--name", "^win[0-9]+$").split("\n")[0].trim();
        }
        int[] menu = geometry(menuWindow);
        // Four rows of equal height put the centre of row i at (2i+1)/8 of the menu's height. With
        // an 80-pixel menu, index 2 lands at 50, the middle of the 40 to 60 row.
        xdotool("mousemove", String.valueOf(menu[0] + menu[2] / 2), String.valueOf(menu[1] + menu[3] * (2 * index + 1) / 8), "click", "1");
        // This waits up to 5 seconds for the menu to close, so the next click starts from a closed
        // menu.
        for (int i = 0; i < 50 && !xdotool("search", "--all", "--pid", pid, "--onlyvisible", "--name", "^win[0-9]+$").isBlank(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * x, y, width and height of a window.
     */
    private static int[] geometry(String window) throws Exception {
        // With --shell, xdotool prints KEY=value lines. The pattern accepts negative values, which
        // occur for windows placed partly off screen.
        String shell = xdotool("getwindowgeometry", "--shell", window);
        // The result is always in the order X, Y, WIDTH, HEIGHT, which callers index as 0 to 3.
        return Arrays.stream(new String[]{"X", "Y", "WIDTH", "HEIGHT"}).mapToInt(key -> {
            Matcher value = Pattern.compile(key + "=(-?\\d+)").matcher(shell);
            value.find();
            return Integer.parseInt(value.group(1));
        }).toArray();
    }

    private static String xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        // stderr is merged into the returned text. Each run must finish within 30 seconds, or the
        // assertion fails and names the command.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        assertTrue(process.waitFor(30, TimeUnit.SECONDS), "xdotool " + String.join(" ", args));
        return IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
    }
}
