package com.elreno.project.msign.next.core.engine.impl;

import com.elreno.components.ccim.cc.prt.common.exception.PinBlockedException;
import com.elreno.project.msign.next.common.device.device.CertificateDeviceException;
import com.elreno.project.msign.next.common.device.device.GeneralCertificatePCSCDevice;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.local.model.LocalSignatureResult;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.handler.BaseCallbackHandler;
import com.elreno.project.msign.next.core.model.HashDocument;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.impl.DeviceServiceImpl;
import com.elreno.project.msign.next.core.service.impl.OperationServiceImpl;
import com.elreno.project.msign.next.core.util.AppProperties;
import com.elreno.project.msign.next.security.CCPrivateKey;
import com.elreno.project.msign.next.security.service.CitizenCardCCIMSignature;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.security.auth.login.CredentialException;
import javax.security.auth.login.FailedLoginException;

import org.apache.commons.collections4.EnumerationUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.reflect.TypeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CCIMSignerEngine extends GeneralSignerEngine {

   private static final Logger LOGGER = LoggerFactory.getLogger(CCIMSignerEngine.class);
   private static final String PIN_LOCKED = "PIN locked";

   /**
    * {@inheritDoc}
    */
   @Override
   public List<LocalSignatureResult> sign(Operation operation) throws UserCancelException, PinLockedException {

      // Setup failures are caught below and turned into error results for every hash; user cancel
      // and PIN lock propagate.
      try {

         LOGGER.debug("Get certificate device by it's type {}", operation.getDeviceType());
         // Get CitizenCard device
         GeneralCertificatePCSCDevice ccimDevice = (GeneralCertificatePCSCDevice) DeviceServiceImpl.getDeviceServiceImpl().getCertificateDeviceByType(operation.getDeviceType());

         LOGGER.debug("Get key store for device {} in slot {}", operation.getDeviceType(), operation.getSlot());
         // Get key store for CitizenCard device
         KeyStore keyStore = this.getKeyStoreForCCIMDevice(ccimDevice, operation.getSlot());

         LOGGER.debug("Get alias for certificate with DN {}", operation.getCertificateDn());
         // Get the alias for the certificate that the user has choose
         String alias = getAliasByDN(keyStore, operation.getCertificateDn());

         LOGGER.debug("Get private key for alias {}", alias);
         // Get the private key associated with that certificate
         CCPrivateKey privateKey = (CCPrivateKey) keyStore.getKey(alias, operation.getPassword());

         LOGGER.debug("Create signature");
         // Prepare lib to sign with the private key and the CC provider
         CitizenCardCCIMSignature signature = new CitizenCardCCIMSignature(ccimDevice.loadProvider(operation.getSlot()),
                 AppProperties.getAppProperties().getCCAlgorithm(), BaseCallbackHandler.getBaseCallbackHandler());

         LOGGER.debug("Set current operation with UUID {}", operation.getUuid());
         // Save some additional information about operation for future use
         OperationServiceImpl.getOperationServiceImpl().setCurrentOperation(operation.getUuid().toString());

         LOGGER.debug("Init Signature with private key");
         // Init signature with the private key
         signature.engineInitSign(privateKey);

         // Create an array with the hash objects sign result
         final List<LocalSignatureResult> signatureResults = new ArrayList<>(operation.getHashObjects().size());

         // One signature object is reused for every hash, so each sign call must leave it ready
         // for the next update.
         for (final HashDocument hashDocument : operation.getHashObjects()) {
            signatureResults.add(signObject(hashDocument, signature));
         }

         LOGGER.debug("Signed hash objects");
         // Return list of object signed (but maybe with error)
         return signatureResults;

      } catch (DeviceIsNotFoundException | KeyStoreException | PrivilegedActionException | CertificateDeviceException | NoSuchAlgorithmException | UnrecoverableKeyException | InvalidKeyException error) {
         LOGGER.error("Error occurred - {}", error.getMessage());
         // Getting here means that something happened and the operation can't be done, get error mapping
         return signerEngineUtil.prepareListLocalSignatureResultWithError(operation.getHashObjects(),
                 commonMessageResolverService.getLocalResultStatusByException(error));
      }
   }

   private LocalSignatureResult signObject(HashDocument hashObject, CitizenCardCCIMSignature signature) throws UserCancelException, PinLockedException {
      LOGGER.debug("Sign obj hash with UUID {}", hashObject.getId());

      // Prepare result object with new id
      final LocalSignatureResult signatureResult = new LocalSignatureResult(hashObject.getId());

      // Retries the same hash after a wrong PIN until it signs, the user cancels, the PIN locks,
      // or another error is recorded.
      while (true) {
         try {

            LOGGER.debug("Get hash to be signed with UUID {} and update signature", hashObject.getId());
            // Unwrap hash
            final byte[] toBeSigned = Base64.getDecoder().decode(hashObject.getHash().getBytes(StandardCharsets.UTF_8));
            // Update signature with the unwrapped hash
            signature.engineUpdate(toBeSigned, 0, toBeSigned.length);

            LOGGER.debug("Signing obj with UUID {}", hashObject.getId());
            // Sign the hash received with the pin associated
            final byte[] signed = signature.engineSign();

            // Set status as successful
            signatureResult.setResultStatus(commonMessageResolverService.getLocalResultStatusSuccess());

            // Set signature in Base64
            signatureResult.setSignature(Base64.getEncoder().encodeToString(signed));

            LOGGER.debug("Sign with success obj hash with UUID {}", hashObject.getId());

            return signatureResult;

         } catch (final SignatureException error) {
            LOGGER.error("Error occurred - {}", error.getMessage());
            // If root cause from exception is the user canceling (pin or none) throw new user cancel exception
            if (TypeUtils.isInstance(ExceptionUtils.getRootCause(error), UserCancelException.class)) {
               throw new UserCancelException();
            }

            // If pin is locked
            if (TypeUtils.isInstance(ExceptionUtils.getRootCause(error), PinBlockedException.class)) {
               throw new PinLockedException();
            }

            // If pin is wrong or empty
            if (TypeUtils.isInstance(ExceptionUtils.getRootCause(error), CredentialException.class) ||
                    TypeUtils.isInstance(ExceptionUtils.getRootCause(error), FailedLoginException.class)) {

               // If not locked just increase number of attempts and set password to null
               OperationServiceImpl.getOperationServiceImpl().getCurrentOperation().increaseAttempts();
               OperationServiceImpl.getOperationServiceImpl().getCurrentOperation().setPassword(null);
            } else {
               // If error is other than bad pin, get the signature original message and save it
               final LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatusByException(error);

               // Other errors stop retrying for this hash only; the loop moves on to the next
               // document.
               signatureResult.setResultStatus(localResultStatus);

               // Result was filled, return it
               return signatureResult;
            }
         }
      }
   }

   private KeyStore getKeyStoreForCCIMDevice(GeneralCertificatePCSCDevice device, Integer slot) throws KeyStoreException, PrivilegedActionException, CertificateDeviceException {
      KeyStore.Builder builder = DeviceServiceImpl.getDeviceServiceImpl().getKeyStoreBuilder(device, slot);

      return builder.getKeyStore();

   }

   /**
    * Compares against the certificate's subject DN string exactly; it returns the first match, or
    * null if none.
    */
   private String getAliasByDN(KeyStore keyStore, String dn) throws KeyStoreException {
      for (final String alias : EnumerationUtils.toList(keyStore.aliases())) {
         if (((X509Certificate) keyStore.getCertificate(alias)).getSubjectDN().toString().equals(dn)) {
            return alias;
         }
      }
      return null;
   }

}
