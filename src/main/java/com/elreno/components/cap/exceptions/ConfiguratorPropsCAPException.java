/*
 * Checked exception that ConfiguratorPropsCAP throws for missing or empty configuration values;
 * IdentifyCAP rethrows it as a CAPException carrying the same error code.
 */
package com.elreno.components.cap.exceptions;

/**
 * Exception to be throw if errors found when reading cap support component
 * configuration files.
 *
 */
public class ConfiguratorPropsCAPException extends CAPSuperException {
    
	private static final long serialVersionUID = 1896768130573764190L;

	public ConfiguratorPropsCAPException() {
		super();
	}
	
	public ConfiguratorPropsCAPException(final String mistake) {
		super(mistake);
	}
	
	/**
	 * Each per-class getter uses this form, with a code built from the error prefix set by
	 * IdentifyCAP, the component code, its method code and R_00.
	 */
	public ConfiguratorPropsCAPException(
			final String mistake,
			final String errorCode) {
		super(mistake, errorCode);
	}
	 
	
	public ConfiguratorPropsCAPException(
			final String mistake,
			final Exception e) {
		super(mistake, e);
	}
	
	public ConfiguratorPropsCAPException(
			final String mistake,
			final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
