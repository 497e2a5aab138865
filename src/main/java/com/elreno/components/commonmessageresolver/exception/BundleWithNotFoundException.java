/*
 * Signals that a message bundle file could not be opened and names its path in the message.
 */
package com.elreno.components.commonmessageresolver.exception;

public class BundleWithNotFoundException extends CommonMessageResolverGeneralException {

    public BundleWithNotFoundException(String pathToErrorBundle) {
        super("Bundle with " + pathToErrorBundle + " doesn't exist");
    }
}
