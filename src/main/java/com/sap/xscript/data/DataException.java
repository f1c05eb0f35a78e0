/*
 * Abstract base for the data package's exceptions, passing the message and cause to ExceptionBase.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ExceptionBase;

public abstract class DataException extends ExceptionBase {
	protected DataException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataException() {
		super();
	}
}
