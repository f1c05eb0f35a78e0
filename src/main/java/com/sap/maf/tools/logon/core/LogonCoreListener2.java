package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;

/**
 * Interface that defines the methods that can be used as an alternative to {@link LogonCoreListener#registrationFinished(boolean, String, int, com.sybase.persistence.DataVault.DVPasswordPolicy)} 
 */
@Deprecated
public interface LogonCoreListener2 extends LogonCoreListener {
	
	/** 
	 * Detail code for SSL Handshake exception.
	 */
	int DETAIL_ERROR_SSL_HANDSHAKE = 5000;
	/** 
	 * Detail code when the server certificate is not trusted, or hostname-mismatched.
	 */
	int DETAIL_ERROR_CERTIFICATE = 5001;
	/**
	 * Detail code when the host of the used URL is unknown.
	 */
	int DETAIL_ERROR_UNKNOWN_HOST = 5002;
	/** 
	 * Indicates that network connection is not established yet.
	 */
	int DETAIL_ERROR_NETWORK_NOT_CONNECTED = 5003;
	/**
	 * Indicates problems with the connectivity.
	 */
	int DETAIL_ERROR_CONNECTION = 5004;
	
	/**
	 * Used to signal logon process has finished with either success or failure. 
	 * @param outcome the registration outcome
	 */
	void registrationFinished(IRegistrationOutcome outcome);
}
