package com.elreno.project.msign.next.common.web.servlets;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of every mNext servlet. Its doGet and doPost only prepare a JSON answer in UTF-8; the child
 * servlet calls them first and then writes its own body. They never answer 405 as the plain
 * {@link HttpServlet} ones do, so a child may call either of them from any method.
 */
public class GeneralMNextHttpServlet extends HttpServlet {

    /**
     * No charset here; setCharacterEncoding adds it, giving application/json;charset=UTF-8.
     */
    private static final String JSON_CONTENT_TYPE = "application/json";

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        prepareJsonResponse(resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        prepareJsonResponse(resp);
    }

    private void prepareJsonResponse(HttpServletResponse resp) {
        resp.setContentType(JSON_CONTENT_TYPE);
        // Has effect only before the child calls getWriter; an encoding set after that is ignored.
        resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
    }
}
