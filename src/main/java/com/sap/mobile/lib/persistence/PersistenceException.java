package com.sap.mobile.lib.persistence;

/**
 * General persistence exception, optionally carrying an error code.
 * 
 */
@Deprecated
public class PersistenceException extends Exception {
	private static final long serialVersionUID = -1829084403391894125L;

	/**
	 * Stays 0 unless a constructor that takes an error code is used, so 0 also means no code was
	 * given.
	 */
	private int m_iErrorCode = 0;

	/**
	 * Generates a new PersistenceException instance without error code and error message.
	 */
	public PersistenceException() {
		// Leaves message and cause null and the error code at 0.
		super();
	}

	/**
	 * Generates a new PersistenceException instance with error code and error message.
	 * 
	 * @param p_iErrorCode
	 *            The code of the error.
	 * @param p_sMessage
	 *            The message for this error.
	 */
	public PersistenceException(int p_iErrorCode, String p_sMessage) {
		super(p_sMessage);

		// The code is set after super returns; the private setter means the code cannot change
		// once the exception is built.
		setErrorCode(p_iErrorCode);
	}

	/**
	 * Generates a new PersistenceException instance with error code, error message and cause of this exception.
	 * 
	 * @param p_iErrorCode
	 *            The code of the error.
	 * @param p_sMessage
	 *            The message for this error.
	 * @param p_Cause
	 *            The cause of this exception.
	 */
	public PersistenceException(int p_iErrorCode, String p_sMessage, Throwable p_Cause) {
		super(p_sMessage, p_Cause);

		setErrorCode(p_iErrorCode);
	}

	/**
	 * Generates a new PersistenceException instance.
	 * 
	 * @param p_sMessage
	 *            The message for this error.
	 */
	public PersistenceException(String p_sMessage) {
		// Constructors without a code parameter leave getErrorCode returning 0.
		super(p_sMessage);
	}

	/**
	 * Generates a new PersistenceException instance with error message and cause of this exception.
	 * 
	 * @param p_sMessage
	 *            The message for this error.
	 * @param p_Cause
	 *            The cause of this exception.
	 */
	public PersistenceException(String p_sMessage, Throwable p_Cause) {
		super(p_sMessage, p_Cause);
	}

	/**
	 * Generates a new PersistenceException instance with cause of this exception.
	 * 
	 * @param p_Cause
	 *            The cause of this exception.
	 */
	public PersistenceException(Throwable p_Cause) {
		super(p_Cause);
	}

	/**
	 * Returns error code of the occurred exception.
	 * 
	 * @return The error code.
	 */
	public int getErrorCode() {
		// Returns 0 when the exception was built without an error code.
		return m_iErrorCode;
	}

	/**
	 * Sets error code of the occurred exception.
	 * 
	 * @param p_iErrorCode
	 *            The error code.
	 */
	private void setErrorCode(int p_iErrorCode) {
		this.m_iErrorCode = p_iErrorCode;
	}
}
