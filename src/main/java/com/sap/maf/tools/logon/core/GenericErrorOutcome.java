/*
 * Carries a failed registration result: a message plus two integer codes, all fixed at
 * construction, and isSuccessful always reports false.
 */
package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;

@Deprecated
public class GenericErrorOutcome implements IRegistrationOutcome {
	private final String message;
	private final int errorCode;
	private final int detailedErrorCode;
    
    public GenericErrorOutcome(String message, int errorCode, int detailedErrorCode) {
	    super();
	    this.message = message;
	    this.errorCode = errorCode;
	    this.detailedErrorCode = detailedErrorCode;
    }

	@Override
    public String getMessage() {
	    return message;
    }

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Listeners that take the whole outcome can read this; LogonCoreHelper passes only
	 * getErrorCode to listeners that use the four-argument callback.
	 */
	public int getDetailedErrorCode() {
		return detailedErrorCode;
	}

	@Override
	public boolean isSuccessful() {
		return false;
	}

}
