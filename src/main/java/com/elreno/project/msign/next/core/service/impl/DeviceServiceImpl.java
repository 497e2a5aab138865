/*
 * Discovers certificate devices once, when the lazily created singleton is built, and then works
 * on them in stages. loadDevices initializes and loads every discovered device, keeps only the
 * present ones in filteredCertificateDevice, and turns them into Device models. The id, name and
 * type lookups search that filtered list, so loadDevices must run before them, because the field
 * starts null. Certificate retrieval picks a device by the operation's type and builds a keystore
 * through a privileged action that attaches a password callback handler. It marks the operation
 * current in OperationServiceImpl before opening the keystore, keeps key entries whose key usage
 * matches, and then logs out of the provider.
 */
package com.elreno.project.msign.next.core.service.impl;

import com.elreno.project.msign.next.common.device.crypto.CertUtils;
import com.elreno.project.msign.next.common.device.device.CertificateDevice;
import com.elreno.project.msign.next.common.device.device.CertificateDeviceException;
import com.elreno.project.msign.next.common.device.device.DeviceProviderFactory;
import com.elreno.project.msign.next.common.local.model.CertificateType;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.exception.DevicesInitException;
import com.elreno.project.msign.next.core.exception.GeneralDeviceException;
import com.elreno.project.msign.next.core.exception.LogoutException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.handler.BaseCallbackHandler;
import com.elreno.project.msign.next.core.handler.PasswordCallbackHandlerProtection;
import com.elreno.project.msign.next.core.model.Device;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.DeviceService;

import java.io.IOException;
import java.security.AccessController;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.security.auth.login.LoginException;

import org.apache.commons.collections4.EnumerationUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.reflect.TypeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of device service interface.
 */
public class DeviceServiceImpl implements DeviceService {

  private static final Logger LOGGER = LoggerFactory.getLogger(DeviceServiceImpl.class);

  private static final String DEVICE_WITH_ID_WAS_NOT_FOUND = "Device with id %s was not found";
  private static final String DEVICE_WITH_NAME_WAS_NOT_FOUND = "Device with name %s was not found";
  private static final String DEVICE_WITH_TYPE_WAS_NOT_FOUND = "Device with type %s was not found";
  private static final String CANT_RETRIEVE_CERTIFICATE_FROM_CCPTEID = "Can't retrieve certificate from CC_PTEID";
  private static final String CANT_RETRIEVE_CERTIFICATE_FROM_PKCS11 = "Can't retrieve certificate from PKCS11 device";
  private static final String CKR_PIN_INCORRECT = "CKR_PIN_INCORRECT";
  private static final String CKR_PIN_LOCKED = "CKR_PIN_LOCKED";
  /**
   * Single shared instance, created and read only inside the synchronized getter.
   */
  private static DeviceServiceImpl deviceServiceImpl;
  /**
   * Every device the factory reports, filled once in the constructor; each loadDevices call
   * initializes and loads this same list again.
   */
  private List<CertificateDevice> availableDevices;

  //Need for devices extracting
  private List<CertificateDevice> filteredCertificateDevice;

  private DeviceServiceImpl() {
    try {
      // Any failure during discovery is wrapped in DevicesInitException, so no instance is created
      // and the field stays null.
      availableDevices = DeviceProviderFactory.getAvailableDevices();
    } catch (Exception e) {
      throw new DevicesInitException("Device service wasn't initialized.", e);
    }
  }

  /**
   * Loads device instance
   *
   * <p>Lazy load of singleton class
   *
   * @return DeviceServiceImpl instance
   */
  public synchronized static DeviceServiceImpl getDeviceServiceImpl() {
    // The class lock makes concurrent first calls create one instance; if the constructor throws,
    // the field stays null and the next call tries again.
    if (deviceServiceImpl == null) {
      LOGGER.info("First init of @DeviceLoader");
      deviceServiceImpl = new DeviceServiceImpl();
    }
    return deviceServiceImpl;
  }

