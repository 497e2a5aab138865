/*
 * Keeps one shared set of key/value settings backed by a properties file in the user's home
 * folder. The first getInstance call builds the single instance. If the file is missing, it puts
 * the built-in defaults into memory and tries to create the file and write them to it. Otherwise
 * it loads the file. getDrivers reloads the file on every call, so later edits to the file are
 * seen without a restart.
 */
package com.elreno.project.msign.next.common.local.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to work with external application properties
 */
public class ExternalAppProperties {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExternalAppProperties.class);

    private static final String MNEXT_FOLDER = ".mNextLog";
    private static final String MNEXT_EXTERNAL_PROPERTIES = "mnext.properties";

    private static final String MNEXT_DEFAULT_DRIVES_PROPERTY_KEY = "mnext.default.drivers.property";
    private static final String MNEXT_DEFAULT_DRIVES_PROPERTY_VALUE = "C";

    /**
     * Filled once by the static block before any instance exists. Its entries are the fallback
     * used when the file is absent or unreadable.
     */
    private static final Map<String, String> MNEXT_DEFAULT_PROPERTIES_MAP = new HashMap<>(1);

    private static ExternalAppProperties instance;

    private final Properties properties = new Properties();
    /**
     * Resolved from the user.home system property when the single instance is built. A later
     * change to that property does not move the file.
     */
    private final File fileWithExternalAppProperties = Paths.get(System.getProperty("user.home"), MNEXT_FOLDER, MNEXT_EXTERNAL_PROPERTIES).toFile();

    static {
        MNEXT_DEFAULT_PROPERTIES_MAP.put(MNEXT_DEFAULT_DRIVES_PROPERTY_KEY, MNEXT_DEFAULT_DRIVES_PROPERTY_VALUE);
    }

    private ExternalAppProperties() {
        if (isFileWithExternalAppPropertiesNotExists()) {
            LOGGER.info("External app properties not exists. Create file and load default properties");
            // Defaults must go into properties before the file is written, because the save stores
            // exactly what is in memory.
            addDefaultHardcodedProperties();
            createAndSaveExternalAppProperties();
        } else {
            LOGGER.info("External app properties already exists.");
            loadProperties();
        }
    }

    private void loadProperties() {
        LOGGER.info("Load properties from external file!");
        try (InputStream inputStream = new FileInputStream(fileWithExternalAppProperties)) {
            // load merges into the existing Properties object. Keys that disappear from the file
            // stay in memory from an earlier load.
            properties.load(inputStream);
        } catch (IOException ex) {
            LOGGER.error("Can't load default properties from external properties file! " +
                    "Add default hardcoded properties. Error - {}", ex.getMessage(), ex);
            // On a read failure the built-in defaults are laid over whatever was already loaded,
            // so getDrivers still finds its key.
            addDefaultHardcodedProperties();
        }
    }

    private void createAndSaveExternalAppProperties() {
        LOGGER.info("Create external file with properties!");
        try {
            // createNewFile throws IOException if the .mNextLog folder does not exist, because the
            // parent folder is not created here. In that case the defaults live only in memory. A
            // false result, meaning the file already exists, skips the save.
            boolean isFileCreated = fileWithExternalAppProperties.createNewFile();
            if (isFileCreated) {
                LOGGER.info("File for external properties created with success. Save default properties!");
                saveDefaultPropertiesToExternalFile();
            }
        } catch (IOException ex) {
            LOGGER.error("Can't create file with external properties! Error - {}", ex.getMessage(), ex);
        }
    }

    private void saveDefaultPropertiesToExternalFile() {
        LOGGER.info("Save default properties to external file");
        try (OutputStream outputStream = new FileOutputStream(fileWithExternalAppProperties)) {
            properties.store(outputStream, null);
        } catch (IOException ex) {
            LOGGER.error("Can't save default properties to external properties file! Error - {}", ex.getMessage(), ex);
        }
    }

    private boolean isFileWithExternalAppPropertiesNotExists() {
        return !fileWithExternalAppProperties.exists();
    }

    private void addDefaultHardcodedProperties() {
        for (Map.Entry<String, String> property : MNEXT_DEFAULT_PROPERTIES_MAP.entrySet()) {
            properties.setProperty(property.getKey(), property.getValue());
        }
    }

    public static synchronized ExternalAppProperties getInstance() {
        // The synchronized method makes sure concurrent first callers build only one instance.
        if (Objects.isNull(instance)) {
            instance = new ExternalAppProperties();
        }
        return instance;
    }

    public String[] getDrivers() {
        loadProperties();
        try {
            // Falls back to "C" when the key is absent. For example, a stored value of "C,D" gives
            // ["C", "D"]. The parts are split on commas only, with no trimming.
            return properties.getProperty(MNEXT_DEFAULT_DRIVES_PROPERTY_KEY,
                    MNEXT_DEFAULT_DRIVES_PROPERTY_VALUE).split(",");
        } catch (Exception ex) {
            LOGGER.error("Can't split property with drivers to array! Error - {}", ex.getMessage(), ex);
        }
        // Reached only when the split throws, and returns a one-element array holding the default.
        return new String[]{MNEXT_DEFAULT_DRIVES_PROPERTY_VALUE};
    }
}
