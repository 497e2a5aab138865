/*
 * Checked exception whose message is the given class simple name.
 */
package com.elreno.project.msign.next.sign.web.exceptions;

public class NoMappingForClassException extends Exception {

    public NoMappingForClassException(String classSimpleName) {
        super(classSimpleName);
    }
}
