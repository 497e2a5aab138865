package com.elreno.project.msign.next.core.service;

import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.exception.CertificateIsNotFoundException;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Device;
import com.elreno.project.msign.next.core.model.Operation;

import java.security.KeyStoreException;
import java.security.cert.Certificate;

/**
 * Interface for the Silent mode service
 *
 */
public interface SilentModeService {

    /**
     * Returns the {@link Device} for the {@link DeviceType} and serialCertificateUniqueId
     *
     * @param deviceType
     * @param serialCertificateUniqueId
     * @return the {@link Device}
     * @throws DeviceIsNotFoundException
     */
    Device getDeviceByDeviceTypeAndSerialCertificateUniqueId(DeviceType deviceType, String serialCertificateUniqueId) throws DeviceIsNotFoundException;

    /**
     * Returns the certificate and it's certificate chain based on the {@link Operation}
     *
     * @param operation
     * @return the {@link Certificate[]}
     * @throws CertificateIsNotFoundException
     * @throws KeyStoreException
     * @throws DeviceIsNotFoundException
     * @throws UserCancelException
     * @throws PinLockedException
     */
    Certificate[] getCertificateAndChain(Operation operation) throws CertificateIsNotFoundException, KeyStoreException, DeviceIsNotFoundException, UserCancelException, PinLockedException;
}
