/*
 * Abstract base for format-related data exceptions, with the same two constructors as
 * DataException.
 */
package com.sap.xscript.data;

public abstract class DataFormatException extends DataException {
	protected DataFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataFormatException() {
		super();
	}
}
