package com.elreno.project.msign.next.security.service;

import com.elreno.project.msign.next.security.CitizenCardProvider;

import java.security.Provider;
import java.util.List;

/**
 * Service of the CCIM citizen card provider: the citizen card service, which builds each
 * implementation with the provider, the algorithm and the callback handler set on it.
 */
public class CitizenCardCCIMService extends CitizenCardProvider.CitizenCardService {

    /**
     * This adds no behaviour. newInstance is inherited, so implementation classes still need the
     * (Provider, String, CallbackHandler) constructor.
     */
    public CitizenCardCCIMService(Provider provider, String type, String algorithm, String className, List<String> aliases) {
        super(provider, type, algorithm, className, aliases);
    }
}
