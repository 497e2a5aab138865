/*
 * Declares the smart-card operations used over PC/SC: finding a reader whose card is accepted,
 * opening and closing connections, listing keys, certificates and authentication objects by string
 * key, and PIN checks and signing.
 */
package com.elreno.project.msign.next.common.device.pcsc;

import com.elreno.components.smartcard.Card;
import com.elreno.components.smartcard.CardException;
import com.elreno.components.smartcard.CardTerminal;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.crypto.SecretKey;

public interface PCSCInterface {

    /**
     * Implementations may answer this by running a full reader scan rather than reading cached
     * state.
     */
    boolean isCardPresent();

    String getCardLabel();

    CardTerminal findCardTerminal();

    Card connect(CardTerminal cardTerminal) throws CardException;

    void diconnect(Card card) throws CardException;

    /**
     * Card and parsing failures are reported as CertificateException even when they have nothing
     * to do with certificates.
     */
    Map<String, PrivateKey> getPrivateKeys() throws CertificateException;

    Map<String, SecretKey> getSecretKeys() throws CertificateException;

    Map<String, Certificate> getCertificates() throws CertificateException;

    Map<String, AuthObject> getAuthObjects() throws CertificateException;

    int getPINTries(int pinNumber);

    /**
     * The PIN arrives as a char array so the caller can wipe it after the call.
     */
    boolean verifyPin(int pinNumber, char[] pin);

    void sign(String keyId, char[] pin);


    boolean verify();
}
