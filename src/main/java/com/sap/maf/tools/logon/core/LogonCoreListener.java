package com.sap.maf.tools.logon.core;

import com.sybase.persistence.DataVault;

/**
 * Instances of this interfaces can be registered in order to be notified about the results of logon operations. 
 */
@Deprecated
public interface LogonCoreListener
{

	/** Error code for a null response */
	final static int ERROR_NULL_RESPONSE = -1;
	/**
	 * Error code for a remote exception.
	 * Check the exception message for details.
	 */
	final static int ERROR_EXCEPTION = -2;
	/**
	 * A valid IMO library could not be
	 * found on the device.
	 */
	final static int ERROR_NO_IMO_LIBRARY = -3;
	/**
	 * An invalid URL was detected upon register.
	 */
	final static int ERROR_URL_NOT_PERMITTED = 22;

	/** Error code: no network connection */
	final static int NETWORK_ERROR = 80003;
	
	/**
	 * Error in the communication
	 */
	final static int HTTP_ERROR = 80001;
	/**
	 * An authentication error.
	 */
	final static int AUTHENTICATION_ERROR = 80004;
	/**
	 * An error while parsing
	 */
	final static int PARSE_ERROR = 80002;
	
	// HTTP codes
	/**
	 * Error code: HTTP UNAUTHORIZED 
	 */
	final static int HTTP_UNAUTHORIZED = 401;
	/**
	 * Error code: HTTP NOT_FOUND 
	 */
	final static int HTTP_NOT_FOUND = 404;
	/**
	 * Error code: HTTP BAD REQUEST 
	 */
	final static int HTTP_BAD_REQUEST = 400;
	/**
	 * Error code: HTTP FORBIDDEN 
	 */
	final static int HTTP_FORBIDDEN = 403;

	
	
	/** The registration listener is null */
	final static int REGISTRATION_LISTENER_NULL = 70004;
	/** Registration failed due to an unhandled/unknown error */
	final static int REGISTRATION_FAILED_UNKNOWN_ERROR = 70003;
	/** The captcha listener is null and was used */
	final static int CAPTCHA_LISTENER_NULL = 70009;

	/**
	 * Called when the backend password change has finished.
	 */
	void backendPasswordChanged(boolean success);

	/**
	 * Called when the trace upload has finished.
	 */
	void traceUploaded();

	/**
	 * Called when the application settings were updated.
	 */
	void applicationSettingsUpdated();

	/**
	 * Called when the deregistration process has finished.  
	 */
	void deregistrationFinished(boolean success);

	/**
	 * This method is called when an async registration operation has finished.
	 * 
	 * @param success true if success, false otherwise.
	 * @param message a message that describes the outcome of the operation (could be used to display as an alert to the user)
	 * @param errorCode an error code that classifies the result of the operation
	 * @param policy the password policy on success, null otherwise
	 */
	void registrationFinished(boolean success, String message, int errorCode, DataVault.DVPasswordPolicy policy);

}
