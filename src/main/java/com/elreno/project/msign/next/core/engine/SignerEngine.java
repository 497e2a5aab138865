package com.elreno.project.msign.next.core.engine;

import com.elreno.project.msign.next.common.local.model.LocalSignatureResult;
import com.elreno.project.msign.next.core.exception.PinLockedException;
import com.elreno.project.msign.next.core.exception.UserCancelException;
import com.elreno.project.msign.next.core.model.Operation;

import java.security.SignatureException;
import java.util.List;

/**
 * Implementations return one result per hash object; errors that stop the whole operation become a
 * list of error results, not exceptions.
 */
public interface SignerEngine {

   /**
    * Sign an operation with a certain certificate that belongs to a certain device
    *
    * @param operation Operation object
    * @return List<LocalSignatureResult> Result object
    * @throws SignatureException Signature Exception
    * @throws UserCancelException User canceled the sign (If he didn't input the pin)
    * @throws PinLockedException Pin locked
    */
   public List<LocalSignatureResult> sign(Operation operation) throws SignatureException, UserCancelException, PinLockedException;

}
