package com.sap.smd.e2e.trace.bustrans;

/**
 * A traced request, as the business transaction trace records it.
 */
public interface IRequest {

	/**
	 * @return the request line
	 */
	String getContent();

	/**
	 * @return the request line and the headers, one "name: value" line each
	 */
	String getHeaders();

	/**
	 * The request as sent, in bytes.
	 */
	long getSentBytes();
}
