/*
 * Starts the desktop signing application through a fixed run of startup steps in main. It rejects
 * unsupported Java runtimes, exits if another instance is running, loads application properties
 * and sets the default locale from them. It then starts the local web server on its own thread,
 * and installs the tray menu and the PIN dialog window. The order matters because the locale, host
 * and ports come from the properties loaded before, and the server's port is written back into
 * those properties.
 */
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

public class MSignNextApp {

    private static final Logger LOGGER = LoggerFactory.getLogger(MSignNextApp.class);
    private static final String JAVA_RUNTIME_NAME_PROPERTY = "java.runtime.name";
    private static final String OPEN_JDK_RUNTIME_NAME_PROPERTY = "OpenJDK Runtime Environment";
    private static final String JAVA_CLASS_VERSION_NAME_PROPERTY = "java.class.version";

    /**
     * An exception from loading properties or starting the server propagates out of main, and the
     * later steps do not run.
     */
    public static void main(String[] args) throws Exception {
        LOGGER.info("Start application mSignNext");
        final MSignNextApp mSignNextApp = new MSignNextApp();
        mSignNextApp.checkJavaVersion();
        mSignNextApp.checkIfInstanceAlreadyCreated();
        mSignNextApp.loadApplicationProperties();
        mSignNextApp.setDefaultLocale();
        mSignNextApp.startMSignNextServer();
        mSignNextApp.initTrayMenu();
        mSignNextApp.initJavaFXApplication();
        LOGGER.info("Application mSignNext is loaded and ready to work");
    }

    /**
     * Dialog texts for the startup checks. The bundle is loaded when the instance is constructed,
     * so a missing bundle fails before any check runs.
     */
    private final ResourceBundle resourceBundle =  ResourceBundle.getBundle("bundles.msign");

    /**
     * The error dialog is modal, so the process exits with status 0 only after the user dismisses
     * it, and nothing later in main runs.
     */
    private void checkIfInstanceAlreadyCreated()  {
        if (isInstanceAlreadyCreated()) {
            LOGGER.warn("The mNext already is running");
            String titleBar = resourceBundle.getString("dialog.msign.next.already.running.title");
            String infoMessage = resourceBundle.getString("dialog.msign.next.already.running");
            JOptionPane.showMessageDialog(null, infoMessage, titleBar, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    private boolean isInstanceAlreadyCreated() {
        JustOneLock justOneLock = new JustOneLock("mNext");
        return justOneLock.isAppActive();
    }

    private void setDefaultLocale() {
        Locale.setDefault(AppProperties.getAppProperties().getLocale());
    }

    private void initJavaFXApplication()  {
        LOGGER.info("Creates Java FX Application");
        PinDialogWindowInitializer.PinDialogWindowInitializer().init();
    }

    private void initTrayMenu() {
        ApplicationTray.getApplicationTray().initTray();
    }

    /**
     * Turns an IOException into PropertiesNotLoadException carrying only a fixed message.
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
     * Builds the server from the standard CORS filter setup, static pages under html/ with
     * about.html, the configured host and ports, and the servlet packages found at runtime. The
     * port reported by the server is stored in the properties before the server thread starts.
     */
    private void startMSignNextServer() throws GeneralMLocalWebServerException {
        LOGGER.info("Starting MSignNextServer(Jetty Server)");
        FilterHolderCORSOriginConfiguration filterHolderCORSOriginConfiguration = FilterHolderCORSFactory.getStandardFilterHolderCORSOriginConfiguration();
        FilterMappingCORSOriginConfiguration filterMappingCORSOriginConfiguration = FilterMappingCORSFactory.getStandardFilterMappingCORSOriginConfiguration();
        StaticPageConfiguration staticPageConfiguration = new StaticPageConfiguration("html/", "about.html");
        MLocalWebServerConfiguration mLocalWebServerConfiguration =
                new MLocalWebServerConfiguration(AppProperties.getAppProperties().getHostName(), AppProperties.getAppProperties().getPorts(),
                        filterHolderCORSOriginConfiguration, filterMappingCORSOriginConfiguration, staticPageConfiguration,
                        createBaseServletPackages());
        MLocalWebServer mLocalWebServer = MLocalWebServerFactory.getMLocalWebServer(mLocalWebServerConfiguration);
        AppProperties.getAppProperties().setLocalPort(mLocalWebServer.getPort());
        new MLocalWebServerThread(mLocalWebServer).start();
    }

    /**
     * A marker's package is added only when its marker class loads. Example: with two markers and
     * only the first class loadable, the result holds just the first package.
     */
    private String[] createBaseServletPackages() {
        List<String> baseServletPackages = new ArrayList<>();
        for (ClassMarkerEnum classMarkerEnum :ClassMarkerEnum.values()) {
            try {
                Class.forName(classMarkerEnum.getClassName());
                baseServletPackages.add(classMarkerEnum.getPackageName());
            } catch (ClassNotFoundException ignore) {
             //Ignore
            }
        }
        String[] baseServletPackagesArray = new String[baseServletPackages.size()];
        return baseServletPackages.toArray(baseServletPackagesArray);
    }

    /**
     * Rejects the runtime when it is OpenJDK at class version 52.0 or 53.0, or when its class
     * version is not in the accepted list. Example: a non-OpenJDK runtime reporting 52.0 passes,
     * while OpenJDK reporting 52.0 is rejected by the first test even though the second accepts
     * it.
     */
    private void checkJavaVersion()  {
        if (isOpenJDKLess10() || !isJavaEqual8OrBigger10()) {
            String titleBar = resourceBundle.getString("dialog.java.version.not.supported.title");
            String infoMessage = String.format(resourceBundle.getString("dialog.java.version.not.supported"), System.getProperty("java.version"));
            JOptionPane.showMessageDialog(null, infoMessage, titleBar, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Exact string match on java.class.version: 52.0 and 55.0 through 59.0 pass. Any other value,
     * including 53.0, 54.0 or anything above 59.0, fails.
     */
    private boolean isJavaEqual8OrBigger10() {
        return System.getProperty(JAVA_CLASS_VERSION_NAME_PROPERTY).equals("52.0")
                || System.getProperty(JAVA_CLASS_VERSION_NAME_PROPERTY).equals("55.0")
                || System.getProperty(JAVA_CLASS_VERSION_NAME_PROPERTY).equals("56.0")
                || System.getProperty(JAVA_CLASS_VERSION_NAME_PROPERTY).equals("57.0")
                || System.getProperty(JAVA_CLASS_VERSION_NAME_PROPERTY).equals("58.0")
                || System.getProperty(JAVA_CLASS_VERSION_NAME_PROPERTY).equals("59.0");
    }

    /**
     * True only when the runtime name is exactly the OpenJDK one and the class version is 52.0 or
     * 53.0.
     */
    private boolean isOpenJDKLess10() {
        return System.getProperty(JAVA_RUNTIME_NAME_PROPERTY).equals(OPEN_JDK_RUNTIME_NAME_PROPERTY) &&
                (System.getProperty(JAVA_CLASS_VERSION_NAME_PROPERTY).equals("52.0")
                        || System.getProperty(JAVA_CLASS_VERSION_NAME_PROPERTY).equals("53.0"));
    }

}
