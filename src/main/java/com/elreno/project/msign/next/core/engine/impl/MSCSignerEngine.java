/*
 * Signs each Base64 hash of an operation with the private key of a certificate held in the MSCAPI
 * device's key store. sign finds the device by type, gets a key store from its builder, and picks
 * the alias whose subject DN matches the operation. Then, for every hash, it creates and
 * initializes a new Signature with the operation's algorithm and the device provider, and hands it
 * to signObject. Results come back in the same order as the hash objects. Setup failures become an
 * error result for every hash, while a user cancel aborts the whole operation.
 */
package com.elreno.project.msign.next.core.engine.impl;

import com.elreno.project.msign.next.common.device.device.CertificateDeviceException;
import com.elreno.project.msign.next.common.device.device.GeneralCertificateDeviceMSCAPI;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.local.model.LocalSignatureResult;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.HashDocument;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.impl.DeviceServiceImpl;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedActionException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.collections4.EnumerationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MSCSignerEngine extends GeneralSignerEngine {

   private static final Logger LOGGER = LoggerFactory.getLogger(MSCSignerEngine.class);
   /**
    * Matched exactly against the SignatureException message, including the trailing carriage
    * return and line feed; any other text is treated as an ordinary signing error.
    */
   private static final String CANCEL = "The operation was canceled by the user.\r\n";

   /**
    * {@inheritDoc}
    */
   @Override
   public List<LocalSignatureResult> sign(Operation operation) throws UserCancelException, PinLockedException {
      try {

         LOGGER.debug("Get certificate device by it's type {}", operation.getDeviceType());
         // Presized to the number of hashes; entries are appended in input order, one per hash.
         final List<LocalSignatureResult> signatureResults = new ArrayList<>(operation.getHashObjects().size());

         // Get MSCAPI device
         GeneralCertificateDeviceMSCAPI mscDevice = (GeneralCertificateDeviceMSCAPI) DeviceServiceImpl.getDeviceServiceImpl().getCertificateDeviceByType(operation.getDeviceType());

         LOGGER.debug("Get key store for device {}", operation.getDeviceType());
         // Get key store builder for MSCAPI device
         KeyStore.Builder builder = DeviceServiceImpl.getDeviceServiceImpl().getKeyStoreBuilder(mscDevice);

         LOGGER.debug("Get alias for certificate with DN {}", operation.getCertificateDn());
         // Get the alias for the certificate that the user has choose
         String alias = getAliasByDN(builder.getKeyStore(), operation.getCertificateDn());

         // The key is requested without the operation's password.
         LOGGER.debug("Get private key for alias {}", alias);
         // Get the private key associated with that certificate
         PrivateKey privateKey = (PrivateKey) builder.getKeyStore().getKey(alias, "".toCharArray());

         for (int i = 0; i < operation.getHashObjects().size(); i++) {

            // A new Signature is built and initialized for every hash, so no update or sign state
            // carries from one document to the next.
            LOGGER.debug("Create signature");
            // Create signature with the device provider
            Signature signature = Signature.getInstance(operation.getSignatureAlgorithmOID(), mscDevice.loadProvider());

            LOGGER.debug("Init Signature with private key");
            // Init signature with the private key
            signature.initSign(privateKey);

            signatureResults.add(signObject(operation.getHashObjects().get(i), signature));

            LOGGER.trace("If document is not last, sleep 2 seconds for sign multiple documents with Windows Keystore CC");
            // WORKAROUND FOR SIGN MULTIPLE DOCUMENTS with WINDOWS KEYSTORE CC
            if (operation.getHashObjects().size() - 1 != i) {
               // Sleeps only between documents: with three hashes it sleeps after indexes 0 and 1,
               // adding four seconds, and never after the last one.
               LOGGER.trace("Sleep for 2 seconds! Workaround for sign multiple documents with Windows Keystore CC");
               Thread.sleep(2000);
            }
         }

         LOGGER.debug("Signed hash objects");
         // Return list of object signed (but maybe with error)
         return signatureResults;

      } catch (DeviceIsNotFoundException | PrivilegedActionException | CertificateDeviceException | KeyStoreException |
              UnrecoverableKeyException | NoSuchAlgorithmException | InvalidKeyException | InterruptedException error) {
         // Any of these, even when thrown midway through the loop, drops the results gathered so
         // far. It returns an error result for every hash, with the status mapped from this
         // exception; an interrupt during the sleep lands here too.
         LOGGER.error("Error occurred - {}", error.getMessage());
         // Getting here means that something happened and the operation can't be done, get error mapping
         return signerEngineUtil.prepareListLocalSignatureResultWithError(operation.getHashObjects(),
                 commonMessageResolverService.getLocalResultStatusByException(error));
      }
   }

   // Sign a single hash
   private LocalSignatureResult signObject(HashDocument hashObject, Signature signature) throws UserCancelException {
      // Returns a result carrying either a successful status and the Base64 signature, or a mapped
      // error status with no signature. It throws only when the signer reports the cancel message,
      // and sign does not catch that exception, so it ends the whole operation.
      LOGGER.debug("Sign obj hash with UUID {}", hashObject.getId());
      final LocalSignatureResult signatureResult = new LocalSignatureResult(hashObject.getId());

      try {

         // The stored hash is Base64 text, read as UTF-8 bytes and decoded to the raw bytes that
         // are fed to the signature.
         LOGGER.debug("Get hash to be signed with UUID {} and update signature", hashObject.getId());
         // Unwrap hash
         final byte[] toBeSigned = Base64.getDecoder().decode(hashObject.getHash().getBytes(StandardCharsets.UTF_8));
         // Update signature with the unwrapped hash
         signature.update(toBeSigned, 0, toBeSigned.length);

         LOGGER.debug("Signing obj with UUID {}", hashObject.getId());
         // Sign the hash received with the pin associated
         final byte[] signed = signature.sign();

         // Set status as successful
         signatureResult.setResultStatus(commonMessageResolverService.getLocalResultStatusSuccess());

         // Set signature in Base64
         signatureResult.setSignature(Base64.getEncoder().encodeToString(signed));

         LOGGER.debug("Sign with success obj hash with UUID {}", hashObject.getId());

      } catch (final SignatureException error) {
         // If the user canceled the operation, throw user cancel exception
         if (CANCEL.equals(error.getMessage())) {
            LOGGER.error("Error occurred - {}", error.getMessage());
            throw new UserCancelException();
         }
         // Otherwise, get the result status for the error and save it
         final LocalResultStatus localResultStatus = commonMessageResolverService.getLocalResultStatusByException(error);

         // The signature stays unset in this case, and the loop in sign continues with the next
         // hash.
         signatureResult.setResultStatus(localResultStatus);

      }

      return signatureResult;
   }

   /**
    * Scans the aliases in order and returns the first whose certificate, cast to X509Certificate,
    * has a subject DN string exactly equal to dn; returns null when none matches.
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
