/*
 * A request body that picks a certificate source by device type, an optional slot and a
 * certificate type. Annotations on the fields drive how it is read from JSON: deviceType is tagged
 * as required, and slot is read through a custom adapter. The remaining field is left to Gson's
 * default handling.
 */
package com.elreno.project.msign.next.common.web.request;

import com.google.gson.annotations.JsonAdapter;
import com.elreno.project.msign.next.common.local.model.CertificateType;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.common.web.adapter.IntegerTypeAdapter;
import com.elreno.project.msign.next.common.web.annotation.JsonRequired;

public class CertificateRequest {

    @JsonRequired
    private DeviceType deviceType;
    /**
     * Gson reads and writes this field only through IntegerTypeAdapter, not through its built-in
     * Integer handling.
     */
    @JsonAdapter(IntegerTypeAdapter.class)
    private Integer slot;

    private CertificateType certificateType;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getSlot() {
        return slot;
    }

    public void setSlot(Integer slot) {
        this.slot = slot;
    }

    public CertificateType getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(CertificateType certificateType) {
        this.certificateType = certificateType;
    }
}
