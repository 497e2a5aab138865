package com.elreno.components.ccim.cc.prt.common.exception;

/**
 * Thrown when a service method receives an argument it cannot use, such as a null, empty or
 * undecodable hex string; names the parameter that was rejected.
 */
public class InvalidMethodParameterException extends Exception {

	/**
	 * Keeping this value fixed lets serialized instances stay readable as long as it is unchanged.
	 */
	private static final long serialVersionUID = -2370538671934856518L;

	/**
	 * Name of the rejected parameter.
	 */
	private final String parameterName;

	/**
	 * parameterName is stored as given and is not added to the message, so callers read it through
	 * getParameterName.
	 */
	public InvalidMethodParameterException(String message, String parameterName) {
		super(message);
		this.parameterName = parameterName;
	}

	public String getParameterName() {
		return parameterName;
	}
}
