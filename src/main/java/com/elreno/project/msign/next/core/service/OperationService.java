package com.elreno.project.msign.next.core.service;

import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.model.Operation;

import java.util.Collection;
import java.util.UUID;

/**
 * Interface for the Operation service
 *
 */
public interface OperationService {

    /**
     * Creates and saves a new {@link Operation} by deviceType and slot
     *
     * @param deviceType
     * @param slot
     * @return the {@link Operation}
     */
    Operation createAndSaveOperation(DeviceType deviceType, Integer slot);

    /**
     * Returns the {@link Operation} by it's id
     *
     * @param operationId
     * @return the {@link Operation}
     */
    Operation getOperationByUUID(UUID operationId);

    /**
     * Sets the current {@link Operation}
     *
     * @param operationId
     */
    void setCurrentOperation(String operationId);

    /**
     * Returns the current {@link Operation}
     *
     * @return the current {@link Operation}
     */
    Operation getCurrentOperation();

    /**
     * Deletes a {@link Operation} from it's id
     *
     * @param operationId
     */
    void deleteOperation(UUID operationId);

    /**
     * Returns a list of {@link Operation}
     *
     * @return the list of {@link Operation}
     */
    Collection<Operation> getAllOperations();

}
