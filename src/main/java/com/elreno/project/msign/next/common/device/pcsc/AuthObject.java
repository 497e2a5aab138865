/*
 * Groups the string attributes of an authentication object for getAuthObjects.
 */
package com.elreno.project.msign.next.common.device.pcsc;

public class AuthObject {
    private String authID;
    private String ref;
    private String label;
    private String padChar;
    private String path;
}
