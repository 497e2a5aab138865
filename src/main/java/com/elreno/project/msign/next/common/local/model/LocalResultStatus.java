package com.elreno.project.msign.next.common.local.model;

/**
 * Result status sent to the web page: the numeric code and the description of a message from the
 * error bundle (for example the success of a signature or the reason of a failure).
 */
public class LocalResultStatus {

    /**
     * Plain bean with no validation: until the setters run, the code is 0 and the description
     * null.
     */
    private int localResultStatusCode;
    private String description;

    public int getLocalResultStatusCode() {
        return localResultStatusCode;
    }

    public void setLocalResultStatusCode(int localResultStatusCode) {
        this.localResultStatusCode = localResultStatusCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
