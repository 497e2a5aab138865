/*
 * Detects whether any card reader holds a card whose ATR is in a configured list, and gives access
 * to that card's personal data, address data and security provider. initialize runs the parent
 * setup, then sets the presence flag from an ATR scan of every terminal. Any failure during the
 * scan marks the device absent instead of failing initialize. getPersonalInfo and getAddressInfo
 * follow the same steps: look up a service of type "PersonalInfo" or "AddressInfo" under keystore
 * type "CC", give it the callback's handler, then call newInstance and read the data. loadProvider
 * builds the card provider inside a privileged block.
 */
package com.elreno.project.msign.next.device.spi;

import com.elreno.project.msign.next.common.device.device.GeneralCertificatePCSCDevice;
import com.elreno.project.msign.next.security.CitizenCardAddressInfoService;
import com.elreno.project.msign.next.security.CitizenCardPersonalInfoService;
import com.elreno.project.msign.next.security.CitizenCardProvider;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Provider;
import java.security.ProviderException;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CitizenCardDevice implementation with PTeid Middleware library access.
 * Citizen Card. <br/>
 */
public class CitizenCardDevicePTeid extends GeneralCertificatePCSCDevice
{
    /**
     * Debug logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CitizenCardDevicePTeid.class.getName());

    /**
     * The keystore type
     */
    public static final String KEYSTORE_TYPE = "CC";

    @Override
    public void initialize() throws IOException
    {
        super.initialize();
        try
        {
            LOGGER.info("Check if at least one CC presents. If not, device is not avalible");
            // The presence flag comes only from the ATR scan below, so a reader with no card, or
            // with a card whose ATR is not listed, marks the device absent.
            setDevicePresent(isDeviceWithCCPresent());
        }
        catch (Exception e)
        {
            // Any exception from the scan ends up here and leaves the device absent, so initialize
            // completes normally. This includes a CardException from listing terminals.
            LOGGER.error("Can't init CitizenCardDevicePTeid device", e);
            setDevicePresent(false);
        }
    }

    /**
     * Check if the device is card terminal with Citizen Card
     * 
     * @throws CardException
     */
    private boolean isDeviceWithCCPresent() throws CardException
    {

        // Entries are split on commas and are not trimmed. Each entry must equal the whole
        // lowercase hex ATR string exactly. For example, "3b65" matches ATR bytes 0x3B 0x65, but "
        // 3b65" with a leading space does not.
        List<String> atrs = Arrays.asList(getConfiguration().getProperty("atr.regexp.list").split(","));
        // list the terminals
        TerminalFactory factory = TerminalFactory.getDefault();
        CardTerminals terminals = factory.terminals();

        // Terminals are tried in list order, and the first terminal whose card matches ends the
        // scan with true.
        for (CardTerminal terminal : terminals.list())
        {
            try
            {
                // "*" lets javax.smartcardio choose any available protocol. connect throws when
                // the terminal has no card, and the catch below skips to the next terminal.
                Card card = terminal.connect("*");
                ATR atr = card.getATR();
                for (String atrString : atrs)
                {
                    if (atrString.equals(Hex.encodeHexString(atr.getBytes())))
                    {
                        return true;
                    }
                }
            }
            catch (Exception ex)
            {
                // not card presented
            }
        }
        // Reached when no terminal holds a matching card, including when the terminal list is
        // empty.
        return false;
    }

    @Override
    public String getConfigurationFilename()
    {
        return "/citizencard-pteid.properties";
    }

    @Override
    public Principal getPersonalInfo(Provider securityProvider, KeyStore.CallbackHandlerProtection callback)
            throws GeneralSecurityException
    {
        // initialize personal info service
        Provider.Service pis = securityProvider.getService("PersonalInfo", CitizenCardDevicePTeid.KEYSTORE_TYPE);

        // set the callback handler
        ((CitizenCardProvider.CitizenCardService) pis).setCallbackHandler(callback.getCallbackHandler());

        // create the personal info service
        CitizenCardPersonalInfoService pisNew = (CitizenCardPersonalInfoService) pis.newInstance(null);

        // get the personal info
        return pisNew.getPersonalInfo();
    }

    @Override
    public Principal getAddressInfo(Provider securityProvider, KeyStore.CallbackHandlerProtection callback)
            throws GeneralSecurityException
    {
        // initialize address info service
        Provider.Service ais = securityProvider.getService("AddressInfo", CitizenCardDevicePTeid.KEYSTORE_TYPE);

        // set the callback handler
        ((CitizenCardProvider.CitizenCardService) ais).setCallbackHandler(callback.getCallbackHandler());

        // create the address info service
        CitizenCardAddressInfoService aisNew = (CitizenCardAddressInfoService) ais.newInstance(null);

        // get the address info
        return aisNew.getAddressInfo();
    }

    @Override
    public String getKeystoreType()
    {
        return CitizenCardDevicePTeid.KEYSTORE_TYPE;
    }

    /**
     * Load the Citizen Card security provider for the given slot.
     * 
     * @param cfg
     *            InputStream for the device configuration (not used).
     * @param slot
     *            the card slot to use.
     */
    @Override
    public Provider loadProvider(InputStream cfg, final Integer slot) throws ProviderException 
    {
        try 
        {
            // doPrivileged runs the constructor with this class's own permissions rather than
            // those of the callers on the stack. A checked exception thrown by the constructor
            // arrives wrapped in PrivilegedActionException.
            return AccessController.doPrivileged(new PrivilegedExceptionAction<Provider>() 
            {
                @Override
                public Provider run() throws Exception 
                {
                    // Only the slot reaches the provider; the cfg stream is ignored.
                    return new CitizenCardProvider(slot);
                }
            });
        } 
        catch (PrivilegedActionException e) 
        {
            // The wrapped cause is unwrapped, logged and rethrown as the unchecked
            // ProviderException, which is the only exception loadProvider declares.
            Exception cause = e.getException();
            LOGGER.warn(cause.getMessage());
            throw new ProviderException(cause);
        }
    }
}
