/*
 * Static helpers that drive the device lifecycle. getAvailableDevices fetches the discovered
 * devices, initializeDevices runs each device's initialize and loadDevices calls loadDevice once
 * per device. filterPresentDevices keeps the present devices in priority order, and selectDevice
 * picks one, asking through a CallbackHandler only when several remain. The lookup helpers return
 * the first device in a list whose name or id matches.
 */
package com.elreno.project.msign.next.common.device.device;

import com.elreno.project.msign.next.common.device.device.api.DeviceNotFoundException;
import com.elreno.project.msign.next.common.device.domain.DeviceChoiceCallback;
import com.elreno.project.msign.next.common.device.domain.TypedCallback;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.Predicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceProviderFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceProviderFactory.class.getName());

    public static CertificateDevice selectDevice(List<CertificateDevice> deviceList, CallbackHandler handler) throws DeviceNotFoundException, UnsupportedCallbackException, IOException {

        // The default callback uses the generic type and the "device.dialog_message" key, and
        // lists the same devices being offered.
        DeviceChoiceCallback callback = new DeviceChoiceCallback(TypedCallback.Type.GENERIC, "device.dialog_message", deviceList);
        return selectDevice(deviceList, handler, callback);
    }

    public static CertificateDevice selectDevice(List<CertificateDevice> deviceList, CallbackHandler handler, DeviceChoiceCallback callback) throws DeviceNotFoundException, UnsupportedCallbackException, IOException {
        // Null and empty lists are both rejected before the handler is touched.
        if (CollectionUtils.isEmpty(deviceList)) {
            throw new DeviceNotFoundException("device.no_available_devices");
        }

        // Let the user choose when more than one device is available
        CertificateDevice device = null;
        // A single device is returned without calling the handler.
        if (deviceList.size() == 1) {
            device = deviceList.get(0);
        } else if (deviceList.size() > 1) {
            handler.handle(new Callback[] { callback });
            // Whatever the callback holds after the handler returns is passed back without further
            // checks.
            device = callback.getSelectedChoice();
        }

        LOGGER.info(String.format("Selected device: %s", device));
        return device;
    }

    public static List<CertificateDevice> filterPresentDevices(List<CertificateDevice> deviceList) {
        // ListUtils.select builds a new list and leaves the input untouched; the sort below then
        // orders it by ascending priority through CertificateDevice.compareTo.
        List<CertificateDevice> select = ListUtils.select(deviceList, new Predicate<CertificateDevice>() {
            @Override
            public boolean evaluate(CertificateDevice dev) {
                return dev.isDevicePresent();
            }
        });

        Collections.sort(select);

        return select;
    }

    public static List<CertificateDevice> getAvailableDevices() throws Exception {
        CertificateDeviceService deviceService = CertificateDeviceService.getInstance();
        List<CertificateDevice> availableDevices = deviceService.getCertificateDevices();
        return availableDevices;
    }

    public static void initializeDevices(List<CertificateDevice> deviceList) throws CertificateDeviceException, IOException {

        if (CollectionUtils.isEmpty(deviceList)) {
            // Same message key as selectDevice, but raised as a CertificateDeviceException.
            throw new CertificateDeviceException("device.no_available_devices");
        }

        for (CertificateDevice device : deviceList) {
            // Stops at the first device whose initialize throws, which leaves the later devices
            // uninitialized.
            initializeDevice(device);
        }
    }

    private static void initializeDevice(CertificateDevice device) throws CertificateDeviceException, IOException {
        device.initialize();
        LOGGER.info("Device initialized: [{}] id: [{}] name: [{}] present: [{}] hidden: [{}]", device.getClass().getSimpleName(), device.getId(), device.getName(), device.isDevicePresent(), device.isHidden());
    }

    public static void loadDevices(List<CertificateDevice> deviceList, CallbackHandler handler) throws IOException {
        for (CertificateDevice device : deviceList) {
            loadDevice(device, handler);
        }
    }

    private static void loadDevice(CertificateDevice device, CallbackHandler handler) throws IOException {
        // The loaded flag is set only after loadDevice returns normally, so a device that threw is
        // tried again on the next call, while devices already loaded are skipped.
        if (!device.isLoaded()) {
            device.loadDevice(handler);
            device.setLoaded(true);
            LOGGER.info("Device loaded: [{}] id: [{}] name: [{}] present: [{}] hidden: [{}]", device.getClass().getSimpleName(), device.getId(), device.getName(), device.isDevicePresent(), device.isHidden());
        }
    }

    public static CertificateDevice getDeviceByName(List<CertificateDevice> deviceList, String deviceName) throws IOException {
        for (CertificateDevice device : deviceList) {
            // The first match wins; a device whose name is null throws NullPointerException here,
            // and null is returned when nothing matches.
            if (device.getName().equals(deviceName)) {
                return device;
            }
        }
        return null;
    }

    public static CertificateDevice getDeviceById(List<CertificateDevice> deviceList, String deviceId) throws IOException {
        for (CertificateDevice device : deviceList) {
            // Same rules as the name lookup: first match, NullPointerException on a null id, null
            // when none match.
            if (device.getId().equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

}
