package com.elreno.project.msign.next.core.service;

import com.elreno.project.msign.next.common.local.model.LocalResultStatus;

/**
 * Interface for the Common Message Resolver service
 *
 */
public interface CommonMessageResolverService {

    /**
     * Returns the local result status by exception
     *
     * @param ex
     * @return the {@link LocalResultStatus}
     */
    LocalResultStatus getLocalResultStatusByException(Exception ex);

    /**
     * Returns the local result status by status message
     *
     * @param statusMessage
     * @return the {@link LocalResultStatus}
     */
    LocalResultStatus getLocalResultStatus(String statusMessage);

    /**
     * Returns the local result status by status message and exception
     *
     * @param statusMessage
     * @param ex
     * @return the {@link LocalResultStatus}
     */
    LocalResultStatus getLocalResultStatus(String statusMessage, Exception ex);

    /**
     * Returns the local result status
     *
     * @return the {@link LocalResultStatus}
     */
    LocalResultStatus getLocalResultStatusSuccess();

}
