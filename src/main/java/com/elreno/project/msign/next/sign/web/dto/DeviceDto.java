package com.elreno.project.msign.next.sign.web.dto;

import com.elreno.project.msign.next.common.local.model.DeviceType;

/**
 * A present signing device as listed to the web page: its type, its slot (null for a device with
 * no slot) and, for a citizen card, the card owner's name.
 */
public class DeviceDto {

  private DeviceType deviceType;

  /**
   * Integer, not int, so that a device with no slot can carry null.
   */
  private Integer slot;

  private String owner;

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

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }
}
