/*
 * Declares the card operations a client calls: reading and changing PINs and PUKs, either by a
 * numeric pinID or through fixed authentication, signature and address families; reading card
 * data, certificates, citizen data and the notepad; signing or authenticating a digest; and
 * checking the SOD. Failures surface as checked exceptions grouped by area. Every method that
 * declares exceptions includes PTAPIException. isCheckSod, setCheckSod, init, setDigestAlgorithm
 * and getATR declare none.
 */
package com.elreno.projects.middleware.pteid.interfaces;

import com.elreno.components.smartcard.CardChannel;
import com.elreno.projects.middleware.pteid.beans.PteidAddress;
import com.elreno.projects.middleware.pteid.beans.PteidBean;
import com.elreno.projects.middleware.pteid.exceptions.CardDataException;
import com.elreno.projects.middleware.pteid.exceptions.CertificatesException;
import com.elreno.projects.middleware.pteid.exceptions.CitizenDataException;
import com.elreno.projects.middleware.pteid.exceptions.CryptException;
import com.elreno.projects.middleware.pteid.exceptions.NotepadException;
import com.elreno.projects.middleware.pteid.exceptions.PTAPIException;
import com.elreno.projects.middleware.pteid.exceptions.PinException;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;

import java.security.Key;
import java.security.cert.Certificate;
import java.util.List;

public interface PTeidInterface {
    /**
     * Returns the try count for the PIN chosen by pinID, the same selector that setPIN and
     * insertPIN take.
     */
    int getPINtries(int pinID) throws PinException, PTAPIException;

    /**
     * PUK counterpart of getPINtries, keyed by the same pinID.
     */
    int getPUKtries(int pinID) throws PinException, PTAPIException;

    /**
     * Changes the PIN picked by pinID once currentPIN is accepted; a wrong value ends in
     * WrongPinException.
     */
    void setPIN(int pinID, String currentPIN, String newPIN) throws PinException, WrongPinException, PTAPIException;

    /**
     * Changes the PUK for pinID once currentPUK is accepted; a rejected value is reported as
     * WrongPinException, apart from the general PinException.
     */
    void setPUK(int pinID, String currentPUK, String newPUK) throws PinException, WrongPinException, PTAPIException;

    /**
     * Presents the PIN picked by pinID so that later commands that need it can run.
     */
    void insertPIN(int pinID, String pin) throws PinException, WrongPinException, PTAPIException;

    /**
     * Presents the PUK for pinID, with the same split between WrongPinException and PinException
     * as insertPIN.
     */
    void insertPUK(int pinID, String puk) throws PinException, WrongPinException, PTAPIException;

    //Authentication PIN
    int getAuthPINtries() throws PinException, PTAPIException;

    /**
     * Fixed-target form of setPIN for the authentication PIN, so no pinID is passed.
     */
    void setAuthPIN(String oldPIN, String newPIN) throws PinException, WrongPinException, PTAPIException;

    void setAuthPIN_noCAP(String oldPIN, String newPIN) throws PinException, WrongPinException, PTAPIException;

    /**
     * Authentication-PIN form of insertPIN; the PUK methods that follow use the same get, set and
     * insert pattern.
     */
    void insertAuthPIN(String authPin) throws PinException, WrongPinException, PTAPIException;

    //Authentication PUK
    int getAuthPUKtries() throws PinException, PTAPIException;

    void setAuthPUK(String oldPUK, String newPUK) throws PinException, WrongPinException, PTAPIException;

    void insertAuthPUK(String autPUK) throws PinException, WrongPinException, PTAPIException;

    //Signature PIN
    int getSignPINtries() throws PinException, PTAPIException;

    /**
     * Signature-PIN form of setPIN; the signature PUK methods below follow the same pattern.
     */
    void setSignPIN(String oldPIN, String newPIN) throws PinException, WrongPinException, PTAPIException;

    void insertSignPIN(String signPin) throws PinException, WrongPinException, PTAPIException;

    int getSignPUKtries() throws PinException, PTAPIException;

    void setSignPUK(String oldPUK, String newPUK) throws PinException, WrongPinException, PTAPIException;

    void insertSignPUK(String signPUK) throws PinException, WrongPinException, PTAPIException;

    //Card Data
    String getCIAinfo() throws CardDataException, PTAPIException;

    /**
     * Returns a boolean activation state; read failures come as CardDataException.
     */
    boolean getActivatedState() throws CardDataException, PTAPIException;

