package com.sap.mobile.lib.clientHubSLL;

/**
 * Client exception class for ClientHub. Defines the error codes.
 * 
 */
@Deprecated
public class ClientHubException extends Exception {

	/**
	 * Code 0 is never produced by the constructors shown; callers should match against the
	 * constants below.
	 */
	private int errorCode = 0;
	
	/**
	 * Error code to be returned if credentials could not be set.
	 */
	public static final int COULD_NOT_SET_CREDENTIALS 		= 1001;

	/**
	 * Error code to be returned if connection settings could not be read.
	 */
	public static final int COULD_NOT_READ_PROPERTIES 		= 1003;	

	/**
	 * Error code to be returned if credentials are not shared by the app.
	 */
	public static final int CREDENTIALS_NOT_SHAREABLE		= 1004;

	/**
	 * Error code to be returned if credentials could not be retrieved.
	 */
	public static final int UNABLE_TO_GET_CREDENTIALS		= 1005;

	/**
	 * Error code to be returned if application does not find ClientHub.
	 */
	public static final int CLIENTHUB_NOT_INSTALLED			= 1011;

	/**
	 * Error code to be returned if SecurityConfig is not set in the properties.
	 */
	public static final int SECURITY_CONFIG_UNDEFINED		= 1012;

	/**
	 * Error code to be returned if a Security Passcode is not validated.
	 */
	public static final int PASSCODE_NOT_VALIDATED			= 1013;

	/**
	 * Error code to be returned if no credentials are found.
	 */
	public static final int CREDENTIALS_NOT_FOUND_FOR_SECURTITY_CONFIG = 1014;

	/**
	 * Constructor for ClientHubException. This sets error code for the exception.
	 */
	protected ClientHubException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}
	
	/**
	 * Constructor for ClientHubException. This sets error code for the exception with detailed error message.
	 */
	protected ClientHubException(int errorCode, String detailedMessage) {
		super(detailedMessage);
		this.errorCode = errorCode;		
	}
	
	/**
	 * Method to get the error code for exception.
	 * @return error code of the exception.
	 */
	public int getErrorCode(){
		return this.errorCode;
	}
	
}
