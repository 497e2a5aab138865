package com.elreno.components.scardinspector.exceptions;

/**
 * Exception for general card utility errors.
 */
public class GeneralCardsUtilsException extends SuperScardInspectorException {
	/**
	 * Must be serialisable ;)
	 */
	private static final long serialVersionUID = -3450599465026362539L;

	/**
	 * Contructor with no message. Just returns this throwable.
	 */
	public GeneralCardsUtilsException()
	{
	}

	/**
	 * Constructor with message.
	 * @see Throwable
	 * @param m message
	 */
	public GeneralCardsUtilsException(String m)
	{
		// The superclass gives this form an empty error code.
		super(m);
	}

	/**
	 * Constructor with message and cause.
	 * @see Throwable
	 * @param m message
	 * @param e cause
	 */
	public GeneralCardsUtilsException(String m, Exception e)
	{
		// The cause is chained, and the error code stays as an empty string.
		super(m, e);
	}

	/**
	 * Constructor with message and error.
	 * @see Throwable
	 * @param m message
	 * @param err error
	 */
	public GeneralCardsUtilsException(String m, String err)
	{
		// err becomes the mnemonic code returned by getErrorCode.
		super(m, err);
	}
	
	/**
	 * Constructor with message, cause and error.
	 * @see Throwable
	 * @param m message
	 * @param err error
	 * @param e cause
	 */
	public GeneralCardsUtilsException(String m, String err, Exception e)
	{
		// All three values are kept, and err is passed on unchanged even when it is null.
		super(m, err, e);
	}
}