  @Override
  public List<Device> loadDevices() {
    try {
      LOGGER.info("Init and loadDevices devices");
      // Initialize, load with the shared base callback handler, then filter: this runs on every
      // call, so each call scans the devices again.
      DeviceProviderFactory.initializeDevices(availableDevices);
      DeviceProviderFactory.loadDevices(availableDevices, BaseCallbackHandler.getBaseCallbackHandler());
      // Replaces the list used by all later lookups, so a device that is absent at this call
      // cannot be found until loadDevices runs again.
      filteredCertificateDevice = DeviceProviderFactory.filterPresentDevices(availableDevices);
      List<Device> devices = extractCertDevice(filteredCertificateDevice);
      LOGGER.info("Get present devices");
      return devices;
    } catch (Exception e) {
      // Any exception, including one thrown while extracting models after the filtered list was
      // already replaced, becomes DevicesInitException.
      throw new DevicesInitException("Devices weren't initialized", e);
    }
  }

  @Override
  public void logoutDevice(DeviceType deviceType, Integer slot) throws LogoutException {
    try {
      // The type lookup runs first, and a not-found result is reported as a LogoutException.
      logoutDevice(getCertificateDeviceByType(deviceType), slot);
    } catch (DeviceIsNotFoundException e) {
      throw new LogoutException("Can't logout from device", e);
    }

  }

  @Override
  public void logoutDevice(CertificateDevice certificateDevice, Integer slot) throws LogoutException {
    try {
      // A null slot selects the provider without a slot; any other value asks for the provider of
      // that slot.
      Provider provider = slot == null ? certificateDevice.loadProvider() : certificateDevice.loadProvider(slot);
      // Only an AuthProvider can log out; any other provider is left as it is, with no error.
      if (TypeUtils.isInstance(provider, AuthProvider.class)) {
        ((AuthProvider) provider).logout();
      }
    } catch (CertificateDeviceException | LoginException e) {
      throw new LogoutException("Can't logout from device", e);
    }
  }

  @Override
  public CertificateDevice getCertificateDeviceById(final String deviceId) throws DeviceIsNotFoundException {
    LOGGER.info("Ger certificate device by id {}", deviceId);
    try {
      CertificateDevice certificateDevice = DeviceProviderFactory.getDeviceById(filteredCertificateDevice, deviceId);
      // A missing device and a device that is no longer present give the same not-found exception,
      // as does an IOException from the presence check.
      if (certificateDevice == null) {
        throw new DeviceIsNotFoundException(String.format(DEVICE_WITH_ID_WAS_NOT_FOUND, deviceId));
      } else {
        if (!certificateDevice.isDevicePresent()) {
          throw new DeviceIsNotFoundException(String.format(DEVICE_WITH_ID_WAS_NOT_FOUND, deviceId));
        }
      }
      return certificateDevice;
    } catch (IOException e) {
      throw new DeviceIsNotFoundException(String.format(DEVICE_WITH_ID_WAS_NOT_FOUND, deviceId), e);
    }

  }

  @Override
  public CertificateDevice getCertificateDeviceByName(final String deviceName) throws DeviceIsNotFoundException {
    LOGGER.info("Ger certificate device by name {}", deviceName);
    try {
      // Same rules as the id lookup, but matched by name in the filtered list.
      CertificateDevice certificateDevice = DeviceProviderFactory.getDeviceByName(filteredCertificateDevice, deviceName);
      if (certificateDevice == null) {
        throw new DeviceIsNotFoundException(String.format(DEVICE_WITH_NAME_WAS_NOT_FOUND, deviceName));
      } else {
        if (!certificateDevice.isDevicePresent()) {
          throw new DeviceIsNotFoundException(String.format(DEVICE_WITH_NAME_WAS_NOT_FOUND, deviceName));
        }
      }
      return certificateDevice;
    } catch (IOException e) {
      throw new DeviceIsNotFoundException(String.format(DEVICE_WITH_NAME_WAS_NOT_FOUND, deviceName), e);
    }
  }

  @Override
  public CertificateDevice getCertificateDeviceByType(final DeviceType type) throws DeviceIsNotFoundException {
    // Returns the first device whose type string matches case-insensitively, so the order of the
    // filtered list decides between devices of the same type.
    for (CertificateDevice certificateDevice : filteredCertificateDevice) {
      // Get device type
      if (certificateDevice.getType().equalsIgnoreCase(type.getStringType())) {
        return certificateDevice;
      }
    }
    throw new DeviceIsNotFoundException(String.format(DEVICE_WITH_TYPE_WAS_NOT_FOUND, type.getStringType()));
  }

