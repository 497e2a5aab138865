/*
 * Settings holder with a single pocket IP address string, stored without validation.
 */
package com.elreno.project.msign.next.core.model;

public class MNextSettings {

    private String pocketIpAddress;

    public String getPocketIpAddress() {
        return pocketIpAddress;
    }

    public void setPocketIpAddress(String pocketIpAddress) {
        this.pocketIpAddress = pocketIpAddress;
    }
}
