package com.elreno.project.msign.next.app;

import com.elreno.components.mlocal.web.server.MLocalWebServer;
import com.elreno.components.mlocal.web.server.MLocalWebServerFactory;
import com.elreno.components.mlocal.web.server.MLocalWebServerThread;
import com.elreno.components.mlocal.web.server.configuration.FilterHolderCORSOriginConfiguration;
import com.elreno.components.mlocal.web.server.configuration.FilterMappingCORSOriginConfiguration;
import com.elreno.components.mlocal.web.server.configuration.MLocalWebServerConfiguration;
import com.elreno.components.mlocal.web.server.configuration.StaticPageConfiguration;
import com.elreno.components.mlocal.web.server.exception.GeneralMLocalWebServerException;
import com.elreno.components.mlocal.web.server.factory.FilterHolderCORSFactory;
import com.elreno.components.mlocal.web.server.factory.FilterMappingCORSFactory;
import com.elreno.project.msign.next.app.markers.ClassMarkerEnum;
import com.elreno.project.msign.next.app.tray.ApplicationTray;
import com.elreno.project.msign.next.app.util.JustOneLock;
import com.elreno.project.msign.next.core.dialog.PinDialogWindowInitializer;
import com.elreno.project.msign.next.core.exception.PropertiesNotLoadException;
import com.elreno.project.msign.next.core.util.AppProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to start the mSign local application
 *
 */
public class MSignNextApp {

    private final static Logger LOGGER = LoggerFactory.getLogger(MSignNextApp.class);

    private final static String JAVA_RUNTIME_NAME_PROPERTY = "java.runtime.name";

    private final static String OPEN_JDK_RUNTIME_NAME_PROPERTY = "OpenJDK Runtime Environment";

    /**
     * JAVA_CLASS_VERSION_NAME_PROPERTY
     * <p>
     * 45.0, 45.1    -- Java 1.1
     * 46.0          -- Java 1.2
     * 47.0          -- Java 1.3
     * 48.0          -- Java 1.4
     * 49.0          -- Java 5.0
     * 50.0          -- Java 6
     * 51.0          -- Java 7
     * 52.0          -- Java 8
     */
    private final static String JAVA_CLASS_VERSION_NAME_PROPERTY = "java.class.version";

    /**
     * Method to start the mSign local application
     *
     * @param args String[] args
     * @throws Exception when something going wrong
     */
    public static void main(final String[] args) throws Exception {
        LOGGER.info("Start application mSignNext");

        final MSignNextApp mSignNextApp = new MSignNextApp();

        // Runs before anything else so a second copy exits before it binds ports or adds a tray
        // icon.
        mSignNextApp.checkIfInstanceAlreadyCreated();

        // Properties must load before the locale, server and tray steps below, which all read
        // AppProperties.
        mSignNextApp.loadApplicationProperties();

        // The locale is set before any dialog or tray text is built from bundles.
        mSignNextApp.setDefaultLocale();

        mSignNextApp.startMSignNextServer();

        mSignNextApp.initTrayMenu();

        mSignNextApp.initJavaFXApplication();

        LOGGER.info("Application mSignNext is loaded and ready to work");
    }

    private final ResourceBundle resourceBundle = ResourceBundle.getBundle("bundles.msign");

    /**
     * Method to check is other instance of this application is already created
     */
    private void checkIfInstanceAlreadyCreated() {
        if (isInstanceAlreadyCreated()) {
            LOGGER.warn("The mNext already is running");
            String titleBar = resourceBundle.getString("dialog.msign.next.already.running.title");
            String infoMessage = resourceBundle.getString("dialog.msign.next.already.running");
            JOptionPane.showMessageDialog(null, infoMessage, titleBar, JOptionPane.ERROR_MESSAGE);
            // Exit code 0 is used even though a second instance is refused here.
            System.exit(0);
        }
    }

    /**
     * Method to check is other instance of this application is already created
     *
     * @return a <code>boolean</code> value, if returned true then exist another instance of this application, if false
     * anw it is the first one
     */
    private boolean isInstanceAlreadyCreated() {
        // The lock name "mNext" must match across instances, or both would consider themselves
        // first.
        JustOneLock justOneLock = new JustOneLock("mNext");
        return justOneLock.isAppActive();
    }

    /**
     * Method to set default application locale
     */
    private void setDefaultLocale() {
        Locale.setDefault(AppProperties.getAppProperties().getLocale());
    }

    /**
     * Method to init JavaFX Application
     */
    private void initJavaFXApplication() {
        LOGGER.info("Creates Java FX Application");
        PinDialogWindowInitializer.PinDialogWindowInitializer().init();
    }

    /**
     * Method to init application tray menu
     */
    private void initTrayMenu() {
        ApplicationTray.getApplicationTray().initTray();
    }

    /**
     * Method to laod application default properties
     *
     * @throws PropertiesNotLoadException exception when properties cant load
     */
    private void loadApplicationProperties() throws PropertiesNotLoadException {
        try {
            LOGGER.info("Load properties");
            AppProperties.loadProperties();
        } catch (IOException e) {
            throw new PropertiesNotLoadException("Properties were't loaded");
        }

    }

    /**
     * Method to create jetty server with all added servlets
     *
     * @throws GeneralMLocalWebServerException when exception was thrown during the creation of the server
     */

    private void startMSignNextServer() throws GeneralMLocalWebServerException {
        LOGGER.info("Starting MSignNextServer(Jetty Server)");

        FilterHolderCORSOriginConfiguration filterHolderCORSOriginConfiguration =
              FilterHolderCORSFactory.getStandardFilterHolderCORSOriginConfiguration();

        FilterMappingCORSOriginConfiguration filterMappingCORSOriginConfiguration =
              FilterMappingCORSFactory.getStandardFilterMappingCORSOriginConfiguration();

        final StaticPageConfiguration staticPageConfiguration = new StaticPageConfiguration("html/", "about.html");

        final MLocalWebServerConfiguration mLocalWebServerConfiguration = new MLocalWebServerConfiguration(
              AppProperties.getAppProperties().getHostName(), AppProperties.getAppProperties().getPorts(),
              filterHolderCORSOriginConfiguration,
              filterMappingCORSOriginConfiguration, staticPageConfiguration, createBaseServletPackages());

        final MLocalWebServer mLocalWebServer = MLocalWebServerFactory.getMLocalWebServer(mLocalWebServerConfiguration);
        // The port is stored only after the server is created; the browser tray listeners read it
        // back to build their localhost links.
        AppProperties.getAppProperties().setLocalPort(mLocalWebServer.getPort());
        // The server runs on its own thread so main can go on to the tray and dialog setup.
        new MLocalWebServerThread(mLocalWebServer).start();
    }

    private String[] createBaseServletPackages() {
        final List<String> baseServletPackages = new ArrayList<>();
        // A package is served only if its marker class is on the classpath, so builds missing a
        // module still start with the servlets they have.
        for (ClassMarkerEnum classMarkerEnum : ClassMarkerEnum.values()) {
            try {
                Class.forName(classMarkerEnum.getClassName());
                baseServletPackages.add(classMarkerEnum.getPackageName());
            } catch (ClassNotFoundException ignore) {
                /*Ignore exception because it is possible the servers
                 would be created
                 without all exists servlets*/
            }
        }
        // Empty when no marker class is found; the server then gets no servlet packages.
        String[] baseServletPackagesArray = new String[baseServletPackages.size()];
        return baseServletPackages.toArray(baseServletPackagesArray);
    }
}
