/*
 * Reports a missing directory by putting its path in the message.
 */
package com.elreno.components.commonmessageresolver.exception;

public class DirectoryNotExistsException extends CommonMessageResolverGeneralException {
    public DirectoryNotExistsException(String pathToDirectory) {
        super("Directory " + pathToDirectory + " doesn't exist");
    }
}