  @Override
  public KeyStore.Builder getKeyStoreBuilder(CertificateDevice device) throws PrivilegedActionException,
      CertificateDeviceException {
    LOGGER.info("Loading keystore for device [{}]...", device.getId());
    // The provider is loaded before doPrivileged and outside it; only building the keystore
    // builder runs inside the action, and an exception from that action arrives wrapped in
    // PrivilegedActionException.
    return AccessController.doPrivileged(
        new MSignPrivilegedExceptionAction(device, device.loadProvider()));
  }

  @Override
  public KeyStore.Builder getKeyStoreBuilder(CertificateDevice device, Integer slot) throws PrivilegedActionException,
      CertificateDeviceException {
    LOGGER.info("Loading keystore for device [{}]...", device.getId());
    // Same as the overload above, but the provider comes from the given slot.
    return AccessController.doPrivileged(
        new MSignPrivilegedExceptionAction(device, device.loadProvider(slot)));
  }


  @Override
  public List<Certificate[]> getCertificatesAndChains(Operation currentOperation) throws DeviceIsNotFoundException,
      KeyStoreException, UserCancelException, PinLockedException {

    LOGGER.debug("Get certificate from device type {}", currentOperation.getDeviceType());

    List<Certificate[]> certificatesAndChains;

    // The type lookup comes first, so an unknown device type fails before any keystore is opened.
    CertificateDevice certificateDevice = getCertificateDeviceByType(currentOperation.getDeviceType());

    // CC_PTEID and CC_PKCS11 go through the slot-aware path with no PIN retry; every other type
    // uses the path without a slot and retries on an incorrect PIN.
    if (currentOperation.getDeviceType().equals(DeviceType.CC_PTEID) || currentOperation.getDeviceType()
        .equals(DeviceType.CC_PKCS11)) {
      certificatesAndChains = getCertificatesAndChainsFromCC(certificateDevice, currentOperation);
    } else {
      certificatesAndChains = getCertificatesAndChainsFromNoCCDevice(certificateDevice, currentOperation);
    }

    try {
      // Logs out using the operation's slot once the certificates are read; a failed logout is
      // only logged, so the certificates are still returned. If retrieval throws, this step is
      // never reached.
      logoutDevice(certificateDevice, currentOperation.getSlot());
    } catch (LogoutException e) {
      LOGGER.warn("Can't logout from device. Error - {}", e.getMessage());
    }

    return certificatesAndChains;

  }

  @Override
  public X509Certificate getX509CertificateByAlias(CertificateDevice certificateDevice, Integer slot,
                                                   String alias) throws KeyStoreException {
    try {
      //Init keystore
      KeyStore.Builder builder = getDeviceServiceImpl().getKeyStoreBuilder(certificateDevice, slot);
      KeyStore keyStore = builder.getKeyStore();

      // KeyStore.getCertificate gives null for an unknown alias, so the caller can get null here.
      return getCertificateFromKeyStoreByAlias(keyStore, alias);

    } catch (PrivilegedActionException | CertificateDeviceException e) {
      throw new GeneralDeviceException(CANT_RETRIEVE_CERTIFICATE_FROM_CCPTEID, e);
    } catch (KeyStoreException e) {
      throw new KeyStoreException(CANT_RETRIEVE_CERTIFICATE_FROM_CCPTEID, e);
    }
  }

  @Override
  public X509Certificate getX509CertificateByAlias(CertificateDevice certificateDevice,
                                                   String alias) throws KeyStoreException {
    try {
      //Init keystore
      KeyStore.Builder builder = getDeviceServiceImpl().getKeyStoreBuilder(certificateDevice);
      KeyStore keyStore = builder.getKeyStore();

      return getCertificateFromKeyStoreByAlias(keyStore, alias);

    } catch (PrivilegedActionException | CertificateDeviceException e) {
      throw new GeneralDeviceException(CANT_RETRIEVE_CERTIFICATE_FROM_PKCS11, e);
    } catch (KeyStoreException e) {
      throw new KeyStoreException(CANT_RETRIEVE_CERTIFICATE_FROM_PKCS11, e);
    }
  }

