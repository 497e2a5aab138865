/*
 * A response body describing the running application and its host. The caller supplies the
 * version, OS, IP address and Java runtime. The locale is read from the shared AppProperties when
 * the object is constructed.
 */
package com.elreno.project.msign.next.common.web.response;

import com.elreno.project.msign.next.core.util.AppProperties;

public class InfoResponse {

    private String appVersion;
    private String OS;
    private String ipAddress;
    private String javaRuntimeEnv;
    /**
     * Final with no setter, so it always reflects the locale that was current at construction. For
     * example, a US English locale gives "en-US" through toLanguageTag.
     */
    private final String appLocale;

    public InfoResponse(String appVersion, String OS, String ipAddress, String javaRuntimeEnv) {
        this.appVersion = appVersion;
        this.OS = OS;
        this.ipAddress = ipAddress;
        this.javaRuntimeEnv = javaRuntimeEnv;
        // This line requires AppProperties and its locale to be available, or the constructor
        // fails.
        this.appLocale = AppProperties.getAppProperties().getLocale().toLanguageTag();
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getAppLocale() {
        return appLocale;
    }

    public String getJavaRuntimeEnv() {
        return javaRuntimeEnv;
    }

    public void setJavaRuntimeEnv(String javaRuntimeEnv) {
        this.javaRuntimeEnv = javaRuntimeEnv;
    }
}
