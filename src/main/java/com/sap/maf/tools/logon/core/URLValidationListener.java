package com.sap.maf.tools.logon.core;

/**
 * Classes implementing this interface set their own rules for validating URLs.
 */
@Deprecated
public interface URLValidationListener {
	/**
	 * Validate integration server URLs. Any necessary logging should be done inside the implementation of the interface.
	 * 
	 * @param iServerURL The integration server URL to be validated
	 * @return true if the provided IS URL is valid, false otherwise
	 */
	boolean isValidURL(String iServerURL);
}
