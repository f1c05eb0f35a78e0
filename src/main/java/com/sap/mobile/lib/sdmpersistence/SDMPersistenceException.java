package com.sap.mobile.lib.sdmpersistence;

/**
 * SDMPersistenceException class deal with persistence exception
 */
@Deprecated
public class SDMPersistenceException extends Exception {

	/**
	 * serialVersionUID for this class
	 */
	private static final long serialVersionUID = -1829084403391894125L;

	/**
	 * m_iErrorCode: error code
	 * 
	 */
	private int m_iErrorCode = 0;

	/**
	 * Creates new SDMPersistenceException object
	 * 
	 */
	public SDMPersistenceException() {

	}

	/**
	 * Creates new SDMPersistenceException object using its parameters
	 * 
	 * @param errorCode
	 *            error code
	 * @param message
	 *            error message
	 * 
	 */
	public SDMPersistenceException(int errorCode, String message) {
		super(message);
		// Only the two constructors taking an error code set it; every other constructor leaves
		// the code at 0.
		setErrorCode(errorCode);
	}

	/**
	 * Creates new SDMPersistenceException object using its parameters
	 * 
	 * @param errorCode
	 *            error code
	 * @param message
	 *            error message
	 * @param cause
	 *            exception cause
	 * 
	 */
	public SDMPersistenceException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		setErrorCode(errorCode);
	}

	/**
	 * Creates new SDMPersistenceException object using its parameters
	 * 
	 * @param message
	 *            error message
	 * 
	 */
	public SDMPersistenceException(String message) {
		super(message);
	}

	/**
	 * Creates new SDMPersistenceException object using its parameters
	 * 
	 * @param message
	 *            error message
	 * @param cause
	 *            exception cause
	 * 
	 */
	public SDMPersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates new SDMPersistenceException object using its parameters
	 * 
	 * @param cause
	 *            exception cause
	 * 
	 */
	public SDMPersistenceException(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns the error code of the exception
	 * 
	 * @return error code
	 */
	public int getErrorCode() {
		// Returns 0 when the exception was built without an explicit error code.
		return m_iErrorCode;
	}

	/**
	 * Changes the error code of the exception
	 * 
	 * @param errorCode
	 *            new value for error code
	 */
	private void setErrorCode(int errorCode) {
		// Private, so the code is fixed once construction finishes and cannot change afterwards.
		m_iErrorCode = errorCode;
	}

}
