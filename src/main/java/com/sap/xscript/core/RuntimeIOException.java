/*
 * Unchecked exception carrying an IOException as its cause.
 */
package com.sap.xscript.core;

import java.io.IOException;

@SuppressWarnings("serial")
public class RuntimeIOException extends RuntimeException {
	public RuntimeIOException(IOException cause) {
		super(cause);
	}
}
