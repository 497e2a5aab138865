package com.elreno.project.msign.next.core.service;

import com.elreno.project.msign.next.common.device.device.CertificateDevice;
import com.elreno.project.msign.next.core.model.Device;

import java.util.List;

/**
 * Interface for the Device Extractor service
 *
 */
public interface DeviceExtractorService {

    /**
     * Returns the list of devices
     *
     * @param cDevice
     * @return the list of {@link Device}
     */
    List<Device> extractDevicesFromCertificateDevice(CertificateDevice cDevice);
}
