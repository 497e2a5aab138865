/*
 * Checked exception built only from a message, with no constructor that takes a cause.
 */
package com.elreno.project.msign.next.core.exception;

public class PropertiesNotLoadException extends Exception {
        public PropertiesNotLoadException(String message){
            super(message);
        }
}
