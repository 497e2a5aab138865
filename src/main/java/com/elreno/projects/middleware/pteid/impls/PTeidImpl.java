/*
 * Wraps a citizen smart card behind one class: each gated operation first passes securityCheck,
 * then hands APDU work to one of six managers built around a shared CardChannel. The expected call
 * order is setCardChannel, then init (which builds the managers from that channel and registers
 * BouncyCastle), then validateSOD, which raises the gate flag; until then securityCheck rejects
 * nearly every card call. Certificates, personal data, address and photo are cached in beans
 * reached through static getInstance() calls, so repeated reads skip the card. Signing and
 * authentication results from the card are checked against the matching card certificate before
 * they are returned.
 */
package com.elreno.projects.middleware.pteid.impls;

import com.elreno.components.smartcard.CardChannel;
import com.elreno.projects.middleware.pteid.apdus.PteidAPDU;
import com.elreno.projects.middleware.pteid.beans.PteidAddress;
import com.elreno.projects.middleware.pteid.beans.PteidBean;
import com.elreno.projects.middleware.pteid.beans.PteidCertificatesBean;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.enums.IntConstants;
import com.elreno.projects.middleware.pteid.exceptions.CardDataException;
import com.elreno.projects.middleware.pteid.exceptions.CertificatesException;
import com.elreno.projects.middleware.pteid.exceptions.CitizenDataException;
import com.elreno.projects.middleware.pteid.exceptions.CryptException;
import com.elreno.projects.middleware.pteid.exceptions.NotepadException;
import com.elreno.projects.middleware.pteid.exceptions.PTAPIException;
import com.elreno.projects.middleware.pteid.exceptions.PhotoException;
import com.elreno.projects.middleware.pteid.exceptions.PinException;
import com.elreno.projects.middleware.pteid.exceptions.PteidAddressException;
import com.elreno.projects.middleware.pteid.exceptions.PteidBeanException;
import com.elreno.projects.middleware.pteid.exceptions.PteidOcspException;
import com.elreno.projects.middleware.pteid.exceptions.SODExceptions;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;
import com.elreno.projects.middleware.pteid.interfaces.PTeidInterface;
import com.elreno.projects.middleware.pteid.managers.CardDataManager;
import com.elreno.projects.middleware.pteid.managers.CertificatesManager;
import com.elreno.projects.middleware.pteid.managers.CitizenDataManager;
import com.elreno.projects.middleware.pteid.managers.CryptManager;
import com.elreno.projects.middleware.pteid.managers.MyContentSigner;
import com.elreno.projects.middleware.pteid.managers.NotepadManager;
import com.elreno.projects.middleware.pteid.managers.PinManager;
import com.elreno.projects.middleware.pteid.sod.SodManager;
import com.elreno.projects.middleware.pteid.utils.CertificatesUtils;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;
import com.elreno.projects.middleware.pteid.utils.PhotoUtils;
import com.elreno.projects.middleware.pteid.validations.PTeidValidator;

import java.security.Key;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;

/**
 * CC auxiliary methods. Implements PTeid Interface
 */
public class PTeidImpl implements PTeidInterface {

	/** Log **/
	private static final Log LOG = LogFactory.getLog(PTeidImpl.class);

	/** Error Code and Description **/
	private static final String CERROR = Errors.ID.toString() + Errors.P_PTEID + Errors.C_PTEIDIMPL + "-";

	/**
	 * Reads card files such as the CIA info, SOD, trace file and the active-authentication public
	 * key; it is built from the channel in init or supplied by the six-argument constructor.
	 */
	private transient CardDataManager cardManager;

	/**
	 * Reads certificate files from the card; the getCert methods store what it returns in the
	 * PteidCertificatesBean cache.
	 */
	private transient CertificatesManager certManager;

	/**
	 * Reads the citizen data, address and photo files that feed the personal-data, address and
	 * photo getters and the SOD data groups.
	 */
	private transient CitizenDataManager citizenManager;

	/**
	 * Reads and updates the notepad file; neither path caches anything.
	 */
	private transient NotepadManager notepadManager;

	/**
	 * Backs every PIN and PUK try count, change and verification; which PIN or PUK is meant comes
	 * from the PteidAPDU reference command passed on each call.
	 */
	private transient PinManager pinManager;

	/**
	 * Handles signing, authentication, PKCS7 and CVC operations on the card, and is kept in step
	 * with digestAlgorithm by setDigestAlgorithm.
	 */
	private transient CryptManager cryptManager;

	/**
	 * Set only through setCardChannel, which rejects null; init reads it to build the managers, so
	 * it must be set before init.
	 */
	private transient CardChannel cardChannel;

