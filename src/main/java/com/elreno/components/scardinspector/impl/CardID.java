package com.elreno.components.scardinspector.impl;

import com.elreno.components.scardinspector.CardInterface;
import com.elreno.components.scardinspector.exceptions.GenericCardException;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CardTerminal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CardID.java. It is used for identify specific.
 * 
 */
public class CardID implements CardInterface {

    private static final Log LOG = LogFactory.getLog(CardID.class.getName());

    /**
     * Transient fields are skipped by Java serialization; only cterminal would be written, and the
     * other three come back null or false.
     */
    private transient String identifiedClass;

    private transient CardChannel cardChannel;
    
    private transient boolean cardTerminalStatus = false;

    private CardTerminal cterminal;

    /**
     * Leaves every field at its default, so the getters return null or false until the setters are
     * called.
     */
    public CardID() {
    }

    /**
     * Public constructor.
     * 
     * @param identifiedClass
     *            The card specific identified class
     * @param cardChannel
     *            The card channel
     * @param cterminal
     *            The card terminal in use.
     * @param cardTerminalStatus
     *            The card terminal status
     */
    public CardID(final String identifiedClass, final CardChannel cardChannel, final CardTerminal cterminal, boolean cardTerminalStatus) {
        this.identifiedClass = identifiedClass;
        this.cardChannel = cardChannel;
        this.cterminal = cterminal;
        this.cardTerminalStatus = cardTerminalStatus;
    }
    
    /**
     * Sets the card terminal handle.
     * 
     * @param cardTerminal the terminal handle, must not be null
     * @throws GenericCardException if the provided terminal is null
     */
    @Override
    public void setCardTerminal(CardTerminal cardTerminal)
	    throws GenericCardException {
	// Unlike the constructor and the other setters, this setter rejects null, so a terminal set
	// through it is never null.
	if(cardTerminal == null){
	    LOG.error("The provided cardTerminal handle is null");
	    throw new GenericCardException("The provided terminal handle is null");
	}
	cterminal = cardTerminal;
	LOG.debug("Terminal handle set");
    }
    
    @Override
    public CardChannel getCardChannel() {
        return cardChannel;
    }

    
    @Override
    public CardTerminal getTerminal() {
        return cterminal;
    }

    
    @Override
    public String getIdentifiedClass() {
        return identifiedClass;
    }

    
    @Override
    public void setIdentifiedClass(final String identifiedClass) {
        this.identifiedClass = identifiedClass;
    }

    
    @Override
    public void setCardChannel(final CardChannel cardChannel) {
        this.cardChannel = cardChannel;
    }

    
    /**
     * Returns only the flag as last set here; nothing in this class checks the terminal.
     */
    @Override
    public boolean getCardTerminalStatus() {
        return cardTerminalStatus;
    }

    
    @Override
    public void setCardTerminalStatus(boolean cardTerminalStatus) {
        this.cardTerminalStatus = cardTerminalStatus;
    }
}
