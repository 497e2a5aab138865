/*
 * Resolves which device and which certificate chain an operation should use. Device lookup loads
 * the available devices from the shared DeviceService and matches on device type; citizen-card
 * types must also match a certificate unique id. Certificate lookup first resolves whether the
 * operation is identified by subject DN or by unique id. It then scans every chain the
 * DeviceService returns and keeps those whose leaf certificate has the key usage the operation's
 * certificate type requires and matches the identifier. Among the matches it picks the chain whose
 * leaf expires last.
 */
package com.elreno.project.msign.next.core.service.impl;

import com.elreno.project.msign.next.common.device.crypto.CertUtils;
import com.elreno.project.msign.next.common.local.model.CertificateType;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.enumerator.Identifier;
import com.elreno.project.msign.next.core.exception.CertificateIsNotFoundException;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Device;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.DeviceService;
import com.elreno.project.msign.next.core.service.RdnService;
import com.elreno.project.msign.next.core.service.SilentModeService;

import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SilentModeServiceImpl implements SilentModeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SilentModeServiceImpl.class);
    /**
     * Format pattern shared by every DeviceIsNotFoundException thrown here; %s receives the device
     * type.
     */
    private static final String DEVICE_IS_NOT_FOUND_ERROR_MESSAGE = "Device %s is not found";

    private static SilentModeService silentModeService;
    /**
     * Obtained once in the constructor from the DeviceServiceImpl shared instance and reused for
     * every lookup.
     */
    private final DeviceService deviceService;

    private SilentModeServiceImpl() {
        deviceService = getDeviceService();
    }

    /**
     * Synchronized lazy creation, so concurrent first callers get the same instance; the
     * DeviceService is bound at that moment.
     */
    public static synchronized SilentModeService getDeviceServiceImpl() {
        if (silentModeService == null) {
            LOGGER.info("First init of @DeviceLoader");
            silentModeService = new SilentModeServiceImpl();
        }
        return silentModeService;
    }

    private DeviceService getDeviceService() {
        return DeviceServiceImpl.getDeviceServiceImpl();
    }

    /**
     * Get certificate device by device type and certificate unique identifier
     */
    @Override
    public Device getDeviceByDeviceTypeAndSerialCertificateUniqueId(DeviceType deviceType, String certificateUniqueId)
            throws DeviceIsNotFoundException {
        LOGGER.info("@getCertificateDeviceByDeviceType by device type [{}] and certificate uniq id [{}]", deviceType, certificateUniqueId);
        // Token, smartcard and Windows keystore types are found by type alone and ignore the
        // unique id. Both citizen-card types also need the id to pick the exact reader. Any other
        // type is reported as not found.
        switch (deviceType) {
            case MTC_TOKEN:
            case SMARTCARD:
            case SMARTCARD_BIT4_TOUCHSIGN:
            case WIN_KEYSTORE:
                return getNotCCDevice(deviceType);
            case CC_PTEID:
            case CC_PKCS11:
                return getCCDevice(deviceType, certificateUniqueId);
            default:
                throw new DeviceIsNotFoundException(String.format(DEVICE_IS_NOT_FOUND_ERROR_MESSAGE, deviceType));
        }
    }

    /**
     * Get certificate and chain from device
     *
     * @throws CertificateIsNotFoundException if the identifier can't be resolved or no certificate matches
     */
    @Override
    public Certificate[] getCertificateAndChain(Operation currentOperation) throws CertificateIsNotFoundException, KeyStoreException,
        DeviceIsNotFoundException, UserCancelException, PinLockedException {

        // Identifier.resolve decides from the DN and the unique id which lookup applies. Any
        // result other than SUBJECT_DN or SERIAL_NUMBER ends in CertificateIsNotFoundException.
        Identifier identifier = Identifier.resolve(currentOperation.getCertificateDn(), currentOperation.getCertificateUniqueId());
        LOGGER.info("@getCertificatesAndChains from device {}, by identifier {}", currentOperation.getDeviceType(), identifier);
        if (Identifier.SUBJECT_DN.equals(identifier)) {
            return getCertificateAndChainBySubjectDN(currentOperation, currentOperation.getCertificateDn());
        } else if (Identifier.SERIAL_NUMBER.equals(identifier)) {
            return getCertificatesAndChainsByCertificateUniqueId(currentOperation, currentOperation.getCertificateUniqueId());
        } else {
            throw new CertificateIsNotFoundException("Identifier wasn't resolved");
        }
    }

    private Certificate[] getCertificateAndChainBySubjectDN(Operation currentOperation, String subjectDN) throws CertificateIsNotFoundException,
            UserCancelException, DeviceIsNotFoundException, KeyStoreException, PinLockedException {

        LOGGER.info("@getCertificatesAndChainsBySubjectDN. SubjectDN : {}", subjectDN);
        // Element 0 of each entry is taken as the leaf certificate. The declared
        // UserCancelException and PinLockedException from the device service pass through
        // unchanged.
        List<Certificate[]> certificatesWithChains = deviceService.getCertificatesAndChains(currentOperation);
        // Stays null until a chain passes both filters; null after the loop means no candidate
        // matched.
        Certificate[] chosenCertificate = null;

        for (Certificate[] certificateWithChain : certificatesWithChains) {
            final X509Certificate x509Certificate = (X509Certificate) certificateWithChain[0];

            // Key usage is checked before the DN comparison, so a chain whose leaf lacks the
            // required usage is never chosen even when its DN matches.
            if (checkKeyUsage(x509Certificate, currentOperation.getCertificateType())) {
                // check if subjectDN is equal to received certificate subjectDN
                RdnService rdnService = RdnServiceImpl.getInstance();
                // The comparison is delegated to RdnService, so it follows that service's rules
                // rather than plain string equality.
                if (rdnService.isSubjectDNEquals(x509Certificate.getSubjectDN().toString(), subjectDN)) {
                    chosenCertificate = getCertificateWithLargestExpiredDate(chosenCertificate, certificateWithChain);
                }
            }
        }

        if (Objects.isNull(chosenCertificate)) {
            throw new CertificateIsNotFoundException(String.format("Certificate with subject dn %s not found", subjectDN));
        }

        X509Certificate x509ChosenCertificate = (X509Certificate) chosenCertificate[0];
        LOGGER.info("The certificate {} with start date {} and end date {} was chosen", x509ChosenCertificate.toString(),
                x509ChosenCertificate.getNotBefore(), x509ChosenCertificate.getNotAfter());

        return chosenCertificate;
    }

    /**
     * Keeps the chain whose leaf has the later notAfter. When no best exists yet, the new chain
     * wins. On equal expiry the chain seen first is kept, because only a strictly negative
     * comparison switches. Example: if the old leaf expires after the new one, the comparison is
     * positive and the old chain is returned.
     */
    private Certificate[] getCertificateWithLargestExpiredDate(Certificate[] oldCert, Certificate[] newCert) {

        if (Objects.isNull(oldCert)) {
            return newCert;
        } else {
            if (compareTwoCertificatesByExpiredDate((X509Certificate) oldCert[0], (X509Certificate) newCert[0]) < 0) {
                return newCert;
            } else {
                return oldCert;
            }
        }
    }

    /**
     * Returns a negative number when cert expires before certToCompare, zero when they expire
     * together and a positive number when it expires after.
     */
    private int compareTwoCertificatesByExpiredDate(X509Certificate cert, X509Certificate certToCompare) {
        return cert.getNotAfter().compareTo(certToCompare.getNotAfter());
    }

    private Certificate[] getCertificatesAndChainsByCertificateUniqueId(Operation currentOperation, String certificateUniqueId)
            throws CertificateIsNotFoundException, UserCancelException, DeviceIsNotFoundException, PinLockedException, KeyStoreException {
        LOGGER.info("@getCertificatesAndChainsBySerialNumber. Serial number : {}", certificateUniqueId);
        List<Certificate[]> certificatesWithChains = deviceService.getCertificatesAndChains(currentOperation);
        Certificate[] chosenCertificate = null;

        for (Certificate[] certificateWithChain : certificatesWithChains) {
            final X509Certificate x509Certificate = (X509Certificate) certificateWithChain[0];

            if (checkKeyUsage(x509Certificate, currentOperation.getCertificateType())) {
                // The value compared comes from RdnService applied to the subject DN, not from
                // X509Certificate.getSerialNumber.
                String retrievedCertificateUniqueId = RdnServiceImpl.getInstance().
                        getSerialnumberFromSubjectDN(x509Certificate.getSubjectDN());

                // Case-insensitive suffix match: a retrieved ABC12345 matches a requested 12345 or
                // c12345. A null retrieved value never matches a non-null request. Several chains
                // can match, and the one expiring last wins.
                if (StringUtils.endsWithIgnoreCase(retrievedCertificateUniqueId, certificateUniqueId)) {
                    chosenCertificate = getCertificateWithLargestExpiredDate(chosenCertificate, certificateWithChain);
                }
            }
        }

        if (Objects.isNull(chosenCertificate)) {
            throw new CertificateIsNotFoundException(String.format("Certificate with serial number %s not found", certificateUniqueId));
        }

        X509Certificate x509ChosenCertificate = (X509Certificate) chosenCertificate[0];
        LOGGER.info("The certificate {} with start date {} and end date {} was chosen", x509ChosenCertificate.toString(),
                x509ChosenCertificate.getNotBefore(), x509ChosenCertificate.getNotAfter());
        return chosenCertificate;
    }

    /**
     * Check if received certificate has the same key usage as certificate type
     */
    private boolean checkKeyUsage(final X509Certificate x509Certificate, CertificateType certificateType) {
        try {
            // Without a certificate type there is no usage to check, so every chain is rejected.
            if (certificateType == null) {
                return false;
            }

            // Enum valueOf throws IllegalArgumentException when the type's key usage name is not a
            // KeyUsage constant. The catch below treats that as no match.
            CertUtils.KeyUsage keyUsage = CertUtils.KeyUsage.valueOf(certificateType.getKeyUsage());
            boolean[] tmpKeyUsage = x509Certificate.getKeyUsage();
            // getKeyUsage returns null when the certificate has no key usage extension, and the
            // array can be shorter than the needed index. Both cases count as lacking the usage
            // rather than indexing out of bounds.
            if (tmpKeyUsage == null || tmpKeyUsage.length <= keyUsage.getIndex()) {
                return false;
            }

            return tmpKeyUsage[keyUsage.getIndex()];
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Can't receive key usage from certificate type");
            return false;
        }
    }


    /**
     * Generate Device by certificateDeviceType (not CC)
     *
     */
    private Device getNotCCDevice(DeviceType deviceType) throws DeviceIsNotFoundException {
        LOGGER.info("Get not CC device by device type [{}]", deviceType);
        // Only the first device of the requested type in load order is returned.
        List<Device> availableDevices = deviceService.loadDevices();
        // devices doesn't require to know exactly what the unique certificate id
        for (Device device : availableDevices) {
            if (device.getDeviceType().equals(deviceType)) {
                LOGGER.info("No CC device type [{}] found!", deviceType);
                return device;
            }
        }

        throw new DeviceIsNotFoundException(String.format(DEVICE_IS_NOT_FOUND_ERROR_MESSAGE, deviceType));
    }

    /**
     * Generate Device by certificateDeviceType and certificate unique CC id. To CC, we need to know exact the reader (device)
     * and the certificate exactly unique id.
     *
     */
    private Device getCCDevice(DeviceType deviceType, String certificateUniqueId) throws DeviceIsNotFoundException {
        LOGGER.info("Get CC device by device type [{}] and certificate unique id [{}]", deviceType, certificateUniqueId);
        List<Device> availableDevices = deviceService.loadDevices();
        for (Device device : availableDevices) {
            LOGGER.info("Check if device [{}] is equal to required device type [{}] and it ends with unique id [{}]",
                    device, deviceType, certificateUniqueId);
            // Both conditions must hold: the same device type, and a device unique id that ends,
            // ignoring case, with the requested id. The first such device is returned.
            if (device.getDeviceType().equals(deviceType) &&
                    StringUtils.endsWithIgnoreCase(device.getCertificateUniqueId(), certificateUniqueId)) {
                return device;
            }
        }
        throw new DeviceIsNotFoundException(String.format(DEVICE_IS_NOT_FOUND_ERROR_MESSAGE, deviceType));
    }
}
