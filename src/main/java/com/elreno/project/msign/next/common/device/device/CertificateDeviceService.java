/*
 * Process-wide singleton that discovers CertificateDevice implementations through
 * java.util.ServiceLoader and returns them in a new list on each call.
 */
package com.elreno.project.msign.next.common.device.device;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ServiceLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertificateDeviceService {

    private static final Log LOGGER = LogFactory.getLog(CertificateDeviceService.class.getName());

    private static final CertificateDeviceService service = new CertificateDeviceService();
    private ServiceLoader<CertificateDevice> loader;

    public static CertificateDeviceService getInstance() {
        return service;
    }

    private CertificateDeviceService() {
        // ServiceLoader caches the providers it has instantiated, so later calls to
        // getCertificateDevices return the same device objects with their flags and configuration
        // intact.
        loader = ServiceLoader.load(CertificateDevice.class);
    }

    public List<CertificateDevice> getCertificateDevices() {

        Iterator<CertificateDevice> it = loader.iterator();

        List<CertificateDevice> deviceList = new LinkedList<>();
        // Devices appear in the order in which the loader finds them on the classpath.
        while (it.hasNext()) {
            CertificateDevice device = it.next();
            LOGGER.debug(String.format("Available device [%s]", device));
            deviceList.add(device);
        }

        return deviceList;
    }

}
