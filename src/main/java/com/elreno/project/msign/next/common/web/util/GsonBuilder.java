package com.elreno.project.msign.next.common.web.util;

import com.google.gson.Gson;
import com.elreno.project.msign.next.common.web.adapter.IntegerTypeAdapter;
import com.elreno.project.msign.next.common.web.deserializer.AnnotatedDeserializer;
import com.elreno.project.msign.next.common.web.request.CertificateRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>GsonBuilder</b>
 * {@code Singleton} for {@code com.google.gson.Gson} using similar pattern of
 * {@link com.google.gson.GsonBuilder}. Also it adds support for our
 * web.request {@link #gson}, registering {@link AnnotatedDeserializer} (deserializer
 * for Annotation) and {@link IntegerTypeAdapter}.
 */
public class GsonBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(GsonBuilder.class);

    /**
     * Created lazily on first call to getGsonBuilder; access is serialized by that method's class
     * lock.
     */
    private static GsonBuilder gsonBuilder;
    private Gson gson;

    private GsonBuilder() {
        // Built once, so every caller shares the same Gson with pretty printing, unescaped HTML
        // and the custom CertificateRequest and Integer handling.
        this.gson = new com.google.gson.GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
            .registerTypeAdapter(CertificateRequest.class, new AnnotatedDeserializer<CertificateRequest>())
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .create();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized GsonBuilder getGsonBuilder() {
        if (gsonBuilder == null) {
            LOGGER.info("Init GsonBuilder");
            gsonBuilder = new GsonBuilder();
        }
        return gsonBuilder;
    }

    public Gson getGson() {
        return this.gson;
    }

}
