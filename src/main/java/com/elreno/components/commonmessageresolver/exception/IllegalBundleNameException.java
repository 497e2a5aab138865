/*
 * Rejects a bundle file name pattern and quotes the required regular expression in the message.
 */
package com.elreno.components.commonmessageresolver.exception;

public class IllegalBundleNameException extends CommonMessageResolverGeneralException {

    public IllegalBundleNameException(String bundleNamePatter){
        super("Illegal bundle name patter " + bundleNamePatter + ". Must be - ^\\w+\\_%[s](\\.properties)$");
    }
}
