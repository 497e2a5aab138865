package com.elreno.components.scardinspector.exceptions;

/**
 * Exception thrown by {@link com.elreno.components.scardinspector.identify.ConfiguratorPropsClass}.
 * Used when exceptions occur calling its methods.
 * 
 * @see com.elreno.components.scardinspector.identify.ConfiguratorPropsClass
 */
public class ConfiguratorPropsClassException extends SuperScardInspectorException {
	/**
	 * Must be serialisable ;)
	 */
	private static final long serialVersionUID = 8542925951039970253L;

	/**
	 * Empty construtor. Just returns this exception.
	 */
	public ConfiguratorPropsClassException()
	{
		// This is the form getInstance throws, so it carries no message and its error code is an
		// empty string.
		super();
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified message.
	 * @param m message
	 */
	public ConfiguratorPropsClassException(String m)
	{
		// getClassToIdList, getAtr, getPath and getAtrMask use this form and give only a message,
		// so the code is empty.
		super(m);
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified message and cause.
	 * @param m message
	 * @param e cause
	 */
	public ConfiguratorPropsClassException(String m, Exception e)
	{
		// The cause is chained through Throwable, and the error code is left as an empty string.
		super(m, e);
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified error and message.
	 * @param m message
	 * @param err error
	 */
	public ConfiguratorPropsClassException(String m, String err)
	{
		// Keeps err as the mnemonic code for callers that tell failures apart by code.
		super(m, err);
	}
	
	/**
	 * Constructs a new {@link Throwable} with the specified error, cause and message.
	 * @param m message
	 * @param err error
	 * @param e cause
	 */
	public ConfiguratorPropsClassException(String m, String err, Exception e)
	{
		// Message, code and cause are all kept, and err is passed on unchanged even if null.
		super(m, err, e);
	}
}
