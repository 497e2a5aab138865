package com.elreno.components.scardinspector;

import com.elreno.components.scardinspector.exceptions.GenericCardException;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CardTerminal;

/**
 * 
 * Implementations will be used by identified cards.
 * Will expose all necessary internals of the identified card via its inheritors.
 * 
 * @see com.elreno.components.scardinspector.impl.CardID
 *
 */
public interface CardInterface {

	/**
	 * Sets the card reader.
	 * @param userTerminal card reader
	 * @throws GenericCardException 
	 */
	void setCardTerminal(CardTerminal userTerminal) throws GenericCardException;
	
	/**
	 * Gets the card reader.
	 * @return user reader
	 */
	CardTerminal getTerminal();
	
	/**
	 * Sets card communication channel.
	 * @param cardChannel card channel
	 */
	void setCardChannel(CardChannel cardChannel);
	
	/**
	 * Gets card communication channel.
	 * @return card channel
	 */
	CardChannel getCardChannel();
	
	/**
	 * Sets identified class that inherits from card identification.
	 * @param identifiedClass class
	 */
	void setIdentifiedClass(String identifiedClass);
	
	/**
	 * Gets identified class that inherits from card identification.
	 * @return class
	 */
	String getIdentifiedClass();
	
	/**
	 * Gets card reader connection status.
	 * @return status
	 */
	boolean getCardTerminalStatus();
	
	/**
	 * Sets card reader connection status.
	 * @param status status
	 */
	void setCardTerminalStatus(boolean status);
}
