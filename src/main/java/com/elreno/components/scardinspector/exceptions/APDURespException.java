package com.elreno.components.scardinspector.exceptions;

/**
 * Exception for APDU response errors.
 */
public class APDURespException extends SuperScardInspectorException {
	/**
	 * Must be serialisable ;)
	 */
	private static final long serialVersionUID = 977478161685019769L;

	/**
	 * Empty constructor. Just returns this exception.
	 */
	public APDURespException()
	{
		// Delegates to the superclass, which leaves the error code as an empty string rather than
		// null.
		super();
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified message.
	 * @param m message
	 */
	public APDURespException(String m)
	{
		// The error code becomes an empty string, so getErrorCode never returns null for this
		// form.
		super(m);
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified error and message.
	 * @param m message
	 * @param err error
	 */
	public APDURespException(String m, String err)
	{
		// The err value is kept as the mnemonic code and is passed on unchanged, even when it is
		// null.
		super(m, err);
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified message and cause.
	 * @param m message
	 * @param e cause
	 */
	public APDURespException(String m, Exception e)
	{
		// The cause is chained for stack traces, and the error code is left as an empty string.
		super(m, e);
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified error, cause and message.
	 * @param m message
	 * @param err error
	 * @param e cause
	 */
	public APDURespException(String m, String err, Exception e)
	{
		super(m, err, e);
	}
}
