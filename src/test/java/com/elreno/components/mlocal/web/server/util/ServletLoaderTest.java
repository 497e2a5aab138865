/*
 * Checks ServletLoader.loadHttpServlets, which maps the class name of each annotated servlet found
 * in a package to its endpoint. It is run both on servlets nested in this test and on the
 * program's own servlet package.
 */
package com.elreno.components.mlocal.web.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.elreno.components.mlocal.web.server.anotation.MRestController;

import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.junit.jupiter.api.Test;

class ServletLoaderTest {

    /**
     * The path has no leading slash and has a trailing one, so the expected "/msign/test" shows
     * that both ends are normalised.
     */
    @MRestController("msign/test/")
    public static class UnslashedServlet extends HttpServlet {
    }

    /**
     * A blank path must leave the class out of the map altogether.
     */
    @MRestController(" ")
    public static class BlankServlet extends HttpServlet {
    }

    @Test
    void mapsAnnotatedServletsToNormalisedEndpointsAndSkipsBlankOnes() {
        Map<String, String> mapping = ServletLoader.loadHttpServlets(ServletLoaderTest.class.getPackage().getName());

        assertEquals("/msign/test", mapping.get(UnslashedServlet.class.getName()));
        assertFalse(mapping.containsKey(BlankServlet.class.getName()));
    }

    @Test
    void findsTheProgramsSignServletsButNotTheUnannotatedOne() {
        Map<String, String> mapping = ServletLoader.loadHttpServlets("com.elreno.project.msign.next.sign.web.servlets");

        assertEquals("/msign/next/sign", mapping.get("com.elreno.project.msign.next.sign.web.servlets.SignHttpServlet"));
        // The count pins how many servlets in that package get mapped, so adding or removing one
        // changes it.
        assertEquals(5, mapping.size());
    }
}
