package com.elreno.components.scardinspector.exceptions;

/**
 * Superclass for the exceptions defined/used herein.
 *
 */
public class SuperScardInspectorException extends Exception {

	/**
	 * Must be serializable implements.
	 */
	private static final long serialVersionUID = 7365849500163124201L;

	/**
	 * Mnemonic code.
	 */
	private final String errorCode;
	
	/**
	 * Contructor with no message. Just returns this throwable.
	 */
	public SuperScardInspectorException()
	{
		super();
		// An empty string rather than null, so callers can call methods on getErrorCode's result
		// without a null check.
		this.errorCode = "";
	}
	
	/**
	 * Constructor with message.
	 * @see Throwable
	 * @param m message
	 */
	public SuperScardInspectorException(String m)
	{
		super(m);
		this.errorCode = "";
	}

	/**
	 * Constructor with message and error.
	 * @see Throwable
	 * @param m message
	 * @param err error
	 */
	public SuperScardInspectorException(String m, String err)
	{
		super(m);
		// err is stored as given, so this form is the only path by which a null code can appear,
		// apart from the three-argument form.
		this.errorCode = err;
	}
	
	/**
	 * Constructor with message and cause.
	 * @see Throwable
	 * @param m message
	 * @param e cause
	 */
	public SuperScardInspectorException(String m, Exception e)
	{
		super(m, e);
		this.errorCode = "";
	}
	
	/**
	 * Constructor with message, cause and error.
	 * @see Throwable
	 * @param m message
	 * @param err error
	 * @param e cause
	 */
	public SuperScardInspectorException(String m, String err, Exception e)
	{
		super(m, e);
		// Same as the two-argument form, with the cause chained as well.
		this.errorCode = err;
	}
	
	/**
	 * Obtains mnemonic code.
	 * @return error code
	 */
	public final String getErrorCode()
	{
		return this.errorCode;
	}
}
