/*
 * Serves and replaces the application settings as JSON over HTTP. GET serializes the settings held
 * by AppProperties. POST parses the request body into MNextSettings, stores it back in
 * AppProperties and echoes the stored object. In both handlers, a failure to load the properties
 * (and, for POST, a JSON parse error) produces a LocalResultStatus resolved from the key
 * "msign.next.settings.malformed.error", written with status 500. Each handler runs the superclass
 * handler before doing its own work.
 */
package com.elreno.project.msign.next.sign.web.servlets;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.web.servlets.GeneralMNextHttpServlet;
import com.elreno.project.msign.next.common.web.util.GsonBuilder;
import com.elreno.project.msign.next.core.exception.PropertiesNotLoadException;
import com.elreno.project.msign.next.core.model.MNextSettings;
import com.elreno.project.msign.next.core.service.CommonMessageResolverService;
import com.elreno.project.msign.next.core.service.impl.CommonMessageResolverServiceImpl;
import com.elreno.project.msign.next.core.util.AppProperties;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MNextSettingsServlet extends GeneralMNextHttpServlet {

    private final static Logger LOGGER = LoggerFactory.getLogger(MNextSettingsServlet.class);
    /**
     * Built during instance initialization from the shared GsonBuilder, so every request handled
     * by this servlet instance reuses the same Gson.
     */
    private final Gson gson = getGson();
    /**
     * Resolved during field initialization; getCommonMessageResolver can throw
     * CommonMessageResolverGeneralException, which is why the otherwise empty constructor must
     * declare it.
     */
    private final CommonMessageResolverService commonMessageResolverService = getCommonMessageResolver();


    public MNextSettingsServlet() throws CommonMessageResolverGeneralException {
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOGGER.info("Get mnext settings");
        // The superclass handler runs first, before any body is written by this method.
        super.doGet(req, resp);
        String mNextSettings = null;
        try {
            // Fetching the settings may throw PropertiesNotLoadException, which switches the
            // response to the error status instead of the settings JSON.
            mNextSettings = GsonBuilder.getGsonBuilder().getGson().toJson(AppProperties.getAppProperties().getmNextSettings());
        } catch (PropertiesNotLoadException error) {
            LOGGER.error("Wasn't able to retrive mnext settings. Error - {}", error.getMessage());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.settings.malformed.error", error);
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        resp.getWriter().write(mNextSettings);
        resp.setStatus(HttpServletResponse.SC_OK);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doPost(req, resp);
        LOGGER.info("@MNextSettingsServlet save settings called.");
        try {
            LOGGER.debug("Convert JSON to signrequest");
            // Gson reads straight from the request reader; malformed JSON raises a
            // JsonParseException subtype, which the catch below turns into the settings error
            // response.
            MNextSettings mNextSettings = gson.fromJson(req.getReader(), MNextSettings.class);
            // Storing can also fail with PropertiesNotLoadException, and then nothing is echoed
            // back.
            AppProperties.getAppProperties().setmNextSettings(mNextSettings);
            resp.getWriter().write(gson.toJson(mNextSettings));
            resp.setStatus(HttpServletResponse.SC_OK);
        } catch (JsonParseException | PropertiesNotLoadException error) {
            LOGGER.error("Wasn't able to convert JSON to signrequest. Error - {}", error.getMessage());
            LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatus("msign.next.settings.malformed.error", error);
            resp.getWriter().write(gson.toJson(localResultStatus));
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
    }


    private Gson getGson() {
        return GsonBuilder.getGsonBuilder().getGson();
    }

    private CommonMessageResolverService getCommonMessageResolver() throws CommonMessageResolverGeneralException {
        return CommonMessageResolverServiceImpl.getCommonMessageResolverService();
    }
}