  /**
   * Flattens the per-device results into one list, because each certificate device is expanded
   * into a collection of Device models.
   */
  private List<Device> extractCertDevice(List<CertificateDevice> availableDevices) {
    List<Device> devices = new ArrayList<>();
    for (CertificateDevice certificateDevice : availableDevices) {
      devices.addAll(
          DeviceExtractorServiceImpl.getDeviceExtractorServiceImpl().extractDevicesFromCertificateDevice
              (certificateDevice));
    }
    return devices;
  }

  private List<Certificate[]> getCertificatesAndChainsFromNoCCDevice(CertificateDevice certificateDevice,
                                                                     Operation currentOperation) throws UserCancelException, PinLockedException, KeyStoreException {

    LOGGER.info("Get certificates from device {}", certificateDevice.getId());

    KeyStore.Builder keystoreBuilder;
    try {
      LOGGER.info("Get keystore builder from device {}", certificateDevice.getId());
      // Device and privileged-action errors are turned into KeyStoreException, so the callers see
      // one checked type.
      keystoreBuilder = getKeyStoreBuilder(certificateDevice);
    } catch (PrivilegedActionException | CertificateDeviceException e) {
      throw new KeyStoreException(e);
    }

    KeyStore keyStore;
    try {
      LOGGER.info("Get keystore from keystore builder.");
      // Marks the operation current before every attempt to open the keystore. On
      // CKR_PIN_INCORRECT it counts the attempt, clears the stored password and tries again, so
      // the loop ends only on success or another error. Any other error clears the password and
      // leaves the loop.
      while (true) {
        try {
          OperationServiceImpl.getOperationServiceImpl().setCurrentOperation(currentOperation.getUuid().toString());
          keyStore = keystoreBuilder.getKeyStore();
          break;
        } catch (KeyStoreException e) {
          Throwable cause = ExceptionUtils.getRootCause(e);
          if (StringUtils.equals(cause.getMessage(), CKR_PIN_INCORRECT)) {
            currentOperation.increaseAttempts();
            currentOperation.setPassword(null);
          } else {
            currentOperation.setPassword(null);
            throw new KeyStoreException(e);
          }
        }
      }
    } catch (KeyStoreException e) {
      // Errors are sorted by root cause: a UserCancelException becomes UserCancelException, the
      // CKR_PIN_LOCKED message becomes PinLockedException, and anything else clears the password
      // and is thrown again. The wrapping in the loop keeps the original root cause.
      if (TypeUtils.isInstance(ExceptionUtils.getRootCause(e), UserCancelException.class)) {
        throw new UserCancelException();
      } else if (StringUtils.equals(ExceptionUtils.getRootCause(e).getMessage(), CKR_PIN_LOCKED)) {
        throw new PinLockedException();
      } else {
        currentOperation.setPassword(null);
        throw e;
      }
    }

    // Certificates are kept only if they match the operation's certificate type; a null type
    // accepts signature or authentication use.
    return getCertificatesAndChainsFromKeyStore(keyStore, currentOperation.getCertificateType());

  }

  private List<Certificate[]> getCertificatesAndChainsFromKeyStore(KeyStore keyStore,
                                                                   CertificateType certificateType) throws KeyStoreException {

    LOGGER.info("Get certificatesAndChains from keystore {}", keyStore.getType());

    List<Certificate[]> certificatesAndChains = new ArrayList<>();
    // The enumeration is copied into a list before the loop.
    List<String> aliases = EnumerationUtils.toList(keyStore.aliases());
    for (String alias : aliases) {
      try {
        // Check if there exists a private key for the X509Certificate
        if (keyStore.isKeyEntry(alias)) {
          // Get certificate chain
          Certificate[] certificateWithChain = keyStore.getCertificateChain(alias);
          if (ArrayUtils.isNotEmpty(certificateWithChain) &&
              checkKeyUsage((X509Certificate) certificateWithChain[0], certificateType)) {
            certificatesAndChains.add(certificateWithChain);
          }
        }
      } catch (NullPointerException e) {
        // The error is caught for each alias, so one alias that cannot be read is logged and the
        // rest are still checked.
        LOGGER.error("Can't retrieve certificate and chain by alias {}", alias);
      }
    }
    return certificatesAndChains;

  }

