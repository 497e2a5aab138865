/*
 * Picks which applet the citizen card answers to and returns the service that matches it.
 * startCitizenCardService first tries to select the IAS07 applet and tries IAS5 only if that
 * selection throws. The enum value of whichever attempt succeeds is then mapped to one of two
 * services built in the constructor. If both selections fail, both errors are logged and
 * UnsupportedCitizenCardType is thrown, so no service is returned.
 */
package com.elreno.components.ccim.cc.prt.manager.service;

import com.elreno.components.ccim.cc.prt.common.dto.applet.PortugueseCitizenCardApplet;
import com.elreno.components.ccim.cc.prt.common.exception.AppletSelectionException;
import com.elreno.components.ccim.cc.prt.common.exception.UnsupportedCitizenCardType;
import com.elreno.components.ccim.cc.prt.common.service.IPortugueseCitizenCardService;
import com.elreno.components.ccim.cc.prt.ias07.service.PortugueseCitizenCardServiceIAS07;
import com.elreno.components.ccim.cc.prt.ias5.service.PortugueseCitizenCardServiceIAS5;
import com.elreno.components.ccim.common.handler.CommunicationHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortugueseCitizenCardInteractionManager {

    private static final Logger logger = LoggerFactory.getLogger(PortugueseCitizenCardInteractionManager.class);

    /**
     * Both services are built up front around the same CommunicationHandler instance, so their
     * APDUs go through one handler.
     */
    private final PortugueseCitizenCardServiceIAS07 portugueseCitizenCardServiceIAS07;
    private final PortugueseCitizenCardServiceIAS5 portugueseCitizenCardServiceIAS5;


    public PortugueseCitizenCardInteractionManager(CommunicationHandler communicationHandler) {
        this.portugueseCitizenCardServiceIAS07 = new PortugueseCitizenCardServiceIAS07(communicationHandler);
        this.portugueseCitizenCardServiceIAS5 = new PortugueseCitizenCardServiceIAS5(communicationHandler);
    }

    protected PortugueseCitizenCardApplet startCitizenCardApplet() throws UnsupportedCitizenCardType {
        //Trying to select IAS07 applet
        try {
            // IAS07 is tried first, so a card that accepts it never reaches the IAS5 attempt.
            portugueseCitizenCardServiceIAS07.selectCitizenCardIAS07Applet();
            return PortugueseCitizenCardApplet.IAS07;
        } catch (final AppletSelectionException ias07AppletSelectionException) {
            logger.info("An error occurred selecting IAS07 applet, trying to select IAS5 applet");

            //Trying to select IAS5 applet
            try {
                portugueseCitizenCardServiceIAS5.selectCitizenCardIAS5Applet();
                return PortugueseCitizenCardApplet.IAS5;
            } catch (final AppletSelectionException e) {
                logger.error("An error occurred selecting IAS07 and IAS5 applet");
                // The first exception stays in scope so both causes can be logged before the
                // single exception is thrown; neither is attached to it as its cause.
                logger.error("IAS07 applet error:", ias07AppletSelectionException);
                logger.error("IAS5 applet error:", e);

                throw new UnsupportedCitizenCardType("Error selecting citizen card applet.");

            }
        }
    }

    protected IPortugueseCitizenCardService getCitizenCardServiceByCitizenCardType(final PortugueseCitizenCardApplet portugueseCitizenCardApplet)
            throws UnsupportedCitizenCardType {
        switch (portugueseCitizenCardApplet) {
            case IAS07:
                return portugueseCitizenCardServiceIAS07;
            case IAS5:
                return portugueseCitizenCardServiceIAS5;
            // Only reached if the enum holds a value other than IAS07 and IAS5.
            default:
                throw new UnsupportedCitizenCardType("Unsupported citizen card applet.");
        }
    }

    public IPortugueseCitizenCardService startCitizenCardService() throws UnsupportedCitizenCardType {
        final PortugueseCitizenCardApplet portugueseCitizenCardApplet = this.startCitizenCardApplet();
        return this.getCitizenCardServiceByCitizenCardType(portugueseCitizenCardApplet);
    }
}
