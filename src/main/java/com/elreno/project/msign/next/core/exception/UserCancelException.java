/*
 * Checked exception with no message and no fields, so only its type carries meaning.
 */
package com.elreno.project.msign.next.core.exception;

public class UserCancelException extends Exception {
}
