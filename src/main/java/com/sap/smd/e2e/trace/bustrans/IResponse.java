package com.sap.smd.e2e.trace.bustrans;

/**
 * The response to a traced request, as the business transaction trace records it.
 */
public interface IResponse {

	int getResponseCode();

	/**
	 * @return the headers, one "name: value" line each
	 */
	String getHeaders();

	/**
	 * The response as received, in bytes.
	 */
	long getReceivedBytes();
}
