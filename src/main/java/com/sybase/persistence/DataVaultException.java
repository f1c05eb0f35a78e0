package com.sybase.persistence;

/** This exception is thrown when any persistence error occur inside
 * the Secure Data Vault code
 */
public class DataVaultException extends RuntimeException {
	
	/**
     * An error occurred
     */
	public static final int UNKNOWN = 0;

	/** A data vault with the specified ID alredy exists. */
    public static final int ALREADY_EXISTS = 1;

	/** A data conversion error. 
     * Errors like data type conversion or data formating error
     */
	public static final int CONVERSION_ERROR = 2;

	/** A data vault with the specified ID does not exist. */
	public static final int DOES_NOT_EXIST = 3;

	/**
     * An argument to a method was invalid
     */
	public static final int INVALID_ARG = 4;

	/**
     * The password was invalid
     */
	public static final int INVALID_PASSWORD = 5;

     /**
     * Errors retrieving data from backing store
     */
	public static final int IO_READ_ERROR = 6;

	/**
     * Errors writing data to backing store
     */
	public static final int IO_WRITE_ERROR = 7;

	/**
     * Data Vault has become locked after too many invalid attempts
     * at password entry
     */
	public static final int LOCKED = 8;

	/**
     * Name for data vault or key is longer than closure supports
     */
	public static final int NAME_TOO_LONG = 9;

	/**
     * Value would be larger than the currently implemented file
     * size, PU, chunk size, ...
     */
	public static final int VALUE_TOO_LARGE = 10;
   
    /**
     * Indicates that the target platform does not have the Content provider installed
     */
    public static final int CONTENT_PROVIDER_NOT_INSTALLED = 100;
    
    /**
     * Data type error. Happens when improper value of type is used
     */
    public static final int DATA_TYPE_ERROR = 12;
    
    /**
     * Migration of legacy data vault failed
     */
    public static final int MIGRATION_ERROR = 13;

	/**Password policy errors
	 */
	// Password is required (for action) and was not provided.
	public static final int PASSWORD_REQUIRED = 50;
	// Provided password is below policy-specified minimum length.
	public static final int PASSWORD_UNDER_MIN_LENGTH = 51;
	// Provided password does not contain one or more numerical digits, and a digit is required.
	public static final int PASSWORD_REQUIRES_DIGIT = 52;
	// Provided password does not contain one or more uppercase alphabetic characters, and the same is required.
	public static final int PASSWORD_REQUIRES_UPPER = 53;
	// Provided password does not contain one or more lowercase alphabetic characters, and the same is required.
	public static final int PASSWORD_REQUIRES_LOWER = 54;
	// Provided password does not contain one or more non-alphanumeric characters, and the same is required.
	public static final int PASSWORD_REQUIRES_SPECIAL = 55;
	// Provided password contains fewer unique/distinct characters than the policy-supplied minimum unique characters requirement.
	public static final int PASSWORD_UNDER_MIN_UNIQUE = 56;
	// The provided password has exceeded its maximum allowed age (days) and must be replaced.
	public static final int PASSWORD_EXPIRED = 57;
    
	
	private static final long serialVersionUID = 1383990814595022719L;

	/**
	 * integer value of the error code;
	 */
	private int m_iErrorCode = UNKNOWN;
    
    private DataVault.DVPasswordPolicy dvPasswordPolicy = null;
	
	/**
	 * Unchecked, so callers need not declare it. The error code, not the exception type, tells
	 * failures apart. The code is stored as given and is not checked against the constants above.
	 */
	public DataVaultException(String in_sLocalizedMsg, int in_iErrorCode, Throwable in_Cause) {
        super(in_sLocalizedMsg, in_Cause);
        setErrorCode(in_iErrorCode);
    }

    public DataVaultException(String in_sLocalizedMsg, int in_iErrorCode) {
        super(in_sLocalizedMsg);
        setErrorCode(in_iErrorCode);
    }
    
    /**
     * Attaches a password policy that getDvPasswordPolicy returns. The other constructors leave it
     * null.
     */
    public DataVaultException(String in_sLocalizedMsg, int in_iErrorCode, DataVault.DVPasswordPolicy ve_passwordPolicy) {
        super(in_sLocalizedMsg);
        setErrorCode(in_iErrorCode);
        dvPasswordPolicy = ve_passwordPolicy;
    }
	
	/**
	 * Retrieve the error code for the exception.  If no error code was 
	 * assigned during construction then UNKNOWN is returned
	 * @return 
	 * the error code
	 */
	public int getErrorCode()
	{
		return m_iErrorCode;
	}

    /**
     * Null unless the policy constructor was used.
     */
    public DataVault.DVPasswordPolicy getDvPasswordPolicy() {
        return dvPasswordPolicy;
    }

    /**
     * Private, so the code is fixed once the exception is built.
     */
    private void setErrorCode(int in_iCode)
	{
		m_iErrorCode = in_iCode;
	}
}
