package com.elreno.components.scardinspector.exceptions;

/**
 * Exception for card terminal utility errors.
 */
public class CardTerminalUtilsException extends SuperScardInspectorException {
	/**
	 * Must be serialisable ;)
	 */
	private static final long serialVersionUID = 9008290537169091513L;

	/**
	 * Empty construtor. Just returns this exception.
	 */
	public CardTerminalUtilsException()
	{
		// Passes to the superclass, which keeps the error code as an empty string instead of null.
		super();
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified message.
	 * @param m message
	 */
	public CardTerminalUtilsException(String m)
	{
		// Only the message is given, so the error code stays as an empty string.
		super(m);
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified message and cause.
	 * @param m message
	 * @param e cause
	 */
	public CardTerminalUtilsException(String m, Exception e)
	{
		// The cause is chained through Throwable, and the mnemonic code stays an empty string.
		super(m, e);
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified error and message.
	 * @param m message
	 * @param err error
	 */
	public CardTerminalUtilsException(String m, String err)
	{
		// Stores err as the mnemonic code, which callers read through getErrorCode.
		super(m, err);
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified error, cause and message.
	 * @param m message
	 * @param err error
	 * @param e cause
	 */
	public CardTerminalUtilsException(String m, String err, Exception e)
	{
		// Message, cause and code are all kept, and err is passed on unchanged even if it is null.
		super(m, err, e);
	}
}
