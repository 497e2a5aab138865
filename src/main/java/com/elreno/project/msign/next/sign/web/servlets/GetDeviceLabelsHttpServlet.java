/*
 * Answers GET with the device labels from DeviceLabelUtil, serialized to JSON by the shared Gson
 * instance, and sets status 200.
 */
package com.elreno.project.msign.next.sign.web.servlets;

import com.elreno.components.mlocal.web.server.anotation.MRestController;
import com.elreno.project.msign.next.common.web.servlets.GeneralMNextHttpServlet;
import com.elreno.project.msign.next.common.web.util.GsonBuilder;
import com.elreno.project.msign.next.sign.web.util.DeviceLabelUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MRestController("/msign/next/get/device/labels")
public class GetDeviceLabelsHttpServlet extends GeneralMNextHttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doGet(req, resp);
        // The labels are fetched and serialized again on every request; nothing is cached in a
        // field.
        String labels = GsonBuilder.getGsonBuilder().getGson().toJson(DeviceLabelUtil.getDeviceLabelUtil().getDeviceLabels());
        resp.getWriter().write(labels);
        resp.setStatus(HttpServletResponse.SC_OK);
    }
}
