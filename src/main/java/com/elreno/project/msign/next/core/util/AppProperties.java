/*
 * Holds the application's configuration. A static loader reads three classpath property resources
 * into one process-wide instance. Getters read keys from it, turn some values into classpath URLs,
 * streams or images, and parse port lists and locales. loadProperties must run before
 * getAppProperties, which otherwise returns null. User settings are kept apart as JSON in
 * settings.mnext under the user's home; getmNextSettings reads that file on each call and
 * setmNextSettings writes it. The local port is held only in memory.
 */
package com.elreno.project.msign.next.core.util;

import com.google.gson.Gson;
import com.elreno.project.msign.next.core.exception.PropertiesNotLoadException;
import com.elreno.project.msign.next.core.model.MNextSettings;
import com.elreno.project.msign.next.device.spi.CitizenCardDeviceCCIM;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppProperties {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppProperties.class);

    private static final String PROPERTY_NAME = "msign-next.properties";
    private static final String APP_VERSION_PROPERTY_NAME = "properties/app-version.properties";
    private static final String PROPERTY_CITIZENCARD_CCIM = "citizencard-ccim.properties";

    /**
     * Merged main configuration: the application resource with the citizen-card resource layered
     * over it.
     */
    private final Properties properties;
    /**
     * Kept separate, so app.version is read only from the version resource.
     */
    private final Properties appVersionproperties;
    private static AppProperties appProperties;

    private int localPort;
    private MNextSettings mNextSettings = new MNextSettings();

    private AppProperties() {
        this.properties = new Properties();
        this.appVersionproperties = new Properties();
    }

    public static void loadProperties() throws IOException {
        LOGGER.debug("Create application properties");
        // A fresh instance replaces any earlier one, so reloading discards values set through
        // setLocalPort or setmNextSettings.
        appProperties = new AppProperties();
        LOGGER.debug("Load devices mSignNext application property");
        LOGGER.info("Load properties {}", PROPERTY_NAME);
        try (final InputStream inputStream = appProperties.getClass().
                getClassLoader().getResourceAsStream(PROPERTY_NAME)) {
            appProperties.properties.load(inputStream);
        }
        LOGGER.debug("Load app version application property");
        LOGGER.info("Load properties {}", APP_VERSION_PROPERTY_NAME);
        try (final InputStream inputStream = appProperties.getClass().
                getClassLoader().getResourceAsStream(APP_VERSION_PROPERTY_NAME)) {
            appProperties.appVersionproperties.load(inputStream);
        }
        LOGGER.debug("Load properties {}", PROPERTY_CITIZENCARD_CCIM);
        // Loaded through the CitizenCardDeviceCCIM class loader, so the resource is looked up on
        // the classpath that holds that class.
        try (final InputStream inputStream = CitizenCardDeviceCCIM.class.getClassLoader().
                getResourceAsStream(PROPERTY_CITIZENCARD_CCIM)) {
            final Properties citizenCardProperties = new Properties();
            citizenCardProperties.load(inputStream);
            // putAll runs after the main file is loaded, so a key present in both resources takes
            // the citizen-card value.
            appProperties.properties.putAll(citizenCardProperties);
        }
    }

    public static AppProperties getAppProperties() {
        return appProperties;
    }

    public String getProperty(String key) {
        return this.properties.getProperty(key);
    }

    public Properties getProperties() {
        return this.properties;
    }

    /**
     * Expects server.port as comma-separated single ports or inclusive start-end ranges with no
     * spaces, because parseInt rejects whitespace with NumberFormatException. Example:
     * 8080,9000-9002 gives {8080, 9000, 9001, 9002}. Duplicates collapse in the set, and a range
     * whose start exceeds its end adds nothing.
     */
    public Set<Integer> getPorts() {
        Set<Integer> ports = new HashSet<>();
        String stringPorts = this.properties.getProperty("server.port");

        for (String sPorts : stringPorts.split(",")) {
            if (sPorts.contains("-")) {
                int startPort = Integer.parseInt(sPorts.split("-")[0]);
                int endPort = Integer.parseInt(sPorts.split("-")[1]);

                for (int port = startPort; port <= endPort; port++) {
                    ports.add(port);
                }
            } else {
                ports.add(Integer.parseInt(sPorts));
            }
        }

        return ports;
    }

    public String getMapping(String mappingValue) {
        return this.properties.getProperty(mappingValue);
    }

    public String getVersion() {
        LOGGER.info("Try to get version");
        String version = this.appVersionproperties.getProperty("app.version");
        LOGGER.debug("Check if version not null");
        if (Objects.isNull(version)) {
            LOGGER.warn("Version is null!");
            return null;
        }
        LOGGER.debug("If contains '-SNAPSHOT', remove it");
        // Example: X.Y-SNAPSHOT with app.client C becomes X.Y-C. If app.client is absent, the
        // suffix is the text null.
        version = version.replace("-SNAPSHOT", "");
        LOGGER.debug("Add client's name");
        version = String.format("%s-%s", version, this.properties.get("app.client"));
        LOGGER.info("Version retrieve with success!");
        return version;
    }

    public URL getIcon() {
        return this.getClass().getClassLoader().getResource(this.properties.getProperty("app.icon"));
    }

    public String getMenuListener(String listenerClazzName) {
        return this.properties.getProperty(listenerClazzName);
    }

    public List<String> getMenusName() {
        return getPropertiesValueStartWith("app.tray.menu.");
    }

    /**
     * Collects the values, not the keys, of every entry whose key starts with prefix. The order
     * follows the Properties hash table, not the file, and keys are cast to String.
     */
    public List<String> getPropertiesValueStartWith(String prefix){
        List<String> result = new ArrayList<>();
        for (Map.Entry<Object, Object> keysValues : this.properties.entrySet()) {
            if (((String) keysValues.getKey()).startsWith(prefix)) {
                result.add((String) keysValues.getValue());
            }
        }
        return result;
    }

    public URL getPasswordFXMLView() {
        return this.getClass().getClassLoader().getResource(this.properties.getProperty("view.fxml.password"));
    }

    public String getCSSStyleView() {
        // toExternalForm gives the URL string form that JavaFX stylesheet lists accept.
        return this.getClass().getClassLoader().getResource(this.properties.getProperty("view.css")).toExternalForm();
    }

    public Image getWindowsLogo() {
        // Class.getResourceAsStream resolves a path without a leading slash relative to this
        // class's package, unlike the class-loader lookups in the other getters.
        return new Image(this.getClass().getResourceAsStream(this.properties.getProperty("app.logo")));
    }

    public String getApplicationName() {
        return this.properties.getProperty("app.name");
    }

    public List<String> getATRs() {
        // The value is split on commas only, so any surrounding spaces stay part of each pattern.
        return Arrays.asList(this.properties.getProperty("atr.regexp.list").split(","));
    }

    public String getCCAlgorithm() {
        return this.properties.getProperty("algorithm");
    }

    public InputStream getInputStreamMessageResolverBundle() {
        return this.getClass().getClassLoader().getResourceAsStream(this.properties.getProperty("common.message.resolver.stream"));
    }

    public String getMessageResolverBundleNamePattern() {
        return this.properties.getProperty("common.message.resolver.bundle.name.pattern");
    }

    public String getMessageResolverBundleCode() {
        return this.properties.getProperty("common.message.resolver.bundle.code");
    }

    public String getMessageResolverBundleDescription() {
        return this.properties.getProperty("common.message.resolver.bundle.description");
    }

    public Locale getLocale() {
        // Falls back to the JVM's user.language when app.default.language.locale is not
        // configured.
        return new Locale(this.properties.getProperty("app.default.language.locale", System.getProperty("user.language")));
    }

    public MNextSettings getmNextSettings() throws PropertiesNotLoadException {
        try {
            // Read from disk on each call; a missing file yields default settings instead of an
            // error.
            Path pathToSettings = Paths.get(System.getProperty("user.home"), ".mNextLog", "settings.mnext");
            if (Files.exists(pathToSettings)) {
                String json = new String(Files.readAllBytes(pathToSettings), StandardCharsets.UTF_8);
                return new Gson().fromJson(json, MNextSettings.class);
            } else {
                return new MNextSettings();
            }
        } catch (IOException e) {
            throw new PropertiesNotLoadException("Can't load settings");
        }
    }

    public void setmNextSettings(MNextSettings mNextSettings) throws PropertiesNotLoadException {
        this.mNextSettings = mNextSettings;
        saveMNextSettings();
    }

    private void saveMNextSettings() throws PropertiesNotLoadException {
        try {
            // Overwrites the file with the JSON of the current settings. Files.write does not
            // create the .mNextLog directory, so it must already exist; otherwise the IOException
            // becomes PropertiesNotLoadException.
            Files.write(Paths.get(System.getProperty("user.home"), ".mNextLog", "settings.mnext"),
                    new Gson().toJson(mNextSettings).getBytes(StandardCharsets.UTF_8));

        } catch (IOException e) {
            throw new PropertiesNotLoadException("Can't save settings");
        }

    }

    public int getLocalPort() {
        return localPort;
    }

    /**
     * Set at runtime by callers; it is not read from the properties.
     */
    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getHostName() {
        return this.properties.getProperty("server.hostname");
    }
}
