/*
 * Checked exception that carries only a message, a cause, or both, through the four standard
 * Exception constructors.
 */
package com.sap.smd.e2e.trace.bustrans;

public class BusTransXmlException  extends Exception {

	private static final long serialVersionUID = -1012848192943722544L;

	public BusTransXmlException() {
		super();
	}

	public BusTransXmlException(String message) {
		super(message);
	}

	public BusTransXmlException(Throwable cause) {
		super(cause);
	}

	public BusTransXmlException(String message, Throwable cause) {
		super(message, cause);
	}

}
