/*
 * Builds a Jetty server whose single servlet context carries an optional static-page servlet at
 * "/", a CORS filter and servlets found by package scanning, with an optional switch to HTTPS.
 * Both constructors run the same four steps in order: static pages, CORS, SSL, then scanned
 * servlets. The context becomes the server's handler only at the end of the last step. Starting
 * the server is left to the caller, for example MLocalWebServerThread.
 */
package com.elreno.components.mlocal.web.server;

import com.elreno.components.mlocal.web.server.configuration.MLocalWebServerConfiguration;
import com.elreno.components.mlocal.web.server.util.ServletLoader;

import java.net.InetSocketAddress;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Jetty server that serves the configured static pages and the scanned servlets
 *
 */
public class MLocalWebServer extends Server {

    private static final Logger LOGGER = LoggerFactory.getLogger(MLocalWebServer.class);
    /**
     * Protocol the TLS layer hands decrypted bytes to; it must match the HTTP/1.1 connection
     * factory added beside it.
     */
    private static final String SSL_PROTOCOL = "http/1.1";

    /**
     * One sessions-enabled context shared by every configure step.
     */
    private final ServletContextHandler servletHandler;
    private final MLocalWebServerConfiguration mLocalWebServerConfiguration;
    private final int port;
    private final String hostName;

    /**
     * Without a host, the superclass's connector listens on every interface and getHostName
     * returns null.
     */
    MLocalWebServer(int port, MLocalWebServerConfiguration mLocalWebServerConfiguration) {
        super(port);
        this.hostName = null;
        this.port = port;
        this.mLocalWebServerConfiguration = mLocalWebServerConfiguration;
        servletHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);

        configureServletHandler();
        configureCORS();
        configureSSL();
        initMSignNextServerWithServlets();
    }

    MLocalWebServer(String hostName, int port, MLocalWebServerConfiguration mLocalWebServerConfiguration) {
        // createUnresolved skips a DNS lookup; the host name is kept as given.
        super(InetSocketAddress.createUnresolved(hostName, port));
        this.hostName = hostName;
        this.port = port;
        this.mLocalWebServerConfiguration = mLocalWebServerConfiguration;
        servletHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);

        configureServletHandler();
        configureCORS();
        configureSSL();
        initMSignNextServerWithServlets();
    }

    /**
     * Configures static page
     */
    private void configureServletHandler() {
        // With no StaticPageConfiguration nothing is mounted at "/".
        if (!Objects.isNull(mLocalWebServerConfiguration.getStaticPageConfiguration())) {
            LOGGER.info("Configure ServletContextHandler");
            servletHandler.setBaseResource(mLocalWebServerConfiguration.getStaticPageConfiguration().getResourceWithStaticResource());
            servletHandler.setWelcomeFiles(new String[]{mLocalWebServerConfiguration.getStaticPageConfiguration().getWelcomePage()});

            // "/" is the default mapping, so scanned servlets added later still win for the paths
            // they claim.
            servletHandler.addServlet(mLocalWebServerConfiguration.getStaticPageConfiguration().getServletHolderMainPage(), "/");
        }
    }

    /**
     * Configures CORS
     */
    private void configureCORS() {
        LOGGER.info("Configure CORS");
        // Throws NullPointerException if the CORS holder configuration is null; the filter is
        // mapped with the pattern "*" for REQUEST dispatches only, not forwards, includes or error
        // dispatches.
        servletHandler.addFilter(mLocalWebServerConfiguration.getFilterHolderCORSOriginConfiguration().getFilterHolderCORSOrigin(), "*", EnumSet.of(DispatcherType.REQUEST));
    }

    /**
     * Configures SSL
     */
    private void configureSSL() {
        // Without SSL the plain connector from the superclass constructor stays in place.
        if (Objects.isNull(mLocalWebServerConfiguration.getSslConfiguration())) {
            LOGGER.info("SSL configuration is disabled");
            return;
        }

        HttpConfiguration https = new HttpConfiguration();
        // Marks requests on this connector as secure and exposes TLS details on them.
        https.addCustomizer(new SecureRequestCustomizer());

        SslContextFactory sslContextFactory = new SslContextFactory.Server();
        sslContextFactory.setKeyStorePath(mLocalWebServerConfiguration.getSslConfiguration().getKeyStorePath());
        sslContextFactory.setKeyStorePassword(mLocalWebServerConfiguration.getSslConfiguration().getKeyStorePassword());
        sslContextFactory.setKeyManagerPassword(mLocalWebServerConfiguration.getSslConfiguration().getKeyManagerPassword());

        try (ServerConnector sslConnector = new ServerConnector(this, new SslConnectionFactory(sslContextFactory, SSL_PROTOCOL), new HttpConnectionFactory(https))) {
            // The host chosen in the constructor is applied to the HTTPS listener; a null host binds
            // every interface.
            sslConnector.setHost(hostName);
            sslConnector.setPort(port);
            // Replaces the whole connector list, dropping the plain connector made by the
            // superclass constructor, so HTTPS takes the same host and port.
            this.setConnectors(new Connector[]{sslConnector});
        }
    }

    /**
     * Add all found servlet's to the server
     */
    private void initMSignNextServerWithServlets() {
        // Keys are servlet class names and values are path specs, as addServlet(String, String)
        // below expects.
        Map<String, String> servletsToEndpoinsMapping = ServletLoader.loadHttpServlets(mLocalWebServerConfiguration.getBasePackagesToScanServlets());

        for (Map.Entry<String, String> servletToEndpoint : servletsToEndpoinsMapping.entrySet()) {
            servletHandler.addServlet(servletToEndpoint.getKey(), servletToEndpoint.getValue());
            LOGGER.info("Servlet {} was loaded with mapping {}", servletToEndpoint.getKey(), servletToEndpoint.getValue());
        }
        // Installed last, so the handler already holds every filter and servlet added above.
        this.setHandler(servletHandler);
    }

    /**
     * Returns the MLocalServer's port
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the MLocalServer's hostname
     * @return the hostname, or null if none was given
     */
    public String getHostName() {
        return hostName;
    }
}
