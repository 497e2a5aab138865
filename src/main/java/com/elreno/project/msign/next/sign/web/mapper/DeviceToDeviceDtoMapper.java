/*
 * Converts core Device objects into DeviceDto objects for the web layer. A synchronized accessor
 * creates a single instance lazily and then returns it. toDTOs maps a list one element at a time
 * through toDTO. toDTO copies the device type and slot, and fills the owner from the device name
 * only for CC_PTEID and CC_PKCS11 devices.
 */
package com.elreno.project.msign.next.sign.web.mapper;

import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.model.Device;
import com.elreno.project.msign.next.sign.web.dto.DeviceDto;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceToDeviceDtoMapper {

  private static final Logger LOGGER = LoggerFactory.getLogger(DeviceToDeviceDtoMapper.class);

  private static DeviceToDeviceDtoMapper deviceToDeviceDtoMapper;

  private DeviceToDeviceDtoMapper(){

  }

  /**
   * The accessor is synchronized, so concurrent first calls cannot each pass the null check and
   * build separate instances.
   */
  public static synchronized DeviceToDeviceDtoMapper getDeviceToDeviceDtoMapper() {
    if (deviceToDeviceDtoMapper == null) {
      LOGGER.info("Init DeviceToDeviceDtoMapper");
      deviceToDeviceDtoMapper = new DeviceToDeviceDtoMapper();
    }
    return deviceToDeviceDtoMapper;
  }

  /**
   * Keeps the input order and adds one DTO per device, so an empty list gives an empty list.
   */
  public List<DeviceDto> toDTOs(List<Device> devices){
    LOGGER.debug("Converts list of Device to List of DeviceDto");
    List<DeviceDto> deviceDtos = new ArrayList<>();
    devices.forEach(certDevice -> deviceDtos.add(toDTO(certDevice)));
    return deviceDtos;
  }

  public  DeviceDto toDTO(Device device){
    LOGGER.info("Cast certificateDevice to DTO. Device id - {}. Device type - {}. Device name - {}. DN - {}. Slot - {}", device.getId(), device.getDeviceType(), device.getName(), device.getCertificateDN(), device.getSlot());
    DeviceDto dto = new DeviceDto();
    dto.setDeviceType(device.getDeviceType());
    dto.setSlot(device.getSlot());
    // equals is called on the device type, so it must not be null. For any other device type the
    // owner is never set.
    if(device.getDeviceType().equals(DeviceType.CC_PTEID) || device.getDeviceType().equals(DeviceType.CC_PKCS11)){
      dto.setOwner(device.getName());
    }
    return dto;
  }
}
