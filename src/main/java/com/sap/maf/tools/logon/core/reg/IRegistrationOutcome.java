package com.sap.maf.tools.logon.core.reg;

/**
 * 
 * This interface is used to normalize the response of the server
 */
@Deprecated
public interface IRegistrationOutcome {
	
	/**
	 * Indicates whether registration was successful
	 * @return Returns true if registration was successful.
	 */
	public boolean isSuccessful();

	/**
	 * Returns the message returned by the server
	 * @return String value that represents the message
	 */
	public String getMessage();

}
