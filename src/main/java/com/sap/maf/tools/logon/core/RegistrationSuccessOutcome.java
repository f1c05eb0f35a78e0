/*
 * Carries a successful registration result: a message and a password policy, both fixed at
 * construction, and isSuccessful always reports true.
 */
package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;
import com.sybase.persistence.DataVault;

@Deprecated
public class RegistrationSuccessOutcome implements IRegistrationOutcome {
	private final String message;
	private final DataVault.DVPasswordPolicy policy;
	
	public RegistrationSuccessOutcome(String message, DataVault.DVPasswordPolicy policy) {
	    super();
	    this.message = message;
	    this.policy = policy;
    }

	@Override
    public String getMessage() {
	    return message;
    }

	/**
	 * LogonCoreHelper passes this policy, with error code 0, to listeners that use the
	 * four-argument callback.
	 */
	public DataVault.DVPasswordPolicy getPolicy() {
		return policy;
	}

	@Override
	public boolean isSuccessful() {
		return true;
	}

}
