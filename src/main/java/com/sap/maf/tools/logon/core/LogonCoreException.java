package com.sap.maf.tools.logon.core;

/**
 * This class represents exceptions that may occur within the Logon Core library
 */
@Deprecated
public class LogonCoreException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written earlier.
	 */
	private static final long serialVersionUID = 1022529251979729490L;

	/**
	 * Kept apart from the message so callers can branch on the code without parsing text.
	 */
	private final String _errorCode;

	/**
	 * Returns the error code 
	 * 
	 * @return a String with the error code
	 */
	public String getErrorCode() {
		return _errorCode;
	}

	/**
	 * @param errorCode the error code*/
	public LogonCoreException(String errorCode, String message) {
		super(message);
		_errorCode = errorCode;
	}

	/**
	 * @param errorCode the error code*/
	public LogonCoreException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		_errorCode = errorCode;
	}

}
