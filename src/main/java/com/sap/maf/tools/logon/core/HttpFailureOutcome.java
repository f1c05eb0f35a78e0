package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;

/**
 * Failed registration outcome for a server that answered with an unexpected HTTP status; isSuccessful
 * is always false, and the status code is what old-style listeners receive as their error code.
 */
@Deprecated
public class HttpFailureOutcome implements IRegistrationOutcome {
	private final String message;
	/**
	 * Kept as given; not checked to be an HTTP status.
	 */
	private final int statusCode;

	public HttpFailureOutcome(String message, int statusCode) {
		super();
		this.message = message;
		this.statusCode = statusCode;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public boolean isSuccessful() {
		// False whatever the status code, even a 2xx one.
		return false;
	}

}
