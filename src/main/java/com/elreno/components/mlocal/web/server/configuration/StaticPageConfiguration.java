/*
 * Resolves a classpath location to a Jetty Resource and prepares a DefaultServlet holder named
 * "default". MLocalWebServer mounts that holder at "/", uses the Resource as the context's base
 * and the welcome page as its only welcome file.
 */
package com.elreno.components.mlocal.web.server.configuration;

import com.elreno.components.mlocal.web.server.exception.GeneralMLocalWebServerException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;

public class StaticPageConfiguration {

    private Resource resourceWithStaticResource;
    private String welcomePage;
    private ServletHolder servletHolderMainPage;

    public StaticPageConfiguration(final String pathToStaticResource, final String welcomePage) throws GeneralMLocalWebServerException {
        this.welcomePage = welcomePage;

        try {
            // getResource returns null for a missing path, so a missing location ends in
            // NullPointerException, not the checked exception below.
            resourceWithStaticResource = Resource.newResource(this.getClass().getClassLoader().getResource(pathToStaticResource).toURI());
        } catch (MalformedURLException | URISyntaxException e) {
            throw new GeneralMLocalWebServerException("Can't load static pages");
        }

        servletHolderMainPage = new ServletHolder("default", DefaultServlet.class);
        // Lets the DefaultServlet list a directory's contents when no welcome file is found in it.
        servletHolderMainPage.setInitParameter("dirAllowed", "true");

    }

    public Resource getResourceWithStaticResource() {
        return resourceWithStaticResource;
    }

    public String getWelcomePage() {
        return welcomePage;
    }

    public ServletHolder getServletHolderMainPage() {
        return servletHolderMainPage;
    }
}
