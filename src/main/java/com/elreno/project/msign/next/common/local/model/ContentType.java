package com.elreno.project.msign.next.common.local.model;

/**
 * Content type of a document whose hash is sent to be signed. Gson reads it by constant name; a
 * name not listed here is read as null.
 */
public enum ContentType {

    /**
     * Renaming a constant changes which JSON value maps to it.
     */
    PDF,
    XML,
    TXT
}
