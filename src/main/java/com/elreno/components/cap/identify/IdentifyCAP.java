package com.elreno.components.cap.identify;

import com.elreno.components.cap.CAPInterface;
import com.elreno.components.cap.enums.CapConstants;
import com.elreno.components.cap.enums.Errors;
import com.elreno.components.cap.exceptions.CAPException;
import com.elreno.components.cap.exceptions.CAPFactoryException;
import com.elreno.components.cap.exceptions.ConfiguratorPropsCAPException;
import com.elreno.components.smartcard.ATR;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CardException;
import com.elreno.components.smartcard.CardTerminal;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * In order to identify if a card is compliant with Cap or not, a mask read
 * from the configuration file is applied both to the card ATR and to the
 * configured ATR, and the two results are compared in order to validate.<br />
 * This process also obtains the classes needed to handle the Cap protocol, and
 * other settings like the server, posts, messages and trust store password.
 * 
 */
public final class IdentifyCAP {

	// Logger
	private static final Log LOG = LogFactory.getLog(
			IdentifyCAP.class);
	
	/**
	 * Constant string for CERROR.
	 */
	private static final String CERROR = Errors.C_IDENTIFYCAP.toString();
	
	/**
	 * Private constructor for IdentifyCAP.
	 */
	private IdentifyCAP() {
		
	}

	/**
	 * Using a CardTerminal object, it is possible to validate if the current
	 * card is compliant, and also get the Cap object needed to support Cap
	 * operations.
	 * 
	 * @param cardTerminal
	 * 		The CardTerminal with the card inserted.
	 * @param errorID
	 * 		The part of the error code from the PP.
	 * @return
	 * 		Returns the Cap object instance if the card is recognized.
	 * @throws CAPException
	 * 		If an error is found validating card or the process fails
	 */
	public static CAPInterface identifyCardCAP(
			final CardTerminal cardTerminal,
			final String errorID) throws
			CAPException {
		// Needed for indicating the module where the error was thrown
		CapConstants.setErrorIDPP(errorID);

		// Depends on setErrorIDPP above, so this prefix is the errorID passed in.
		final String mError = CapConstants.getErrorIDPP()
				+ CERROR + Errors.M_IDENTIFYCARDCAP;

		try {
			LOG.debug("Loading properties files");
			final ConfiguratorPropsCAP cuc = ConfiguratorPropsCAP
					.getInstance();

			LOG.debug("Identify Applet CAP in selected card ");

			// Get the ATR from the card
			LOG.debug("Getting card ATR");
			// Opens a T=0 connection only to read the ATR. buildCAPInterface connects again to get
			// the channel.
			final ATR atr = cardTerminal.connect("T=0").getATR();

			LOG.debug("Card ATR: "
					+ new String(Hex.encodeHex(atr.getBytes())));

			LOG.debug("Getting list of class who will handle card ID");
			final List<String> ctidl = cuc.getClassToIdList();

			LOG.debug("Running through the list");
			// Classes are tried in file order and the first match wins, so more specific ATR
			// entries must come earlier.
			for (final String classID : ctidl) {

				final String capTAG = classID;

				LOG.debug("For class " + classID);

				// A class with no ATR or mask entry throws and ends the whole search instead of
				// skipping to the next class.
				String atrS = cuc.getAtr(capTAG);

				LOG.debug("Prop ATR: " + atrS);

				final String atrMaskS = cuc.getAtrMask(capTAG);

				// Apply the class mask to the card ATR and the configured ATR.
				final byte[] maskedATRCard = maskATR(atr.getBytes(), 
						Hex.decodeHex(atrMaskS.toCharArray()));
				// Hex that cannot be decoded throws DecoderException, which maps to result code
				// 10.
				final byte[] maskedATRConf = maskATR(
						Hex.decodeHex(atrS.toCharArray()),
						Hex.decodeHex(atrMaskS.toCharArray()));

				if (maskedATRCard != null && maskedATRConf != null
						&& Arrays.equals(
								maskedATRCard, maskedATRConf)) {

					// Successs! Step out of this
					return buildCAPInterface(capTAG, cardTerminal);

				} else {
					// Did not match try the next...
					LOG.debug("Failed. Trying next or exiting loop");
				}
			}
			// Did not find anything so lets throw an exception
			LOG.error("Not found any implementations of CAP");
			// Thrown without an error code, so callers get the empty string from getErrorCode.
			throw new CAPException("Not found any implementations of CAP");
		} catch (final CardException e) {
			LOG.error(e.getMessage(), e);
			throw new CAPException(e.getMessage(),
					mError + Errors.R_00, e);
		} catch (final ConfiguratorPropsCAPException e) {
			LOG.error(e.getMessage(), e);
			// The inner exception's own error code is kept rather than replaced with this method's
			// code.
			throw new CAPException(e.getMessage(), e.getErrorCode(), e);
		} catch (final DecoderException e) {
			LOG.error(e.getMessage(), e);
			throw new CAPException(e.getMessage(),
					mError + Errors.R_10, e);
		} catch (final CAPFactoryException e) {
			LOG.error(e.getMessage(), e);
			throw new CAPException(e.getMessage(), e.getErrorCode(), e);
		}

	}
	
