/*
 * FatalException subtype; only subclasses can pass a message and cause.
 */
package com.sap.xscript.core;

public class OverflowException extends FatalException {
	protected OverflowException(String message, Throwable cause) {
		super(message, cause);
	}

	public OverflowException() {
	}
}
