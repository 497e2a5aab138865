package com.elreno.components.scardinspector.exceptions;

/**
 * Exception thrown by {@link com.elreno.components.scardinspector.identify.GenericCardFactory}.
 * Used when exceptions occur calling its methods.
 * 
 * @see com.elreno.components.scardinspector.identify.GenericCardFactory
 */
public class GenericCardException extends SuperScardInspectorException {
	/**
	 * Must be serialisable ;)
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Contructor with no message. Just returns this throwable.
	 */
	public GenericCardException()
	{
	}

	/**
	 * Constructor with message.
	 * @see Throwable
	 * @param m message
	 */
	public GenericCardException(String m)
	{
		// Only a message is given, so the superclass sets the error code to an empty string.
		super(m);
	}

	/**
	 * Constructor with message and cause.
	 * @see Throwable
	 * @param m message
	 * @param e cause
	 */
	public GenericCardException(String m, Exception e)
	{
		// GenericCardFactory wraps every reflection failure through this form, so the cause holds
		// the real error.
		super(m, e);
	}

	/**
	 * Constructor with message and error.
	 * @see Throwable
	 * @param m message
	 * @param err error
	 */
	public GenericCardException(String m, String err)
	{
		// err is kept as the mnemonic code.
		super(m, err);
	}
	
	/**
	 * Constructor with message, cause and error.
	 * @see Throwable
	 * @param m message
	 * @param err error
	 * @param e cause
	 */
	public GenericCardException(String m, String err, Exception e)
	{
		// Message, code and cause are all kept, and err may be null.
		super(m, err, e);
	}
}
