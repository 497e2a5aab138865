package com.elreno.project.msign.next.core.service;

import com.elreno.project.msign.next.common.local.model.LocalSignatureResult;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Operation;

import java.util.List;

/**
 * Interface for the Signature service
 *
 */
public interface SignatureService {

    /**
     * Signs a operation
     *
     * @param operation
     * @return the list of {@link LocalSignatureResult}
     * @throws UserCancelException
     * @throws PinLockedException
     */
    List<LocalSignatureResult> sign(Operation operation) throws UserCancelException, PinLockedException;
}
