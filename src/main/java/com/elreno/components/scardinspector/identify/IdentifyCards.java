package com.elreno.components.scardinspector.identify;

import com.elreno.components.scardinspector.CardInterface;
import com.elreno.components.scardinspector.exceptions.ConfiguratorPropsClassException;
import com.elreno.components.scardinspector.exceptions.GenericCardException;
import com.elreno.components.scardinspector.impl.CardID;
import com.elreno.components.smartcard.ATR;
import com.elreno.components.smartcard.CardException;
import com.elreno.components.smartcard.CardTerminal;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Will extract information from the card reader, the card itself, the configurations (class configuration and so) and will deduce (uugh) what kind of card is supported.
 */
public final class IdentifyCards {

	/**
	 * Running logger.
	 */
	private static final Log LOG = LogFactory.getLog(IdentifyCards.class);

	/**
	 * Private and empty constructor. No need to instantiate.
	 */
	private IdentifyCards()
	{
	}
	
	/**
	 * Will take values from {@link com.elreno.components.scardinspector.identify.ConfiguratorPropsClass}, match the card ATR against
	 * the configured supported cards and return the {@link com.elreno.components.scardinspector.CardInterface} interface;
	 *  
	 * @param cuc configuration properties
	 * @param userTerminal {@link CardTerminal} representation of the card reader
	 * @param matcher text that a configured class ID must contain to be checked
	 * @return specific {@link com.elreno.components.scardinspector.CardInterface}, or null if no class matches
	 * @throws CardException 
	 * @throws DecoderException 
	 * @throws ConfiguratorPropsClassException 
	 * @throws GenericCardException 
	 */
	public static CardInterface identify(ConfiguratorPropsClass cuc, CardTerminal userTerminal, String matcher) throws CardException, DecoderException, ConfiguratorPropsClassException, GenericCardException
	{
		LOG.debug("Getting card ATR");
		// The card is connected with the T=0 protocol only to read its ATR, and it is connected
		// again later for the channel.
		ATR atr = userTerminal.connect("T=0").getATR();
		LOG.debug("Card ATR: " + (new String(Hex.encodeHex(atr.getBytes()))));
		List<String> ctidl = null;
		String classID = null;

		LOG.debug("Getting list of class who will handle card ID");
		ctidl = cuc.getClassToIdList();


		LOG.debug("Running through the list");
		Iterator<String> iter = ctidl.iterator();
		while(iter.hasNext())
		{ 
			classID = iter.next();
			
			// Only IDs that contain matcher are checked, so an empty matcher checks every
			// configured class.
			if(!classID.contains(matcher))
			{
				continue;
			}
			
			LOG.debug("For class "+classID);

			String iasClass = classID;

			// A matching ID that has no ATR or MASK entry throws, and the rest of the list is not
			// tried.
			String atrS = cuc.getAtr(iasClass);
			LOG.debug("Prop ATR: " + atrS);
			String atrMaskS = cuc.getAtrMask(iasClass);
			// The card ATR and the configured ATR are both masked and then compared. With a mask
			// of FF00 and ATRs 3B12 and 3B99, both give 3B00 and so they match.
			byte[] maskedATRCard = maskATR(atr.getBytes(), Hex.decodeHex(atrMaskS.toCharArray()));
			byte[] maskedATRConf= maskATR(Hex.decodeHex(atrS.toCharArray()), Hex.decodeHex(atrMaskS.toCharArray()));
			// A mask whose length differs from the card ATR or the configured ATR gives null, so
			// that class is skipped.
			if(maskedATRCard != null && maskedATRConf != null && Arrays.equals(maskedATRCard, maskedATRConf) ) 
			{
				String iasClassPath = cuc.getPath(iasClass);

				CardID myCard = new CardID();
				myCard.setIdentifiedClass(iasClassPath);
				myCard.setCardTerminal(userTerminal);
				// Opens a second connection to get the basic channel for the identified card.
				myCard.setCardChannel(userTerminal.connect("T=0").getBasicChannel());
				myCard.setCardTerminalStatus(true);

				LOG.debug("Selected Smart Card Reader: " + userTerminal.getName());
				LOG.debug("Validating card ATR against class ATR");
				LOG.debug("Class of Classes to use: " + iasClass);
				LOG.debug("Success. Class that handles the card IDed has: " + iasClassPath);
				LOG.debug("Finishing the loop");

				// The first matching class in list order is returned, so the order of the
				// classtoid entries sets the priority.
				return myCard;
			}
			LOG.debug("Failed. Trying next or exiting loop");
		}
		return null;
	}

	/**
	 * Applies a bitwise AND of the array with the mask. Will be used for comparison with the class ID (provided by the configuration file).
	 * 
	 * @param atr byte array (ATR for example)
	 * @param mask byte array (mask for example)
	 * @return new byte array: atr[i] & mask[i], or null if the lengths differ
	 */
	private static byte[] maskATR(byte[] atr, byte[] mask)
	{
		// Applies the mask with a bitwise AND. It returns null when the lengths differ.
		byte[] masked = null;
		if (atr.length == mask.length)
		{
			masked = new byte[atr.length];
            for(int w=0 ; w<atr.length ; w++) {
                masked[w] = (byte)(atr[w] & mask[w]);

            }
		}
		return masked;
	}
}