	/**
	 * Gate flag read by securityCheck: false until validateSOD runs, and lowered again when SOD
	 * validation fails with anything other than an OCSP exception.
	 */
	private transient boolean checkSod = false;

	/**
	 * Digest name used when verifying card signatures in performDigitalSignature and
	 * performDigitalAuthentication; it starts as SHA256 and only setDigestAlgorithm changes it.
	 */
	private String digestAlgorithm = "SHA256";

	/**
	 * Empty constructor
	 */
	public PTeidImpl() {
	}

	/**
	 * Injects ready-made managers but leaves cardChannel null, so getATR and getAppletVersion
	 * still need setCardChannel; the gate flag starts false here too.
	 */
	public PTeidImpl(CardDataManager cardManager, CertificatesManager certManager, CitizenDataManager citizenManager,
			NotepadManager notepadManager, PinManager pinManager, CryptManager cryptManager) {

		this.cardManager = cardManager;
		this.certManager = certManager;
		this.citizenManager = citizenManager;
		this.notepadManager = notepadManager;
		this.pinManager = pinManager;
		this.cryptManager = cryptManager;
	}
	
	/**
	 * Rebuilds all six managers around the current channel, replacing any passed to the
	 * constructor, then registers BouncyCastle with java.security.Security. Called before
	 * setCardChannel, it hands each manager a null channel.
	 */
	public void init(){

		cardManager = new CardDataManager(getCardChannel());

		certManager = new CertificatesManager(getCardChannel());

		citizenManager = new CitizenDataManager(getCardChannel());

		notepadManager = new NotepadManager(getCardChannel());

		pinManager = new PinManager(getCardChannel());

		cryptManager = new CryptManager(getCardChannel());

		BouncyCastleProvider provider = new BouncyCastleProvider();

		// If a provider with the same name is already installed, insertProviderAt adds nothing, so
		// repeated init calls do not stack providers.
		Security.insertProviderAt(provider, 0);
	}
	
	/**
	 * @param digestAlgorithm
	 *            the digestAlgorithm to set
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		// Updates both the copy used for verification here and the crypt manager, so signing and
		// the later check use the same digest; cryptManager must already exist or this throws
		// NullPointerException.
		this.digestAlgorithm = digestAlgorithm;

		this.cryptManager.setDigestAlgorithm(digestAlgorithm);
	}

	/**
	 * Maps a PIN id to its try-count getter. AUTHPIN, SIGNPIN and ADDRESSPIN are the only accepted
	 * ids; any other value throws PinException with reason R_00. The gate is checked here and
	 * again in the delegate.
	 */
	public int getPINtries(int pinID) throws PinException, PTAPIException {
		String mError = (CERROR + Errors.M_GETPINTRIES);

		securityCheck();

		if (pinID == IntConstants.AUTHPIN) {
			return getAuthPINtries();
		} else if (pinID == IntConstants.SIGNPIN) {
			return getSignPINtries();
		} else if (pinID == IntConstants.ADDRESSPIN) {
			return getAddressPINtries();
		} else {
			throw new PinException("Pin ID not found", mError + Errors.R_00);
		}
	}

	/**
	 * Same dispatch as getPINtries, but returns the PUK counter that belongs to the chosen PIN id.
	 */
	public int getPUKtries(int pinID) throws PinException, PTAPIException {
		String mError = (CERROR + Errors.M_GETPUKTRIES);

		securityCheck();

		if (pinID == IntConstants.AUTHPIN) {
			return getAuthPUKtries();
		} else if (pinID == IntConstants.SIGNPIN) {
			return getSignPUKtries();
		} else if (pinID == IntConstants.ADDRESSPIN) {
			return getAddressPUKtries();
		} else {
			throw new PinException("Pin ID not found", mError + Errors.R_00);
		}
	}

	/**
	 * Dispatches a PIN change by id to the auth, sign or address setter; an unknown id throws
	 * PinException with reason R_00.
	 */
	public void setPIN(int pinID, String currentPIN, String newPIN) throws PinException, WrongPinException,
			PTAPIException {
		String mError = (CERROR + Errors.M_SETPIN);

		securityCheck();

		if (pinID == IntConstants.AUTHPIN) {
			setAuthPIN(currentPIN, newPIN);
		} else if (pinID == IntConstants.SIGNPIN) {
			setSignPIN(currentPIN, newPIN);
		} else if (pinID == IntConstants.ADDRESSPIN) {
			setAddressPIN(currentPIN, newPIN);
		} else {
			throw new PinException("Pin ID not found", mError + Errors.R_00);
		}
	}