  private boolean checkKeyUsage(X509Certificate x509Certificate, CertificateType certificateType) {
    try {
      boolean[] tmpKeyUsage = x509Certificate.getKeyUsage();

      // X509Certificate.getKeyUsage returns null when the extension is absent; both null and empty
      // arrays reject the certificate.
      if (ArrayUtils.isEmpty(tmpKeyUsage)) {
        LOGGER.warn("Can't get key usage from certificate {}", x509Certificate.getSubjectDN().toString());
        return false;
      }

      boolean isSuitableForSignature = isSuitableForSignature(tmpKeyUsage);
      boolean isSuitableForAuth = isSuitableForAuth(tmpKeyUsage);

      // A null type accepts either use, SIGNATURE and AUTHENTICATION each require their own bit,
      // and any other enum constant is rejected.
      if (!Objects.isNull(certificateType)) {
        switch (certificateType) {
          case SIGNATURE:
            return isSuitableForSignature;
          case AUTHENTICATION:
            return isSuitableForAuth;
          default:
            return false;
        }
      } else {
        return isSuitableForAuth || isSuitableForSignature;
      }
    } catch (IllegalArgumentException e) {
      LOGGER.warn("Can't receive key usage from certificate type");
      return false;
    }

  }

  private boolean isSuitableForSignature(boolean[] keyUsage) {
    CertUtils.KeyUsage signatureKeyUsage = CertUtils.KeyUsage.valueOf(CertificateType.SIGNATURE.getKeyUsage());
    // The length check comes first, so a key-usage array too short for the index gives false
    // instead of reading past its end.
    return keyUsage.length > signatureKeyUsage
        .getIndex() && keyUsage[signatureKeyUsage.getIndex()];
  }

  private boolean isSuitableForAuth(boolean[] keyUsage) {
    CertUtils.KeyUsage authKeyUsage = CertUtils.KeyUsage.valueOf(CertificateType.AUTHENTICATION.getKeyUsage());
    // Same bounds check as for signature, with the index of the authentication key usage.
    return keyUsage.length > authKeyUsage.getIndex() && keyUsage[authKeyUsage.getIndex()];
  }

  private X509Certificate getCertificateFromKeyStoreByAlias(KeyStore keyStore,
                                                            String alias) throws KeyStoreException {
    LOGGER.info("Get certificates from keystore {} by alias {}", keyStore.getType(), alias);
    // Casts without a check, so a certificate that is not X509 under this alias raises
    // ClassCastException.
    return (X509Certificate) keyStore.getCertificate(alias);
  }

  private List<Certificate[]> getCertificatesAndChainsFromCC(CertificateDevice certificateDevice,
                                                             Operation currentOperation) throws KeyStoreException {
    try {
      //Init keystore
      KeyStore.Builder builder = getDeviceServiceImpl().getKeyStoreBuilder(certificateDevice, currentOperation
          .getSlot());
      // Marks the operation current just before opening the keystore. This path has no PIN retry,
      // so any KeyStoreException, including one from filtering, is wrapped with the CC message.
      OperationServiceImpl.getOperationServiceImpl().setCurrentOperation(currentOperation.getUuid().toString());
      KeyStore keyStore = builder.getKeyStore();

      return getCertificatesAndChainsFromKeyStore(keyStore, currentOperation.getCertificateType());

    } catch (PrivilegedActionException | CertificateDeviceException e) {
      throw new GeneralDeviceException(CANT_RETRIEVE_CERTIFICATE_FROM_CCPTEID, e);
    } catch (KeyStoreException e) {
      throw new KeyStoreException(CANT_RETRIEVE_CERTIFICATE_FROM_CCPTEID, e);
    }
  }

  /**
   * Captures the device and the already loaded provider, so the privileged run only builds the
   * keystore builder.
   */
  private class MSignPrivilegedExceptionAction implements PrivilegedExceptionAction<KeyStore.Builder> {

    private final CertificateDevice certificateDevice;
    private final Provider provider;

    MSignPrivilegedExceptionAction(CertificateDevice certificateDevice, Provider provider) {
      this.certificateDevice = certificateDevice;
      this.provider = provider;
    }

    @Override
    public KeyStore.Builder run() throws Exception {
      // A new password callback handler protection is created on each run.
      return certificateDevice.loadKeystoreBuilder(provider, PasswordCallbackHandlerProtection
          .createPasswordCallbackHandlerProtection());
    }
  }

}