    byte[] getSOD() throws CardDataException, PTAPIException;

    /**
     * Flag read by isCheckSod and written by setCheckSod; validateSOD also takes a checkSod value
     * as its own argument.
     */
    boolean isCheckSod();

    void setCheckSod(boolean checkSod);

    byte[] getPK_ICC_AA() throws CardDataException, PTAPIException;

    //Certificates
    byte[] getCertRoot() throws CertificatesException, PTAPIException;

    /**
     * Each certificate getter returns raw bytes, whereas getCertChain returns parsed Certificate
     * objects.
     */
    byte[] getCertSign() throws CertificatesException, PTAPIException;

    byte[] getCertAuth() throws CertificatesException, PTAPIException;

    byte[] getCertAuthSubCA() throws CertificatesException, PTAPIException;

    byte[] getCertSignSubCA() throws CertificatesException, PTAPIException;

    //Citizen Data
    PteidBean getPersonalData() throws CitizenDataException, PTAPIException;

    /**
     * Unlike getPersonalData, reading the address takes a PIN, which is why WrongPinException is
     * declared here.
     */
    PteidAddress getPersonalAddress(String authPin) throws CitizenDataException, WrongPinException, PTAPIException;

    byte[] getPhoto() throws CitizenDataException, PTAPIException;

    //Notepad
    String getNotepad() throws NotepadException, PTAPIException;

    /**
     * Writing the notepad takes a PIN while getNotepad takes none; the data goes in as raw bytes,
     * but getNotepad returns a String.
     */
    void setNotepad(String pin, byte[] data) throws NotepadException, WrongPinException, PTAPIException;

    //Digital signature
    byte[] performDigitalSignature(String pin, byte[] digest) throws CryptException, WrongPinException, CertificatesException, PTAPIException;

    /**
     * Overload that adds a Key and a Certificate to the PIN and digest, declaring the same
     * exceptions as the two-argument form; performDigitalAuthentication has the same pair.
     */
    byte[] performDigitalSignature(String pin, Key key, Certificate cert, byte[] digest) throws CryptException, WrongPinException, CertificatesException, PTAPIException;

    byte[] performDigitalAuthentication(String pin, byte[] digest) throws CryptException, WrongPinException, CertificatesException, PTAPIException;

    byte[] performDigitalAuthentication(String pin, Key key, Certificate cert, byte[] digest) throws CryptException, WrongPinException, CertificatesException, PTAPIException;

    //New Features
    byte[] performCVCAuthentication(byte[] digest) throws CryptException, PTAPIException;

    /**
     * Sets the channel object that getCardChannel returns.
     */
    void setCardChannel(CardChannel channel) throws PTAPIException;

    CardChannel getCardChannel() throws PTAPIException;

    void init();
    
    void setDigestAlgorithm(String algorithm);

	/**
	 * Address PIN and PUK family, mirroring the authentication and signature methods above.
	 */
	int getAddressPUKtries() throws PinException, PTAPIException;

	void setAddressPUK(String oldPUK, String newPUK) throws PinException,
			WrongPinException, PTAPIException;

	void insertAddressPUK(String authPUK) throws PinException,
			WrongPinException, PTAPIException;

	int getAddressPINtries() throws PinException, PTAPIException;

	void setAddressPIN(String oldPIN, String newPIN) throws PinException,
			WrongPinException, PTAPIException;

	void insertAddressPIN(String authPin) throws PinException,
			WrongPinException, PTAPIException;

	/**
	 * Returns the ATR as a String and, unlike the other card reads, declares no checked exception.
	 */
	String getATR();

	byte[] getAppletVersion()throws CardDataException, PTAPIException;

	/**
	 * Checks the SOD when checkSod is set; addressPin reads the address that the SOD covers.
	 */
	void validateSOD(boolean checkSod, String addressPin)
			throws PTAPIException;

	/**
	 * Takes a PIN and a digest like performDigitalSignature, declares the same exceptions and
	 * returns a byte array.
	 */
	byte[] performPKCS7(String pin, byte[] digest) throws PTAPIException, CertificatesException, CryptException, WrongPinException;

	/**
	 * typeCert is a String selector; the result is a List of parsed Certificate objects.
	 */
	List<Certificate> getCertChain(String typeCert)
			throws PTAPIException, CertificatesException;

}
