/*
 * Builds a core Device from a CertificateDevice. The id and name are copied, the raw type is
 * translated to a DeviceType, and an optional slot is attached. A single mapper instance is
 * created lazily under the class lock.
 */
package com.elreno.project.msign.next.core.mapper;

import com.elreno.project.msign.next.common.device.device.CertificateDevice;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.model.Device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceMapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceMapper.class);

    private static DeviceMapper deviceMapper;

    private DeviceMapper() {

    }

    public static synchronized DeviceMapper getDeviceMapper() {
        if (deviceMapper == null) {
            LOGGER.info("Init DeviceMapper");
            deviceMapper = new DeviceMapper();
        }
        return deviceMapper;
    }

    public Device toDevice(CertificateDevice certificateDevice, Integer slot) {
        LOGGER.debug("Convert CertificateDevice to Device");

        Device device = new Device();
        device.setId(certificateDevice.getId());
        device.setName(certificateDevice.getName());
        // The raw type value goes through DeviceType.getCertTypeByValue, so the result depends on
        // that lookup, including for unknown values.
        device.setDeviceType(DeviceType.getCertTypeByValue(certificateDevice.getType()));
        device.setSlot(slot);

        return device;
    }

    /**
     * The one-argument form delegates with a null slot, so the returned Device has no slot set.
     */
    public Device toDevice(CertificateDevice certificateDevice) {
        return toDevice(certificateDevice, null);
    }
}
