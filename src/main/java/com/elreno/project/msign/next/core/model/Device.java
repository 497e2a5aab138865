package com.elreno.project.msign.next.core.model;

import com.elreno.project.msign.next.common.local.model.DeviceType;

/**
 * A present signing device as the services see it: the id and type of its certificate device, a
 * display name, the slot (null for a device with no slot) and, for a card, the subject DN and the
 * unique id of its certificate.
 */
public class Device {

    /**
     * No field is checked here; each setter stores its value as given.
     */
    private String id;

    private String name;

    private DeviceType deviceType;

    /**
     * This is an Integer rather than an int, so it can hold null for a device with no slot.
     */
    private Integer slot;

    /**
     * Filled only for a card, so it can be null for other device types.
     */
    private String certificateDN;

    private String certificateUniqueId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getCertificateDN() {
        return certificateDN;
    }

    public void setCertificateDN(String certificateDN) {
        this.certificateDN = certificateDN;
    }

    public String getCertificateUniqueId() {
        return certificateUniqueId;
    }

    public void setCertificateUniqueId(String certificateUniqueId) {
        this.certificateUniqueId = certificateUniqueId;
    }
}
