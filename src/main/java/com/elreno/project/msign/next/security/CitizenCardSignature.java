/*
 * Implements the JCA signature engine for the citizen card. Update calls buffer the whole message,
 * and engineSign hands that buffer together with the PIN to the card middleware, which performs
 * the private-key operation. The key's getFormat string chooses the PIN and the card operation,
 * either authentication or signature. The PIN comes from the provider's cache when caching is on,
 * and otherwise from a PINCallback sent to the callback handler. Verification is done in software
 * by another Signature instance for the same algorithm name.
 */
package com.elreno.project.msign.next.security;

import com.elreno.project.msign.next.common.device.domain.PINCallback;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;
import com.elreno.projects.middleware.pteid.interfaces.PTeidInterface;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.CredentialException;
import javax.security.auth.login.FailedLoginException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CitizenCardSignature extends SignatureSpi {

    private static final Log LOG = LogFactory.getLog(CitizenCardSignature.class.getName());
    private PublicKey publicKey;
    protected PrivateKey privateKey;
    /**
     * Holds every byte passed to update since the last init, sign or verify; null means nothing
     * has been buffered yet.
     */
    protected byte[] data;
    protected Provider provider;
    protected String algorithm;
    protected CallbackHandler callbackHandler;

    public CitizenCardSignature(Provider provider, String algorithm, CallbackHandler callbackHandler) {
        this.provider = provider;
        this.algorithm = algorithm;
        this.callbackHandler = callbackHandler;
    }

    @Override
    public void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        this.publicKey = publicKey;
        this.data = null;
    }

    @Override
    public void engineInitSign(PrivateKey key) throws InvalidKeyException {
        this.privateKey = key;
        this.data = null;
    }

    @Override
    public void engineUpdate(byte b) throws SignatureException {
        // Each update appends to the buffered data, so all update calls are signed or verified.
        this.data = ArrayUtils.add(this.data, b);
    }

    @Override
    public void engineUpdate(byte[] bytes, int off, int len) throws SignatureException {
        // Copies only the requested range; e.g. bytes {1,2,3,4} with off 1 and len 2 appends
        // {2,3}. ArrayUtils.addAll treats a null buffer as empty.
        this.data = ArrayUtils.addAll(this.data, Arrays.copyOfRange(bytes, off, off + len));
    }

    @Override
    public byte[] engineSign() throws SignatureException {

        try {

            CitizenCardProvider provider = (CitizenCardProvider) this.provider;
            // Setting the handler before getPteInterface matters when this call is the one that
            // builds the interface.
            provider.setCallbackHandler(callbackHandler);
            PTeidInterface pteid = provider.getPteInterface();

            if (pteid.getCardChannel() == null) {
                // No card -> initialize
                pteid.init();
            }
                        

           // The key format must exactly match an enum name such as "AUTH" or "SIGN"; any other
           // value makes valueOf throw, and the outer catch turns that into a SignatureException.
           PINType mode = PINType.valueOf((privateKey.getFormat()));
           
            String pin = provider.getPin();
            // Prompts when caching is off or nothing is cached yet; with caching on and a stored
            // PIN, the dialog is skipped.
            if (!provider.isCachePin() || pin == null) {

                StringBuilder prompt = new StringBuilder("pin.dialog_message");

                // Stays -1 if the tries query fails, so the dialog is still shown, just without a
                // real count.
                int tries = -1;
                try {
                    // Get tries left
                    tries = pteid.getPINtries(mode.getMode());
                    LOG.warn(String.format("%s pin tries left: %d", mode.name().toLowerCase(), tries));
                } catch (Exception e) {
                    LOG.debug(String.format("Failed to get PIN tries [%s]", e.getMessage()));
                }

                PasswordCallback pc = new PINCallback(prompt.toString(), false, tries, mode.getMode());
                callbackHandler.handle(new Callback[]{pc});

                // Get PIN
                char[] password = pc.getPassword();

                // A null or empty PIN, or one of any length other than four characters, is
                // rejected; e.g. "12345" fails. The CredentialException becomes a
                // SignatureException in the outer catch.
                if (ArrayUtils.isEmpty(password) || password.length != 4) {
                    throw new CredentialException(mode.name() + " PIN is mandatory and must respect 4 digits size");
                }
                // The PIN is copied into a String before the char array is zeroed and cleared, so
                // it remains in pin and, with caching on, in the provider.
                pin = new String(password);

                // Free resources
                Arrays.fill(password, (char) 0);
                pc.clearPassword();

                // Cache PIN (if configured)
                if (provider.isCachePin()) {
                    provider.setPin(pin);
                }
            }

            // Set algorithm
            pteid.setDigestAlgorithm(algorithm.startsWith("SHA1") ? "SHA1" : "SHA256");

            // The digest name set just above is chosen by prefix only: "SHA1withRSA" selects SHA1,
            // and every other name, e.g. "SHA256withRSA", selects SHA256.
            byte[] signature = null;
            try {
                switch (mode) {
                    case AUTH:
                        LOG.debug("Invoking digital authentication...");
                        signature = pteid.performDigitalAuthentication(pin, privateKey, null, data);
                        LOG.debug("Digital authentication done.");
                        break;
                    case SIGN:
                        LOG.debug("Invoking digital signature...");
                        signature = pteid.performDigitalSignature(pin, privateKey, null, data);
                        LOG.debug("Digital signature done.");
                        break;
                }
            } catch (WrongPinException e) {
                // A wrong PIN is reported as FailedLoginException, which the outer catch then
                // wraps in a SignatureException like every other failure.
                throw new FailedLoginException(e.getMessage());
            }

            // Free resources
            Arrays.fill(data, (byte) 0);

            return signature;

        } catch (Exception e) {
            throw new SignatureException(e.getMessage(), e);
        } finally {
            // Signed or not, the next update starts a new message
            data = null;
        }

    }

    @Override
    public boolean engineVerify(byte[] bytes) throws SignatureException {
        try {
            // Signature.getInstance takes the first installed provider that supports this
            // algorithm name, and update feeds it all the buffered bytes.
            Signature sig = Signature.getInstance(algorithm);
            sig.initVerify(publicKey);
            sig.update(data);
            boolean verify = sig.verify(bytes);

            // Free resources
            Arrays.fill(data, (byte) 0);
            data = null;

            return verify;

        } catch (GeneralSecurityException e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }

    @Override
    public void engineSetParameter(String param, Object obj) throws InvalidParameterException {
        // Not implemented
    }

    @Override
    public Object engineGetParameter(String param) throws InvalidParameterException {
        return null;
    }

}