	/**
	 * Build the CAPInterface based on the information read in order
	 * to support the CAP operations.
	 * 
	 * @param capTAG
	 * 		The configuration tag of the matching CAP class.
	 * @param cardTerminal
	 * 		The CardTerminal with the card inserted.
	 * @return
	 * 		The CAPInterface interface to perform common Cap operations.
	 * @throws ConfiguratorPropsCAPException
	 * 		Thrown if some of the information read from the configuration file
	 * 		is found wrong or does not exist.
	 * @throws CardException
	 * 		Thrown if an error is found performing card operations
	 * @throws CAPFactoryException
	 * 		Thrown if an error is found creating the CAP object
	 */
	private static CAPInterface buildCAPInterface(
			final String capTAG,
			final CardTerminal cardTerminal)
					throws ConfiguratorPropsCAPException,
					CardException,
					CAPFactoryException {

		LOG.debug("Loading properties files");
		final ConfiguratorPropsCAP cuc = ConfiguratorPropsCAP
				.getInstance();
		
		// All configuration is read before the card is touched, so a missing key fails before a
		// second connection is opened.
		final String capClassPath = cuc.getPath(capTAG);
		final String server = cuc.getServer(capTAG);
		final String trustKSPassword = cuc.getTrustStorePassword(capTAG);
		final List<String> listPosts = cuc.getPosts(capTAG);
		final List<String> listMessages = cuc.getMessages(capTAG);
		
		final CardChannel cardChannel = cardTerminal.connect("T=0")
				.getBasicChannel();
		
		// Obtain the implementation.
		LOG.debug("Get CAP implementation");
		final CAPInterface capImpl =
				CAPFactory.getCAPInstance(capClassPath);

		// initializer is the only setup shown, and it runs before the instance is returned.
		capImpl.initializer(server, trustKSPassword, listPosts,
				listMessages, cardChannel);
		
		return capImpl;
		
	}

	/**
	 * Applies the mask to the ATR byte by byte (bitwise AND).
	 * 
	 * @param atr
	 * 		The ATR to mask.
	 * @param atrm
	 * 		The mask to apply.
	 * @return
	 * 		The masked ATR, or null if the lengths differ.
	 */
	private static byte[] maskATR(final byte[] atr, final byte[] atrm) {

		byte[] masked = null;

		// Mismatched lengths give null rather than an exception; the caller reads null as no
		// match.
		if (atr.length == atrm.length) {
			masked = new byte[atr.length];
			for (int i = 0; i < atr.length; i++) {
				masked[i] = (byte) (atr[i] & atrm[i]);
			}
		}
		return masked;
	}



}
