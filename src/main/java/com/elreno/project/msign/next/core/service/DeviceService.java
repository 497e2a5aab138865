package com.elreno.project.msign.next.core.service;

import com.elreno.project.msign.next.common.device.device.CertificateDevice;
import com.elreno.project.msign.next.common.device.device.CertificateDeviceException;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.exception.LogoutException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Device;
import com.elreno.project.msign.next.core.model.Operation;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedActionException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Interface for the Device service
 *
 */
public interface DeviceService {

    /**
     * Returns the list of devices
     *
     * @return the list of {@link Device}
     */
    List<Device> loadDevices();

    /**
     * Logouts the device by {@link DeviceType} and slot
     *
     * @param deviceType
     * @param slot
     * @throws LogoutException
     */
    void logoutDevice(DeviceType deviceType, Integer slot) throws LogoutException;

    /**
     * Logouts the device by {@link CertificateDevice} and slot
     *
     * @param cDevice
     * @param slot
     * @throws LogoutException
     */
    void logoutDevice(CertificateDevice cDevice, Integer slot) throws LogoutException;

    /**
     * Returns the {@link CertificateDevice} for the id
     *
     * @param deviceId
     * @return the {@link CertificateDevice}
     * @throws DeviceIsNotFoundException
     */
    CertificateDevice getCertificateDeviceById(String deviceId) throws DeviceIsNotFoundException;

    /**
     * Returns the {@link CertificateDevice} for the name
     *
     * @param deviceName
     * @return the {@link CertificateDevice}
     * @throws DeviceIsNotFoundException
     */
    CertificateDevice getCertificateDeviceByName(String deviceName) throws DeviceIsNotFoundException;

    /**
     * Returns the {@link CertificateDevice} for the {@link DeviceType}
     *
     * @param deviceType
     * @return the {@link CertificateDevice}
     * @throws DeviceIsNotFoundException
     */
    CertificateDevice getCertificateDeviceByType(DeviceType deviceType) throws DeviceIsNotFoundException;

    /**
     * Returns the keystore builder by {@link CertificateDevice}
     *
     * @param cDevice
     * @return the {@link KeyStore.Builder}
     * @throws PrivilegedActionException
     * @throws CertificateDeviceException
     */
    KeyStore.Builder getKeyStoreBuilder(CertificateDevice cDevice) throws PrivilegedActionException, CertificateDeviceException;

    /**
     * Returns the keystore builder by {@link CertificateDevice} and slot number
     *
     * @param cDevice
     * @param slotNumber
     * @return the {@link KeyStore.Builder}
     * @throws PrivilegedActionException
     * @throws CertificateDeviceException
     */
    KeyStore.Builder getKeyStoreBuilder(CertificateDevice cDevice, Integer slotNumber) throws PrivilegedActionException, CertificateDeviceException;

    /**
     * Returns the list of certificates and it's certificate chain based on the {@link Operation}
     *
     * @param operation
     * @return the list of {@link Certificate[]}
     * @throws DeviceIsNotFoundException
     * @throws KeyStoreException
     * @throws UserCancelException
     * @throws PinLockedException
     */
    List<Certificate[]> getCertificatesAndChains(Operation operation) throws DeviceIsNotFoundException, KeyStoreException, UserCancelException, PinLockedException;

    /**
     * Returns the {@link X509Certificate} for the serialCertificateUniqueId
     *
     * @param cDevice
     * @param slot
     * @param serialCertificateUniqueId
     * @return the {@link X509Certificate}
     * @throws KeyStoreException
     */
    X509Certificate getX509CertificateByAlias(CertificateDevice cDevice, Integer slot, String serialCertificateUniqueId) throws KeyStoreException;

    /**
     * Returns the {@link X509Certificate} for the serialCertificateUniqueId
     *
     * @param cDevice
     * @param serialCertificateUniqueId
     * @return the {@link X509Certificate}
     * @throws KeyStoreException
     */
    X509Certificate getX509CertificateByAlias(CertificateDevice cDevice, String serialCertificateUniqueId) throws KeyStoreException;
}
