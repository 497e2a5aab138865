/*
 * Builds the Device entries for a connected certificate device, choosing how by the device's type.
 * The single public method turns the type value into a DeviceType and dispatches to a per-type
 * helper. The two citizen-card paths read the signing certificate and fill the name and unique id
 * from its subject DN. The token, smartcard and Windows keystore paths only map the device and set
 * a fixed display name. Every path returns one Device or an empty list. The class is a lazily
 * built shared instance that gets its properties, mapper and device service from their own shared
 * accessors.
 */
package com.elreno.project.msign.next.core.service.impl;

import com.elreno.project.msign.next.common.device.device.CertificateDevice;
import com.elreno.project.msign.next.common.device.util.SignatureUtils;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.exception.CitizenCardReaderException;
import com.elreno.project.msign.next.core.exception.LogoutException;
import com.elreno.project.msign.next.core.mapper.DeviceMapper;
import com.elreno.project.msign.next.core.model.Device;
import com.elreno.project.msign.next.core.service.DeviceExtractorService;
import com.elreno.project.msign.next.core.service.DeviceService;
import com.elreno.project.msign.next.core.util.AppProperties;
import com.elreno.project.msign.next.core.util.DNParserUtil;

import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.smartcardio.ATR;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceExtractorServiceImpl implements DeviceExtractorService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceExtractorServiceImpl.class);
    /**
     * Alias under which the PKCS#11 path asks the device service for the signing certificate.
     */
    private static final String GENERAL_ALIAS_FOR_CC_PKCS11 = "CITIZEN SIGNATURE CERTIFICATE";

    /**
     * Created on the first call of the synchronized accessor. The constructor declares no checked
     * exception, so later calls return the same instance.
     */
    private static DeviceExtractorServiceImpl deviceExtractorServiceImpl;
    private final AppProperties appProperties;
    private final DeviceMapper deviceMapper;
    private final DeviceService deviceService;

    private DeviceExtractorServiceImpl() {
        appProperties = getAppProperties();
        deviceMapper = getDeviceMapper();
        deviceService = getDeviceService();
    }

    public static synchronized DeviceExtractorServiceImpl getDeviceExtractorServiceImpl() {
        if (deviceExtractorServiceImpl == null) {
            LOGGER.info("Init DeviceExtractorService");
            deviceExtractorServiceImpl = new DeviceExtractorServiceImpl();
        }
        return deviceExtractorServiceImpl;
    }

    @Override
    public List<Device> extractDevicesFromCertificateDevice(final CertificateDevice certificateDevice) {
        LOGGER.info("Extracting from {} device", certificateDevice.getType());

        // The checked exceptions from the citizen-card helpers are caught below and end in an
        // empty list, the same result an unmatched type gives. Unchecked exceptions are not caught
        // and reach the caller.
        try {
            DeviceType deviceType = DeviceType.getCertTypeByValue(certificateDevice.getType());
            switch (deviceType) {
                case CC_PTEID:
                    LOGGER.info("Get info from [{}] device", DeviceType.CC_PTEID);
                    return extractInfoFromCitizenCardCCIM(certificateDevice);
                case CC_PKCS11:
                    LOGGER.info("Get info from [{}] device", DeviceType.CC_PKCS11);
                    return extractFromCCPKCS11(certificateDevice);
                case MTC_TOKEN:
                    LOGGER.info("Get info from [{}] device", DeviceType.MTC_TOKEN);
                    return extractFromToken(certificateDevice);
                case SMARTCARD:
                    LOGGER.info("Get info from [{}] device", DeviceType.SMARTCARD);
                    return extractFromSmartcard(certificateDevice);
                case WIN_KEYSTORE:
                    LOGGER.info("Get info from [{}] device", DeviceType.WIN_KEYSTORE);
                    return extractFromWinKeystore(certificateDevice);
                case SMARTCARD_BIT4_TOUCHSIGN:
                    LOGGER.info("Get info from [{}] device", DeviceType.SMARTCARD_BIT4_TOUCHSIGN);
                    return extractFromSmartcardBit4Touchsign(certificateDevice);
                // Reached for any DeviceType without a case here. The result is an empty list, not
                // an exception.
                default:
                    LOGGER.error("Can't find any device type [{}]", certificateDevice.getType());
                    return Collections.emptyList();
            }
        }catch(KeyStoreException e){
            LOGGER.error("Can't extract data from CC_PKCS11");
        } catch (LogoutException e) {
            LOGGER.warn("Can't logout from device CC_PKCS11");
        } catch (CitizenCardReaderException e) {
            LOGGER.warn("Can't logout from device CCIM");
        }

        return Collections.emptyList();
    }

    private List<Device> extractFromCCPKCS11(CertificateDevice certificateDevice) throws KeyStoreException, LogoutException {
        // The certificate is read first, then logout runs, and only after that is a Device built.
        // If logout throws LogoutException, the certificate already read is dropped and the caller
        // returns an empty list.
        X509Certificate certificate = deviceService.getX509CertificateByAlias(certificateDevice, GENERAL_ALIAS_FOR_CC_PKCS11);

        deviceService.logoutDevice(certificateDevice, null);

        Device device = deviceMapper.toDevice(certificateDevice);
        // The display name comes from the parsed subject DN, and the unique id from
        // RdnServiceImpl's getSerialnumberFromSubjectDN on the same DN.
        device.setName(DNParserUtil.parseDN(certificate.getSubjectDN().getName()));
        device.setCertificateUniqueId(RdnServiceImpl.getInstance().getSerialnumberFromSubjectDN(certificate.getSubjectDN()));
        return Collections.singletonList(device);
    }

    private List<Device> extractFromWinKeystore(CertificateDevice certificateDevice) {
        // This path and the smartcard, Bit4 and token paths read no certificate. Each only maps
        // the device and sets a fixed display name, so none of them throws the checked exceptions
        // handled above.
        Device device = deviceMapper.toDevice(certificateDevice);
        device.setName("Windows keystore");
        return Collections.singletonList(device);
    }

    private List<Device> extractFromSmartcard(CertificateDevice certificateDevice) {
        Device device = deviceMapper.toDevice(certificateDevice);
        device.setName("Smartcard");
        return Collections.singletonList(device);
    }

    private List<Device> extractFromSmartcardBit4Touchsign(CertificateDevice certificateDevice) {
        Device device = deviceMapper.toDevice(certificateDevice);
        device.setName("Smartcard Bit4 Touching");
        return Collections.singletonList(device);
    }

    private List<Device> extractFromToken(CertificateDevice certificateDevice) {
        Device device = deviceMapper.toDevice(certificateDevice);
        device.setName("USB Token");
        return Collections.singletonList(device);
    }

    private boolean isCC(ATR atr) {
        for (String sATR : appProperties.getATRs()) {
            if (sATR.equals(Hex.encodeHexString(atr.getBytes()))) return true;
        }
        return false;
    }

    private List<Device> extractInfoFromCitizenCardCCIM(CertificateDevice certificateDevice) throws CitizenCardReaderException {
        LOGGER.info("Connect through Citizen Card Interaction Manager to extract information from the signing certificate.");
        // Reads the signing certificate through the shared citizen-card reader service and casts
        // it to X509Certificate. A failed read surfaces as CitizenCardReaderException, and the
        // caller then returns an empty list.
        CitizenCardReaderServiceImpl citizenCardReaderService = CitizenCardReaderServiceImpl.getCitizenCardReaderService();
        X509Certificate certificate = (X509Certificate) citizenCardReaderService.readSignatureCertificate();

        LOGGER.debug("Format information from signature certificate.");
        // Unlike the PKCS#11 path, this path also stores on the device the subject DN string
        // produced by SignatureUtils, in addition to the parsed name and unique id.
        String subjectDN = SignatureUtils.getInstance().getSubjectDN(certificate);
        Device device = deviceMapper.toDevice(certificateDevice);
        device.setCertificateDN(subjectDN);
        device.setName(DNParserUtil.parseDN(certificate.getSubjectDN().getName()));
        device.setCertificateUniqueId(RdnServiceImpl.getInstance().getSerialnumberFromSubjectDN(certificate.getSubjectDN()));

        LOGGER.info("Successfully extracted signing certificate to device. Device [{}]", device);
        return Collections.singletonList(device);
    }

    /**
     * This getter and the two below only fetch shared instances, and each is called once, from the
     * constructor.
     */
    private AppProperties getAppProperties(){
        return AppProperties.getAppProperties();
    }

    private DeviceMapper getDeviceMapper(){
        return DeviceMapper.getDeviceMapper();
    }

    private DeviceService getDeviceService(){
        return DeviceServiceImpl.getDeviceServiceImpl();
    }
}
