/*
 * Describes one document in a signing batch: a UUID, a content type, a hash string, an endpoint
 * URL, an error and a file name. After construction only the file name can change. The short
 * constructors give two shapes, a success entry with a hash and an error entry without one.
 */
package com.elreno.project.msign.next.core.model;

import com.elreno.project.msign.next.common.local.model.ContentType;
import com.elreno.project.msign.next.common.local.model.SignatureError;

import java.io.Serializable;
import java.net.URL;
import java.util.UUID;

/**
 * Serializing an instance also requires ContentType and SignatureError to be serializable, since
 * both are held in non-transient fields.
 */
public class HashDocument implements Serializable {

    private UUID id;
    private ContentType contentType;
    private String hash;
    private URL endpoint;
    private SignatureError error;
    private String fileName;

    public HashDocument() {

    }

    /**
     * Success form: endpoint and error are left null.
     */
    public HashDocument(UUID id, ContentType contentType, String hash, String fileName) {
        this(id, contentType, hash, null, null, fileName);
    }

    /**
     * Error form: only the id and the error are set, and contentType, hash, endpoint and fileName
     * stay null.
     */
    public HashDocument(UUID id, SignatureError error) {
        this(id, null, null, null, error, null);
    }

    public HashDocument(UUID id, ContentType contentType,
                        String hash, URL endpoint, SignatureError error, String fileName) {
        this.id = id;
        this.contentType = contentType;
        this.hash = hash;
        this.endpoint = endpoint;
        this.error = error;
        this.fileName = fileName;
    }

    public UUID getId() {
        return id;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getHash() {
        return hash;
    }

    public URL getEndpoint() {
        return endpoint;
    }

    public SignatureError getError() {
        return error;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


}
