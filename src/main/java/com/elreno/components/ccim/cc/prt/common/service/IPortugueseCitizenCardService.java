package com.elreno.components.ccim.cc.prt.common.service;

import com.elreno.components.ccim.cc.prt.common.dto.address.AddressData;
import com.elreno.components.ccim.cc.prt.common.dto.applet.PortugueseCitizenCardApplet;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenData;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenPhotoData;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.MRZData;
import com.elreno.components.ccim.cc.prt.common.dto.dhparams.DHParams;
import com.elreno.components.ccim.cc.prt.common.dto.signature.DigestAlgorithm;
import com.elreno.components.ccim.cc.prt.common.exception.AppletSelectionException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidAddressDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCertificateDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenPhotoDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidMRZDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidMethodParameterException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidPinFormatException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidSodDataException;
import com.elreno.components.ccim.cc.prt.common.exception.PinBlockedException;
import com.elreno.components.ccim.cc.prt.common.exception.UnsupportedCitizenCardFile;
import com.elreno.components.ccim.cc.prt.common.exception.WrongPinException;
import com.elreno.components.ccim.common.exception.InvalidApduResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The service proposed to perform operations with the Portuguese Citizen Card .
 * 
 */
public interface IPortugueseCitizenCardService 
{
	/**
	 * Tells callers which applet kind the service is working with, since file access and errors
	 * depend on it.
	 */
	public PortugueseCitizenCardApplet getCitizenCardAppletType();

	/**
	 * Retrieves the general data related to a citizen
	 * 
	 * @return the data of the citizen
	 * 
	 * @exception AppletSelectionException
	 * @exception InvalidApduResponseException
	 * @exception InvalidCitizenDataException
	 * @exception UnsupportedCitizenCardFile  
	 */
	public CitizenData getCitizenData() 
			throws AppletSelectionException, InvalidApduResponseException, InvalidCitizenDataException, UnsupportedCitizenCardFile;
	

	/**
	 * Retrieves the general data related to a citizen in byte field
	 * 
	 * @return the byte field of the citizen
	 * 
	 * @exception AppletSelectionException
	 * @exception InvalidApduResponseException
	 * @exception UnsupportedCitizenCardFile  
	 */
	public byte[] getCitizenDataRawFile() 
			throws AppletSelectionException,InvalidApduResponseException, UnsupportedCitizenCardFile;
	
	/**
	 * Retrieves the photos of the citizen
	 * 
	 * @return information about the photo of the citizen
	 * 
	 * @exception AppletSelectionException
	 * @exception InvalidApduResponseException
	 * @exception UnsupportedCitizenCardFile  
	 * @exception InvalidCitizenPhotoDataException
	 */
	public CitizenPhotoData getCitizenPhotoData() 
			throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile,
			InvalidCitizenPhotoDataException;
	
	/**
	 * Retrieves Machine readable zone data
	 * 
	 * @return the MRZ data
	 * @throws AppletSelectionException
	 * @throws UnsupportedCitizenCardFile 
	 * @throws InvalidApduResponseException 
	 * @throws InvalidMRZDataException 
	 */
	public MRZData getMRZData() 
			throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidMRZDataException;
	
	/**
	 * Retrieves Citizen's address information
	 * 
	 * @param pin
	 * @return the address data
	 * 
	 * @throws AppletSelectionException
	 * @throws UnsupportedCitizenCardFile 
	 * @throws InvalidApduResponseException 
	 * @throws PinBlockedException 
	 * @throws WrongPinException 
	 * @throws InvalidPinFormatException 
	 * @throws InvalidAddressDataException 
	 */
	public AddressData getAddressData(String pin) 
			throws AppletSelectionException, InvalidPinFormatException, WrongPinException, PinBlockedException, InvalidApduResponseException,
				UnsupportedCitizenCardFile, InvalidAddressDataException;

	
	/**
	 * Retrieves SOD information
	 * 
	 * @return the SOD data
	 * 
	 * @throws AppletSelectionException
	 * @throws UnsupportedCitizenCardFile 
	 * @throws InvalidApduResponseException 
	 * @throws InvalidSodDataException 
	 */
	public byte[] getSODData() 
			throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidSodDataException;

	/**
	 * Steps from here to internalAuthCmd exchange hex or JSON strings with the card; malformed
	 * input is reported as InvalidMethodParameterException.
	 */
	public boolean verifyKeyAgreement(String kifd) throws AppletSelectionException,InvalidMethodParameterException, InvalidApduResponseException;

	/**
	 * Returns the card's KICC as hex.
	 */
	public String getKICC() throws AppletSelectionException, InvalidApduResponseException;
	
	public boolean verifyCertCVIFD(String cvCert) throws AppletSelectionException, InvalidMethodParameterException, InvalidApduResponseException;

	/**
	 * Also throws JCE key and cipher exceptions, because the key is handled with Java
	 * cryptography, not only with card commands.
	 */
	public String getPkIdfAut(String cvCert) throws 
	AppletSelectionException, InvalidApduResponseException, InvalidMethodParameterException, NoSuchAlgorithmException, 
	InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException;
	
	/**
	 * Returns the challenge as a string for the given CHR; the signed answer is checked by
	 * verifySignedChallenge.
	 */
	public String generateMutualAuthenticationChallenge(String chr) 
			throws AppletSelectionException, InvalidMethodParameterException, InvalidApduResponseException;
	