	/**
	 * Dispatches a PUK change by id; the two strings are passed on as the current and new PUK
	 * despite their names.
	 */
	public void setPUK(int pinID, String currentPIN, String newPIN) throws PinException, WrongPinException,
			PTAPIException {
		String mError = (CERROR + Errors.M_SETPUK);

		securityCheck();

		if (pinID == IntConstants.AUTHPIN) {
			setAuthPUK(currentPIN, newPIN);
		} else if (pinID == IntConstants.SIGNPIN) {
			setSignPUK(currentPIN, newPIN);
		} else if (pinID == IntConstants.ADDRESSPIN) {
			setAddressPUK(currentPIN, newPIN);
		} else {
			throw new PinException("Pin ID not found", mError + Errors.R_00);
		}
	}

	/**
	 * Dispatches PIN verification by id; an unknown id throws PinException before anything is sent
	 * to the card.
	 */
	public void insertPIN(int pinID, String pin) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_INSERTPIN);

		securityCheck();

		if (pinID == IntConstants.AUTHPIN) {
			insertAuthPIN(pin);
		} else if (pinID == IntConstants.SIGNPIN) {
			insertSignPIN(pin);
		} else if (pinID == IntConstants.ADDRESSPIN) {
			insertAddressPIN(pin);
		} else {
			throw new PinException("Pin ID not found", mError + Errors.R_00);
		}
	}

	/**
	 * Dispatches PUK presentation by id to the matching insert*PUK method.
	 */
	public void insertPUK(int pinID, String pin) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_INSERTPUK);

		securityCheck();

		if (pinID == IntConstants.AUTHPIN) {
			insertAuthPUK(pin);
		} else if (pinID == IntConstants.SIGNPIN) {
			insertSignPUK(pin);
		} else if (pinID == IntConstants.ADDRESSPIN) {
			insertAddressPUK(pin);
		} else {
			throw new PinException("Pin ID not found", mError + Errors.R_00);
		}
	}

	public int getAuthPINtries() throws PinException, PTAPIException {

		securityCheck();

		// The count is read from the card through the authentication PIN reference command;
		// nothing is cached.
		return pinManager.getPinTries(PteidAPDU.getRefAuthPinCommand());
	}

	public void setAuthPIN(String currentPIN, String newPIN) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_SETAUTHPIN);

		securityCheck();

		pinManager.setPIN(currentPIN, newPIN, PteidAPDU.getRefAuthPinCommand(), mError);
	}

	/**
	 * Unlike setAuthPIN, this first verifies currentPIN with the plain verify header and only then
	 * sends the change; if verification throws, the change command is never sent.
	 */
	public void setAuthPIN_noCAP(String currentPIN, String newPIN) throws PinException, WrongPinException,
			PTAPIException {
		String mError = (CERROR + Errors.M_SETAUTHPIN_NOCAP);

		securityCheck();

		pinManager.insertPin(PteidAPDU.getInsertPinHeader(), currentPIN, PteidAPDU.getRefAuthPinCommand(), mError);

		pinManager.setPIN(currentPIN, newPIN, PteidAPDU.getRefAuthPinCommand(), mError);
	}

	/**
	 * Verifies the PIN with the plain verify header against the authentication PIN reference.
	 */
	public void insertAuthPIN(String pin) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_INSERTAUTHPIN);

		securityCheck();

		pinManager.insertPin(PteidAPDU.getInsertPinHeader(), pin, PteidAPDU.getRefAuthPinCommand(), mError);
	}

	public int getAuthPUKtries() throws PinException, PTAPIException {
		securityCheck();

		return pinManager.getPinTries(PteidAPDU.getRefAuthPukCommand());
	}

	public void setAuthPUK(String currentPUK, String newPUK) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_SETAUTHPUK);

		securityCheck();

		pinManager.setPIN(currentPUK, newPUK, PteidAPDU.getRefAuthPukCommand(), mError);
	}

	public void insertAuthPUK(String puk) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_INSERTAUTHPUK);

		securityCheck();

		// The PUK goes with the PUK reset header but against the authentication PIN reference, not
		// the PUK reference; the sign and address variants follow the same pattern.
		pinManager.insertPin(PteidAPDU.getINSERT_PUK_HEADER_TO_RESET_PIN(), puk, PteidAPDU.getRefAuthPinCommand(),
				mError);
	}

	public int getSignPINtries() throws PinException, PTAPIException {
		securityCheck();

		return pinManager.getPinTries(PteidAPDU.getRefSignPinCommand());
	}

	public void setSignPIN(String currentPIN, String newPIN) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_SETSIGNPIN);

		securityCheck();

		pinManager.setPIN(currentPIN, newPIN, PteidAPDU.getRefSignPinCommand(), mError);
	}

	public void insertSignPIN(String pin) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_INSERTSIGNPIN);

		securityCheck();

		pinManager.insertPin(PteidAPDU.getInsertPinHeader(), pin, PteidAPDU.getRefSignPinCommand(), mError);
	}

	public int getSignPUKtries() throws PinException, PTAPIException {
		securityCheck();

		return pinManager.getPinTries(PteidAPDU.getRefSignPukCommand());
	}

	public void setSignPUK(String currentPUK, String newPUK) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_SETSIGNPUK);

		securityCheck();

		pinManager.setPIN(currentPUK, newPUK, PteidAPDU.getRefSignPukCommand(), mError);
	}

	public void insertSignPUK(String puk) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_SETSIGNPUK);

		securityCheck();

		pinManager.insertPin(PteidAPDU.getINSERT_PUK_HEADER_TO_RESET_PIN(), puk, PteidAPDU.getRefSignPinCommand(),
				mError);
	}

	public int getAddressPUKtries() throws PinException, PTAPIException {
		securityCheck();

		return pinManager.getPinTries(PteidAPDU.getRefAddrPukCommand());
	}

	public void setAddressPUK(String currentPUK, String newPUK) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_SETADDRESSPUK);

		securityCheck();

		pinManager.setPIN(currentPUK, newPUK, PteidAPDU.getRefAddrPukCommand(), mError);
	}

	public void insertAddressPUK(String puk) throws PinException, WrongPinException, PTAPIException {

		String mError = (CERROR + Errors.M_INSERTADDRESSPUK);

		securityCheck();

		pinManager.insertPin(PteidAPDU.getINSERT_PUK_HEADER_TO_RESET_PIN(), puk, PteidAPDU.getRefAddrPinCommand(),
				mError);
	}

	public int getAddressPINtries() throws PinException, PTAPIException {

		securityCheck();

		return pinManager.getPinTries(PteidAPDU.getRefAddrPinCommand());
	}

	/**
	 * Despite the parameter names, both values are sent with the address PIN reference.
	 */
	public void setAddressPIN(String currentPUK, String newPUK) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_SETADDRESSPIN);

		securityCheck();

		pinManager.setPIN(currentPUK, newPUK, PteidAPDU.getRefAddrPinCommand(), mError);
	}

	public void insertAddressPIN(String puk) throws PinException, WrongPinException, PTAPIException {
		String mError = (CERROR + Errors.M_INSERTADDRESSPIN);

		securityCheck();

		pinManager.insertPin(PteidAPDU.getInsertPinHeader(), puk, PteidAPDU.getRefAddrPinCommand(), mError);
	}

	public String getCIAinfo() throws CardDataException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_GETCIAINFO;

		LOG.info("Get CIA Info");

		// Reads CIA_FILESIZE bytes from the CIA info file; convertCIAinfo then turns those bytes
		// into the returned string.
		byte[] data = cardManager.getCardData(PteidAPDU.getSelectCiaInfo(), IntConstants.CIA_FILESIZE, mError);

		return cardManager.convertCIAinfo(data, mError);

	}

	public byte[] getSOD() throws CardDataException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_GETSOD;

		LOG.info("Get SOD");

		// Returns the raw SOD bytes with no caching, so each call reads the card again;
		// validateSOD passes them to PTeidValidator.validateSOD.
		return cardManager.getCardData(PteidAPDU.getSelectSod(), IntConstants.SOD_FILESIZE, mError);

	}

	public byte[] getPK_ICC_AA() throws CardDataException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_PK_ICC_AA;

		LOG.info("Get Public Key - Card Active Authentication");

		// The key is cut from the citizen data file between offsets CAAPK_INIT and CAAPK_EOF;
		// validateSOD uses it as the fourth data group.
		byte[] data = cardManager.getFileData(PteidAPDU.getSelectCitizenData(), IntConstants.CAAPK_INIT, IntConstants.CAAPK_EOF, mError);

		return data;

	}

	/**
	 * Builds a leaf, sub-CA and root list for AUTH or SIGN, compared case-insensitively, each
	 * certificate from cache or card. For any other name the leaf and sub-CA stay null and only
	 * the root is read before createChain; a null name throws NullPointerException at the first
	 * comparison.
	 */
	public List<Certificate> getCertChain(String certName) throws PTAPIException, CertificatesException {

		securityCheck();

		String mError = (CERROR + Errors.M_GETCERTCHAIN);

		byte[] certFolha = null;
		byte[] certCA = null;
		byte[] certRoot = null;

		if (certName.equalsIgnoreCase("AUTH")) {
			certFolha = getCertAuth();
			certCA = getCertAuthSubCA();

		} else if (certName.equalsIgnoreCase("SIGN")) {
			certFolha = getCertSign();
			certCA = getCertSignSubCA();
		}

		// Both chains share the root, so it is read whatever certName is.
		certRoot = getCertRoot();

		return CertificatesUtils.createChain(mError, certFolha, certCA, certRoot);

	}

	public byte[] getCertSign() throws CertificatesException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_GETCERTSIGN;

		LOG.info("Select citizen signature certificate");

		// Lazy cache: the card is read only while the bean holds no signature certificate. The
		// bean comes from getInstance() rather than a field, so the cache does not belong to this
		// object.
		if (PteidCertificatesBean.getInstance().getCertSign() == null) {

			byte[] certSign = certManager.readCert(PteidAPDU.getSelectCertSign(), mError);

			PteidCertificatesBean.getInstance().setCertSign(certSign);

		}

		return PteidCertificatesBean.getInstance().getCertSign();
	}

	public byte[] getCertRoot() throws CertificatesException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_GETCERTROOT;

		LOG.info("Select root certificate");

		// Same read-once-then-cache pattern as getCertSign, for the root certificate.
		if (PteidCertificatesBean.getInstance().getCertRoot() == null) {

			byte[] certRoot = certManager.readCert(PteidAPDU.getSelectCertRoot(), mError);

			PteidCertificatesBean.getInstance().setCertRoot(certRoot);

		}

		return PteidCertificatesBean.getInstance().getCertRoot();
	}

	public byte[] getCertAuth() throws CertificatesException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_GETCERTAUTH;

		LOG.info("Select citizen authentication certificate");

		// Same read-once-then-cache pattern, for the authentication certificate used by
		// performDigitalAuthentication.
		if (PteidCertificatesBean.getInstance().getCertAuth() == null) {

			byte[] certAuth = certManager.readCert(PteidAPDU.getSelectCertAuth(), mError);

			PteidCertificatesBean.getInstance().setCertAuth(certAuth);
		}

		return PteidCertificatesBean.getInstance().getCertAuth();
	}

	public byte[] getCertAuthSubCA() throws CertificatesException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_GETCERTSUBCA;

		LOG.info("Select auth SubCA certificate");

		// Same read-once-then-cache pattern, for the authentication sub-CA used in the AUTH chain.
		if (PteidCertificatesBean.getInstance().getCertAuthCA() == null) {

			byte[] certAuthSubCA = certManager.readCert(PteidAPDU.getSelectCertAuthSubca(), mError);

			PteidCertificatesBean.getInstance().setCertAuthCA(certAuthSubCA);

		}

		return PteidCertificatesBean.getInstance().getCertAuthCA();
	}

	public byte[] getCertSignSubCA() throws CertificatesException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_GETCERTROOTCA;

		LOG.info("Select sign SubCA certificate");

		// Same read-once-then-cache pattern, for the signature sub-CA used in the SIGN chain and
		// PKCS7.
		if (PteidCertificatesBean.getInstance().getCertSignCA() == null) {

			byte[] certSignSubCA = certManager.readCert(PteidAPDU.getSelectCertSignSubca(), mError);

			PteidCertificatesBean.getInstance().setCertSignCA(certSignSubCA);

		}

		return PteidCertificatesBean.getInstance().getCertSignCA();
	}

	public PteidBean getPersonalData() throws CitizenDataException, PTAPIException {
		securityCheck();

		String mError = CERROR + Errors.M_GETPERSONALDATA;

		// Personal data is read and parsed once; after that the loaded bean is returned without
		// touching the card. A parse failure is rethrown as CitizenDataException keeping the
		// original error code.
		if (!PteidBean.getInstance().isLoaded()) {

			LOG.info("Get citizen personal data");

			byte[] data = citizenManager.getCitizenData(PteidAPDU.getSelectCitizenData(), IntConstants.CITIZEN_FILESIZE, mError);

			try {
				PteidBean.getInstance().fillData(data);
			} catch (PteidBeanException e) {
				throw new CitizenDataException(e.getMessage(), e.getErrorCode(), e);
			}
		}

		return PteidBean.getInstance();
	}

	public PteidAddress getPersonalAddress(String pin) throws CitizenDataException, WrongPinException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_GETPERSONALADDRESS;

		// The first call reads the address file with the PIN, and fillData parses the result into
		// the cached bean.
		if (!PteidAddress.getInstance().isLoaded()) {

			LOG.info("Get citizen personal address");

			byte[] data = citizenManager.getCitizenAddress(PteidAPDU.getSelectCitizenAddress(), IntConstants.ADDRESS_FILESIZE, pin,
					CERROR + Errors.M_GETPERSONALADDRESS);

			try {
				PteidAddress.getInstance().fillData(data);
			} catch (PteidAddressException e) {
				throw new CitizenDataException(e.getMessage(), e.getErrorCode(), e);
			}
		} else {
			// address already cached: still verify the address PIN
			try {
				// Without this step a cached address would be returned with no PIN check; a
				// PinException here becomes a CitizenDataException.
				insertAddressPIN(pin);
			} catch (PinException e) {
				throw new CitizenDataException(e.getMessage(), e.getErrorCode(), e);
			}
		}

		return PteidAddress.getInstance();
	}

	public String getNotepad() throws NotepadException, PTAPIException {
		securityCheck();

		String mError = CERROR + Errors.M_GETPUBLICNOTEPAD;

		LOG.info("Get Public Notepad data");

		// Each call reads NOTEPAD_FILESIZE bytes and decodes them as UTF-8; the notepad is never
		// cached.
		byte[] data = notepadManager.readNotepad(PteidAPDU.getSelectNotepad(), IntConstants.NOTEPAD_FILESIZE, mError);

		return notepadManager.encodingUTF8Data(data, CERROR + Errors.M_GETPUBLICNOTEPAD);
	}

	public void setNotepad(String pin, byte[] data) throws NotepadException, WrongPinException, PTAPIException {
		securityCheck();

		String mError = CERROR + Errors.M_SETPUBLICNOTEPAD;

		LOG.info("Update Public Notepad");

		// The PIN and raw bytes go together to the notepad manager, which performs the update on
		// the notepad file.
		notepadManager.updateNotepad(pin, data, PteidAPDU.getSelectNotepad(), mError);
	}

	public boolean getActivatedState() throws CardDataException, PTAPIException {
		securityCheck();

		String mError = CERROR + Errors.M_GETACTIVATEDSTATE;

		boolean status = false;

		LOG.info("Get Card Activated State");

		byte[] data = cardManager.getCardData(PteidAPDU.getSelectTraceCard(), IntConstants.TRACE_FILESIZE, mError);

		// Only the last byte of the trace file counts, and only the value 1 means activated. For
		// example, data ending in 0x01 gives true, while data ending in 0x00 or an empty array
		// gives false.
		if (data.length > 0) {

			int result = data[data.length - 1];

			if (result == 1) {
				status = true;
			} else {
				status = false;
			}
		}
		return status;
	}

	public byte[] performDigitalSignature(String pin, byte[] data) throws CryptException, WrongPinException,
			CertificatesException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_PERFORMDIGITALSIGNATURE;

		byte[] signedData = null;

		LOG.info("Perform Digital Signature");

		// Signs on the card, then reads the signature certificate and checks the result with
		// digestAlgorithm; the signature is returned only after validateCryptOperation completes.
		signedData = cryptManager.performDigitalSignature(pin, data, mError);

		LOG.info("Get Signature Certificate");

		byte[] certificate = getCertSign();

		LOG.info("Perform Validation of signed data");

		PTeidValidator.validateCryptOperation(data, signedData, digestAlgorithm, certificate);

		return signedData;

	}

	public byte[] performDigitalSignature(String pin, Key privatekey, Certificate certSign, byte[] data)
			throws CryptException, WrongPinException, CertificatesException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_PERFORMDIGITALSIGNATURE;

		byte[] signedData = null;

		LOG.info("Perform Digital Signature");

		// This overload passes only the first byte of the key's encoded form to the crypt manager
		// and has no verification step, unlike the two-argument version.
		signedData = cryptManager.performDigitalSignature(pin, privatekey.getEncoded()[0], data, mError);

		return signedData;

	}

	public byte[] performPKCS7(String pin, byte[] data) throws PTAPIException, CertificatesException, CryptException,
			WrongPinException {

		securityCheck();

		String mError = Errors.ID.toString() + Errors.P_PTEID + Errors.C_PTEIDIMPL + Errors.M_PERFORMPKCS7;

		byte[] signedData = null;

		LOG.info("Build Certificates Chain");

		// The chain is the signature leaf, its sub-CA and the root, so all three are read or taken
		// from cache before any signing starts.
		List<Certificate> certChain = getCertChain("SIGN");

		LOG.info("Create Content Signer");

		// MyContentSigner receives the crypt manager, PIN and error prefix, and is the signer
		// handed to performPKCS7 together with the data and the chain.
		ContentSigner contentSigner = new MyContentSigner(cryptManager, pin, mError);

		LOG.info("Perform PKCS7");

		signedData = cryptManager.performPKCS7(contentSigner, data, certChain, mError);

		LOG.info("Perform Validation of signed data");

		// The PKCS7 structure is checked before it is returned to the caller.
		PTeidValidator.validatePKCS7(signedData);

		return signedData;
	}

	public byte[] performDigitalAuthentication(String pin, byte[] data) throws CryptException, WrongPinException,
			CertificatesException, PTAPIException {

		securityCheck();

		String mError = Errors.ID.toString() + Errors.P_PTEID + Errors.C_PTEIDIMPL
				+ Errors.M_PERFORMDIGITALAUTHENTICATION;

		byte[] signedData = null;

		LOG.info("Perform Digital Authentication");

		// Mirrors performDigitalSignature, but uses the authentication operation and verifies
		// against the authentication certificate.
		signedData = cryptManager.performDigitalAuthentication(pin, data, mError);

		LOG.info("Get Authentication Certificate");

		byte[] certificate = getCertAuth();

		LOG.info("Perform Validation of signed data");

		PTeidValidator.validateCryptOperation(data, signedData, digestAlgorithm, certificate);

		return signedData;

	}

	public byte[] performDigitalAuthentication(String pin, Key privatekey, Certificate certAuth, byte[] data)
			throws CryptException, WrongPinException, CertificatesException, PTAPIException {

		securityCheck();

		String mError = CERROR + Errors.M_PERFORMDIGITALAUTHENTICATION;

		byte[] signedData = null;

		LOG.info("Perform Digital Authentication");

		// As in the key-taking signature overload, only the first encoded key byte is passed and
		// no verification follows.
		signedData = cryptManager.performDigitalAuthentication(pin, privatekey.getEncoded()[0], data, mError);

		return signedData;

	}

	public byte[] performCVCAuthentication(byte[] randomNumberAdis) throws CryptException, PTAPIException {
		securityCheck();

		LOG.info("Perform CVC Authentication");

		// The challenge bytes go straight to the crypt manager; nothing is checked or cached here.
		return cryptManager.performCVCAuthentication(randomNumberAdis);
	}

	public byte[] getPhoto() throws CitizenDataException, PTAPIException {
		securityCheck();

		String mError = CERROR + Errors.M_GETPHOTO;

		// The photo is decoded once, and later calls return the cached JPEG2000 bytes; validateSOD
		// fills the same cache. A PhotoException is rethrown as PTAPIException, not as
		// CitizenDataException.
		if (PteidBean.getInstance().getPhoto() == null) {

			LOG.info("Get Photo - format JPEG2000");

			byte[] photoCBEFF = getPhotoCBEFF();

			try {

				LOG.debug("Decode CBEFF Structure");

				byte[] photo_withoutCBEFF = PhotoUtils.getPhotoWithoutCBEFF(photoCBEFF, mError);

				LOG.debug("Set Photo in PTeidBean");

				PteidBean.getInstance().setPhoto(photo_withoutCBEFF);

			} catch (PhotoException e) {
				throw new PTAPIException(e.getMessage(), e.getErrorCode(), e);
			}

		}

		return PteidBean.getInstance().getPhoto();

	}

	/**
	 * Reads the photo with its CBEFF wrapper from the citizen data file, from BEGIN_PHOTO to
	 * EOF_FILESIZE. It has no securityCheck of its own; getPhoto checks the gate and validateSOD
	 * raises it before calling here.
	 */
	private byte[] getPhotoCBEFF() throws CitizenDataException, PTAPIException {

		String mError = CERROR + Errors.M_GETPHOTOCBEFF;

		LOG.info("Get citizen Photo");

		byte[] dataCBEFF = citizenManager.getCitizenPhoto(PteidAPDU.getSelectCitizenData(), IntConstants.BEGIN_PHOTO, IntConstants.EOF_FILESIZE, mError);

		// Dumps the whole wrapped photo as hex at debug level.
		LOG.debug(new String(Hex.encodeHex(dataCBEFF)));

		return dataCBEFF;

	}

	/**
	 * Needs no gate and no managers, only a channel; the ATR comes back as lowercase hex, so bytes
	 * 0x3B 0x7D become "3b7d". A null channel throws NullPointerException.
	 */
	public String getATR() {
		byte[] atr = getCardChannel().getCard().getATR().getBytes();
		return new String(Hex.encodeHex(atr));
	}

	public byte[] getAppletVersion() throws CardDataException, PTAPIException {
		securityCheck();

		// Talks to the channel directly through PTeidAPDUUtils rather than through a manager.
		return PTeidAPDUUtils.getAppletVersion(getCardChannel(), PteidAPDU.getAppletIas());
	}

	/**
	 * When checkSod is true, raises the gate, reads the four data groups, the SOD and the root
	 * certificate, and validates the SOD against them. When false it only raises the gate, so
	 * later calls pass securityCheck with no validation.
	 */
	@SuppressWarnings("unused")
	public void validateSOD(boolean checkSod, String addressPin) throws PTAPIException {

		String mError = CERROR + Errors.M_VALIDATESODS;

		if (checkSod) {

			// The gate must be raised before the reads, because getPersonalData,
			// getPersonalAddress, getPK_ICC_AA, getSOD and getCertRoot all call securityCheck and
			// would otherwise throw.
			setCheckSod(true);

			try {
				LOG.info("Validate SOD");

				LOG.info("Reading Data Groups");

				PteidBean dgroup1 = getPersonalData();

				// Needs addressPin; a WrongPinException here ends validation with the gate
				// lowered.
				PteidAddress dgroup2 = getPersonalAddress(addressPin);

				byte[] photo = getPhotoCBEFF();

				// the data group covers the 34-byte CBEFF header plus the photo
				int startPhoto = IntConstants.CBEFF_HEADER;

				int photoSize = PhotoUtils.getPhotoSize(photo, mError);

				// Example: with photoSize 1000 the group is bytes 0 up to CBEFF_HEADER + 1000,
				// exclusive; if that end lies past the array length, copyOfRange pads the rest
				// with zero bytes.
				byte[] dgroup3 = Arrays.copyOfRange(photo, 0, startPhoto + photoSize);

				byte[] photo_withoutCBEFF = PhotoUtils.getPhotoWithoutCBEFF(photo, mError);

				// Filling the photo cache here means getPhoto will not read the card again after
				// validation.
				PteidBean.getInstance().setPhoto(photo_withoutCBEFF);

				byte[] dgroup4 = getPK_ICC_AA();

				byte[] sodFile = getSOD();

				byte[] rootCert = getCertRoot();

				LOG.info("Initialize validations");

                // SodManager receives the four data groups and the root certificate, and
                // PTeidValidator.validateSOD then checks the SOD file with it.
                SodManager sodManager = new SodManager(dgroup1, dgroup2, dgroup3, dgroup4, rootCert, mError);

                PTeidValidator.validateSOD(sodFile, sodManager);

			} catch (CitizenDataException e) {
				// Each of these failures lowers the gate again and rewraps the error as
				// PTAPIException with its original code.
				setCheckSod(false);
				throw new PTAPIException(e.getMessage(), e.getErrorCode(), e);
			} catch (PhotoException e) {
				setCheckSod(false);
				throw new PTAPIException(e.getMessage(), e.getErrorCode(), e);
			} catch (CardDataException e) {
				setCheckSod(false);
				throw new PTAPIException(e.getMessage(), e.getErrorCode(), e);
			} catch (CertificatesException e) {
				setCheckSod(false);
				throw new PTAPIException(e.getMessage(), e.getErrorCode(), e);
			} catch (WrongPinException e) {
				setCheckSod(false);
				throw new PTAPIException(e.getMessage(), e.getErrorCode(), e);
			} catch (SODExceptions e) {
				setCheckSod(false);
				throw new PTAPIException(e.getMessage(), e.getErrorCode(), e);
			} catch (PteidOcspException e) {
				// An OCSP failure only warns on the log and on stderr; the gate stays raised, so
				// card calls still go through.
				LOG.warn("Warning!!! OCSP Offline");
				System.err.println("Warning!!! OCSP Offline");
			}

		} else {
			// Validation is skipped on request, but the gate is opened anyway.
			this.setCheckSod(true);
		}

	}

	private void securityCheck() throws PTAPIException {

		// Every gated public method calls this first; only the public setCheckSod changes the
		// flag, and validateSOD goes through it.
		if (!isCheckSod()) {
			throw new PTAPIException("Call ValidateSod method first");
		}
	}

	/**
	 * @return the checkSod
	 */
	public boolean isCheckSod() {
		return checkSod;
	}

	/**
	 * @param checkSod
	 *            the checkSod to set
	 */
	public void setCheckSod(boolean checkSod) {
		this.checkSod = checkSod;
	}

	public void setCardChannel(CardChannel cardChannel) throws PTAPIException {

		String mError = CERROR + Errors.M_SETCARDCHANNEL + Errors.R_00;

		// A null channel is rejected and the previous channel is kept; the error code ends with
		// reason R_00.
		if (cardChannel == null) {
			LOG.debug("Setting card channel");
			LOG.debug("There is a problem with the card channel. Card channel not set");
			throw new PTAPIException("There is a problem with the card channel", mError);
		}

		this.cardChannel = cardChannel;
	}

	public CardChannel getCardChannel() {
		return cardChannel;
	}

}
