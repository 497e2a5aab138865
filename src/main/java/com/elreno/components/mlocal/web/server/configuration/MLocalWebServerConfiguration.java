/*
 * Holds the settings MLocalWebServer and its factory read: candidate ports, an optional host, CORS
 * filter configuration, optional HTTPS and static-page settings, and packages to scan for
 * servlets. The shorter constructors delegate to the longer ones, passing null for what they omit.
 * A null SSL or static-page configuration switches that feature off in MLocalWebServer. No setters
 * exist, so values are fixed at construction, though the array and set are held as passed, not
 * copied.
 */
package com.elreno.components.mlocal.web.server.configuration;

import java.util.Set;

/**
 *
 * This class contains all the configuration parameters of the MLocalWebServer
 *
 */
public class MLocalWebServerConfiguration {

    /**
     * Varargs array; calling a constructor with no package names leaves it empty rather than null.
     */
    private String[] basePackagesToScanServlets;
    /**
     * Only the seven-argument constructor sets this; otherwise it stays null and the factory then
     * uses 127.0.0.1.
     */
    private String hostname;
    /**
     * The factory rejects a null set and picks one available port from it.
     */
    private Set<Integer> ports;

    private FilterHolderCORSOriginConfiguration filterHolderCORSOriginConfiguration;
    private FilterMappingCORSOriginConfiguration filterMappingCORSOriginConfiguration;

    private SSLConfiguration sslConfiguration;
    private StaticPageConfiguration staticPageConfiguration;

    /**
     * Minimal form: no host, no HTTPS, no static pages.
     */
    public MLocalWebServerConfiguration(Set<Integer> ports, FilterHolderCORSOriginConfiguration filterHolderCORSOriginConfiguration, FilterMappingCORSOriginConfiguration filterMappingCORSOriginConfiguration, String... basePackagesToScanServlets) {
        this(ports, filterHolderCORSOriginConfiguration, filterMappingCORSOriginConfiguration, null, null, basePackagesToScanServlets);
    }

    public MLocalWebServerConfiguration(Set<Integer> ports, FilterHolderCORSOriginConfiguration filterHolderCORSOriginConfiguration, FilterMappingCORSOriginConfiguration filterMappingCORSOriginConfiguration, StaticPageConfiguration staticPageConfiguration, String... basePackagesToScanServlets) {
        this(ports, filterHolderCORSOriginConfiguration, filterMappingCORSOriginConfiguration, null, staticPageConfiguration, basePackagesToScanServlets);
    }

    public MLocalWebServerConfiguration(String hostName, Set<Integer> ports, FilterHolderCORSOriginConfiguration filterHolderCORSOriginConfiguration, FilterMappingCORSOriginConfiguration filterMappingCORSOriginConfiguration, StaticPageConfiguration staticPageConfiguration, String... basePackagesToScanServlets) {
        // The cast pins the null to the SSLConfiguration parameter, so this reaches the
        // seven-argument constructor with HTTPS off.
        this(hostName, ports, filterHolderCORSOriginConfiguration, filterMappingCORSOriginConfiguration, (SSLConfiguration) null, staticPageConfiguration, basePackagesToScanServlets);
    }

    /**
     * Leaves hostname null, unlike the seven-argument constructor below.
     */
    public MLocalWebServerConfiguration(final Set<Integer> ports, final FilterHolderCORSOriginConfiguration filterHolderCORSOriginConfiguration, final FilterMappingCORSOriginConfiguration filterMappingCORSOriginConfiguration, SSLConfiguration sslConfiguration, StaticPageConfiguration staticPageConfiguration, String... basePackagesToScanServlets) {
        this.ports = ports;
        this.filterHolderCORSOriginConfiguration = filterHolderCORSOriginConfiguration;
        this.filterMappingCORSOriginConfiguration = filterMappingCORSOriginConfiguration;
        this.sslConfiguration = sslConfiguration;
        this.basePackagesToScanServlets = basePackagesToScanServlets;
        this.staticPageConfiguration = staticPageConfiguration;
    }

    public MLocalWebServerConfiguration(String hostname, Set<Integer> ports, FilterHolderCORSOriginConfiguration filterHolderCORSOriginConfiguration, FilterMappingCORSOriginConfiguration filterMappingCORSOriginConfiguration, SSLConfiguration sslConfiguration, StaticPageConfiguration staticPageConfiguration, String... basePackagesToScanServlets) {
        this.hostname = hostname;
        this.ports = ports;
        this.filterHolderCORSOriginConfiguration = filterHolderCORSOriginConfiguration;
        this.filterMappingCORSOriginConfiguration = filterMappingCORSOriginConfiguration;
        this.sslConfiguration = sslConfiguration;
        this.basePackagesToScanServlets = basePackagesToScanServlets;
        this.staticPageConfiguration = staticPageConfiguration;
    }

    public String getHostname() {
        return hostname;
    }

    public Set<Integer> getPorts() {
        return ports;
    }

    /**
     * MLocalWebServer reads the CORS holder from this unconditionally, so it must not be null when
     * a server is built.
     */
    public FilterHolderCORSOriginConfiguration getFilterHolderCORSOriginConfiguration() {
        return filterHolderCORSOriginConfiguration;
    }

    public FilterMappingCORSOriginConfiguration getFilterMappingCORSOriginConfiguration() {
        return filterMappingCORSOriginConfiguration;
    }

    public SSLConfiguration getSslConfiguration() {
        return sslConfiguration;
    }

    public String[] getBasePackagesToScanServlets() {
        return basePackagesToScanServlets;
    }

    public StaticPageConfiguration getStaticPageConfiguration() {
        return staticPageConfiguration;
    }
}
