/*
 * Builds failure results for a batch of hash documents, giving each document's id the same status,
 * through one lazily created shared instance.
 */
package com.elreno.project.msign.next.core.util;

import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.local.model.LocalSignatureResult;
import com.elreno.project.msign.next.core.model.HashDocument;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignerEngineUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(SignerEngineUtil.class);

    private static SignerEngineUtil signerEngineUtil;

    private SignerEngineUtil() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SignerEngineUtil getSignerEngineUtil() {
        if (signerEngineUtil == null) {
            signerEngineUtil = new SignerEngineUtil();
        }

        return signerEngineUtil;
    }


    public List<LocalSignatureResult> prepareListLocalSignatureResultWithError(List<HashDocument> hashDocuments, LocalResultStatus localResultStatus) {

        List<LocalSignatureResult> localSignatureResults = new ArrayList<>();
        // Produces one result per document in input order, each carrying only the id and the
        // status. An empty input list gives an empty result list.
        hashDocuments.forEach(hashDocument -> localSignatureResults.add(new LocalSignatureResult(hashDocument.getId(),
            localResultStatus)));

        return localSignatureResults;
    }

}
