/*
 * Exception for malformed well-known text; withMessage creates one whose message goes to the
 * constructor and is also set through setMessage.
 */
package com.sap.xscript.data;

class WellKnownTextException extends DataFormatException {

	protected WellKnownTextException(String message, Throwable cause) {
		super(message, cause);
	}

	public WellKnownTextException() {
	}
	
	public static WellKnownTextException withMessage(String message) {
		return newWithMessage(message);
	}

	private static WellKnownTextException newWithMessage(String message) {
		WellKnownTextException self = new WellKnownTextException(message, null);
		self.setMessage(message);
		return self;
	}
}
