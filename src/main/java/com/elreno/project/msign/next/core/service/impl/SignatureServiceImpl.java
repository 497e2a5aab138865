/*
 * Dispatches a signing operation to a signer engine chosen by the operation's device type and
 * returns that engine's per-document results. One shared instance is created lazily by the
 * synchronized factory method. A new engine object is built on each sign call, so no engine state
 * carries over from one operation to the next.
 */
package com.elreno.project.msign.next.core.service.impl;

import com.elreno.project.msign.next.common.local.model.LocalSignatureResult;
import com.elreno.project.msign.next.core.engine.impl.CCIMSignerEngine;
import com.elreno.project.msign.next.core.engine.impl.MSCSignerEngine;
import com.elreno.project.msign.next.core.engine.impl.PKCS11SignerEngine;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.SignatureService;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureServiceImpl implements SignatureService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SignatureServiceImpl.class);
    private static SignatureServiceImpl signatureServiceImpl;

    private SignatureServiceImpl() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SignatureService getSignatureService() {
        if (signatureServiceImpl == null) {

            LOGGER.info("First init of @DeviceLoader");
            signatureServiceImpl = new SignatureServiceImpl();
        }
        return signatureServiceImpl;
    }

    /**
     * Sign the operation with the signer engine matching its device type
     */
    @Override
    public List<LocalSignatureResult> sign(Operation currentOperation) throws UserCancelException, PinLockedException {
        // Four device types fall through to the shared PKCS#11 engine. Any type not listed yields
        // an empty list rather than an exception, so callers get no results instead of an error.
        switch (currentOperation.getDeviceType()) {
            case CC_PTEID:
                return new CCIMSignerEngine().sign(currentOperation);
            case WIN_KEYSTORE:
                return new MSCSignerEngine().sign(currentOperation);
            case MTC_TOKEN:
            case SMARTCARD_BIT4_TOUCHSIGN:
            case SMARTCARD:
            case CC_PKCS11:
                return new PKCS11SignerEngine().sign(currentOperation);
            default:
                return Collections.emptyList();
        }
    }
}
