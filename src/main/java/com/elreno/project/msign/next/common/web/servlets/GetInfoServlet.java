/*
 * Answers GET requests on the route in @MRestController with a JSON description of the application
 * and host. It first lets the parent doGet run. It then gathers the app version from
 * AppProperties, the OS name from SystemUtils, the LAN address from IPFinderUtil and the
 * java.version system property. These go into an InfoResponse, which the shared Gson instance
 * serializes. The JSON is written to the response body and the status is set to 200.
 */
package com.elreno.project.msign.next.common.web.servlets;

import com.elreno.components.mlocal.web.server.anotation.MRestController;
import com.elreno.project.msign.next.common.web.response.InfoResponse;
import com.elreno.project.msign.next.common.web.util.GsonBuilder;
import com.elreno.project.msign.next.core.util.AppProperties;
import com.elreno.project.msign.next.core.util.IPFinderUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MRestController("/msign/next/get/info")
public class GetInfoServlet extends GeneralMNextHttpServlet {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetInfoServlet.class);

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The parent handler runs before any of this servlet's own work.
        super.doGet(req, resp);
        LOGGER.info("@GetInfoServlet called.");
        String appVersion = AppProperties.getAppProperties().getVersion();
        String infoJSON = GsonBuilder.getGsonBuilder().getGson().toJson(new InfoResponse(appVersion, SystemUtils.OS_NAME,
                IPFinderUtil.getLocalHostLANAddress(), System.getProperty("java.version")));
        LOGGER.info("Get info about core and OS. JSON - ({})", infoJSON);
        resp.getWriter().write(infoJSON);
        resp.setStatus(HttpServletResponse.SC_OK);
    }
}
