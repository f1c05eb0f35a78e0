package com.sap.mobile.lib.sdmconfiguration;

/**
 * Thrown when a preference cannot be read as the requested type.
 */
@Deprecated
public class SDMPreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDMPreferencesException() {
		super();
	}

	/**
	 * The cause keeps the ClassCastException that SDMPreferences wraps.
	 */
	public SDMPreferencesException(String message, Throwable cause) {
		super(message, cause);
	}
}