	public boolean verifySignedChallenge(String signedChallenge) 
			throws AppletSelectionException, InvalidMethodParameterException, InvalidApduResponseException;
	
	/**
	 * The result of this command is meant to come before internalAuthCmd in the authentication
	 * sequence.
	 */
	public String mseInternalAuthCmd(String setSECommand) 
			throws AppletSelectionException, InvalidMethodParameterException, InvalidApduResponseException;
	
	
	public String internalAuthCmd (String internalAuthenticateCommand)
			throws AppletSelectionException, InvalidMethodParameterException, InvalidApduResponseException;
	
	
	/**
	 * Retrieves the root certificate of the Portuguese Citizen Card 
	 * 
	 * @return the root certificate
	 *
	 * @throws AppletSelectionException
	 * @throws InvalidApduResponseException 
	 * @throws UnsupportedCitizenCardFile 
	 * @throws InvalidCertificateDataException 
	 */
	public byte[] getRootCertificate() 
			throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, 
				InvalidCertificateDataException;

	/**
	 * Retrieves the intermediate root certificate of the Portuguese Citizen Card signature certificate 
	 * 
	 * @return the intermediate root certificate (signature)
	 * 
	 * @throws AppletSelectionException
	 * @throws UnsupportedCitizenCardFile 
	 * @throws InvalidApduResponseException 
	 * @throws InvalidCertificateDataException 
	 */
	public byte[] getSignatureIntermediateRootCertificate() 
			throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, 
				InvalidCertificateDataException;

	/**
	 * Retrieves the signature certificate of the Portuguese Citizen Card 
	 * 
	 * @return the signature certificate
	 * 
	 * @throws AppletSelectionException
	 * @throws UnsupportedCitizenCardFile 
	 * @throws InvalidApduResponseException 
	 * @throws InvalidCertificateDataException 
	 */
	public byte[] getSignatureCertificate() 
			throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, 
				InvalidCertificateDataException;

	/**
	 * Retrieves the intermediate root certificate of the Portuguese Citizen Card authentication certificate 
	 * 
	 * @return the intermediate root certificate (authentication)
	 * 
	 * @throws AppletSelectionException
	 * @throws UnsupportedCitizenCardFile 
	 * @throws InvalidApduResponseException 
	 * @throws InvalidCertificateDataException 
	 */
	public byte[] getAuthenticationIntermediateRootCertificate() 
			throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, 
				InvalidCertificateDataException;

	/**
	 * Retrieves the authentication certificate of the Portuguese Citizen Card 
	 * 
	 * @return the authentication certificate
	 * 
	 * @throws AppletSelectionException
	 * @throws UnsupportedCitizenCardFile 
	 * @throws InvalidApduResponseException 
	 * @throws InvalidCertificateDataException 
	 */
	public byte[] getAuthenticationCertificate() 
			throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, 
				InvalidCertificateDataException;

	/**
	 * Parses data read from the card into key specs, so it can also fail with
	 * InvalidKeySpecException or NoSuchAlgorithmException.
	 */
	public DHParams getDiffieHellmanParams()
			throws AppletSelectionException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidApduResponseException, InvalidCitizenDataException,
			UnsupportedCitizenCardFile;

	public String getTokenSerialNumber() throws AppletSelectionException, InvalidApduResponseException;

	/**
	 * Returns the raw bytes as read, with no parsing, unlike getDiffieHellmanParams.
	 */
	public byte[] getECDHParams() throws AppletSelectionException, InvalidApduResponseException;

	/**
	 * Sends the given string as a general authenticate step and returns the card's answer as a
	 * string.
	 */
	String generalAuthenticate(String kifd) 
			throws AppletSelectionException, InvalidMethodParameterException, InvalidApduResponseException;

	/**
	 * Sends each prebuilt APDU in list order and returns the card's answers, one per command.
	 */
	List<String> mutualAuthenticationSendSequenceOfPrebuiltAPDUs(
			List<String> authenticationAPDUs) 
					throws AppletSelectionException, InvalidApduResponseException, InvalidMethodParameterException;

	/**
	 * Checks only the address PIN and returns nothing; every failure is an exception, with the
	 * same PIN rules as getAddressData.
	 */
	void verifyAddressPin(String pin) 
			throws AppletSelectionException, WrongPinException, PinBlockedException, InvalidApduResponseException, InvalidPinFormatException;

	/**
	 * Reads the stream to hash it with the chosen algorithm, then signs with the card key after
	 * the PIN is verified; a stream failure gives IOException.
	 */
	byte[] performAuthentication(String pin, InputStream inputStream, DigestAlgorithm algorithm)
			throws
			AppletSelectionException,
			WrongPinException,
			NoSuchAlgorithmException,
			InvalidPinFormatException,
			IOException,
			PinBlockedException, InvalidApduResponseException;
	
	/**
	 * Same flow as performAuthentication but uses the signature key, so a wrong PIN here counts
	 * against the signature PIN.
	 */
	byte[] performSignature(String pin, InputStream inputStream, DigestAlgorithm algorithm)
			throws
			AppletSelectionException,
			WrongPinException,
			PinBlockedException,
			NoSuchAlgorithmException,
			InvalidPinFormatException, IOException, InvalidApduResponseException;

}
