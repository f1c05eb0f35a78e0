package com.sap.smd.e2e.trace.bustrans;

/**
 * A traced request/response pair: a Message element of the BusinessTransaction XML. Times are in
 * milliseconds since the epoch, 0 when not recorded.
 */
public interface IMessageResult {

	int getIndex();

	String getName();

	String getDsrGuid();

	String getRequestLine();

	String getRequestHeader();

	String getResponseHeader();

	String getResponseFileName();

	String getAdditionalInfo();

	String getClientTrace();

	String getClientTraceContentType();

	String getClientTraceFormat();

	String getProtocolForBusTransXml();

	long getStartAll();

	/**
	 * A span in milliseconds, not a point in time.
	 */
	long getDuration();

	int getResponseCode();

	/**
	 * Byte counts of the response and of the request.
	 */
	long getRecBytes();

	long getSentBytes();

	long getFirstByteSent();

	long getLastByteSent();

	long getFirstByteRcvd();

	long getLastByteRcvd();
}
