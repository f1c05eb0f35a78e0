/*
 * Records the timing, size, header and status data of one traced request while it is in progress,
 * writing each value into the BTX Message held by the shared E2ETraceRequestImpl context.
 * Timestamps come from the system clock and are formatted by the TraceController singleton. The
 * four mark calls belong in the order sending, sent, receiving, received, because markReceived
 * derives the duration from the sending mark. Request headers given as a map are combined with the
 * request line whichever of the two is set first. endRequest is delegated to the context.
 */
package com.sap.smp.client.supportability.e2e;

import android.util.Log;

import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.TraceInfo;

import java.math.BigInteger;
import java.util.Map;

class E2ETraceRequestImplStarted implements E2ETraceRequest {

	private static final String LOG_TAG = "SAP-E2ETraceRequest-Started";

	private static final String RETURN_CODE_OPEN = "(OPEN)";

	private final E2ETraceRequestImpl requestContext;

	private final TraceController btxController;

	/**
	 * Starts the return code at the (OPEN) placeholder until setReturnCode supplies the real one.
	 */
	E2ETraceRequestImplStarted(E2ETraceRequestImpl requestContext) {
		this.btxController = TraceController.getInstance();
		this.requestContext = requestContext; 
		this.requestContext.message.setReturnCode(RETURN_CODE_OPEN);
	}

	@Override
	public void endRequest() {
		// The context performs the switch to the ended state, so this object is not changed here.
		requestContext.endRequest();
	}

	@Override
	public String getPassportHttpHeader() {
		return requestContext.getPassportHttpHeader();
	}

	@Override
	public String getCorrelationIDHttpHeader() {
		return requestContext.getCorrelationIDHttpHeader();
	}

	@Override
	public String getTransactionID() {
		return requestContext.getTransactionID();
	}

	/**
	 * Also stores the raw millisecond value on the context, because markReceived needs it to
	 * compute the duration.
	 */
	@Override
	public void markSending() {
		requestContext.firstByteSent = System.currentTimeMillis();
		requestContext.message.setFirstByteSent(btxController.formatTimeStamp(requestContext.firstByteSent));
	}

	@Override
	public void markSent() {
		requestContext.lastByteSent = System.currentTimeMillis();
		requestContext.message.setLastByteSent(btxController.formatTimeStamp(requestContext.lastByteSent));
	}

	@Override
	public void markReceiving() {
		requestContext.firstByteReceived = System.currentTimeMillis();
		requestContext.message.setFirstByteReceived(btxController.formatTimeStamp(requestContext.firstByteReceived));
	}

	@Override
	public void markReceived() {
		requestContext.lastByteReceived = System.currentTimeMillis();
		requestContext.message.setLastByteReceived(btxController.formatTimeStamp(requestContext.lastByteReceived));
		// The duration spans first byte sent to last byte received: marks at 1000 and 1250 ms give
		// 250 ms. It overwrites any duration set earlier.
		final long durationMillis = requestContext.lastByteReceived - requestContext.firstByteSent;
		setDuration(durationMillis);	
	}

	@Override
	public void setByteCountSent(long bytes) {
		// Negative counts are clamped to zero rather than rejected, so -5 is recorded as 0.
		if (bytes < 0) {
			Log.w(LOG_TAG, "setByteCountSent() was called with negative value:" + bytes + ", setting 0.");
			bytes = 0;
		}
		requestContext.message.setSent(BigInteger.valueOf(bytes));		
	}

	@Override
	public void setByteCountReceived(long bytes) {
		if (bytes < 0) {
			Log.w(LOG_TAG, "setByteCountReceived() was called with negative value:" + bytes + ", setting 0.");
			bytes = 0;
		}
		requestContext.message.setRcvd(BigInteger.valueOf(bytes));			
	}

	@Override
	public void setRequestHeaders(String headers) {
		if (headers == null) {
			Log.w(LOG_TAG, "setRequestHeaders() was called with null, returning silently.");
			return;
		}
		requestContext.message.setRequestHeader(headers);
	}

	@Override
	public void setRequestHeaders(Map<String, String> headersMap) {
		if (headersMap == null) {
			Log.w(LOG_TAG, "setRequestHeaders() was called with null, returning silently.");
			return;
		}
		// Without a request line, the map is kept on the context and setRequestLine assembles it
		// later. Otherwise the headers are assembled at once.
		String requestLine = requestContext.message.getRequestLine();
		if (requestLine == null)
			requestContext.requestHeadersMap = headersMap;
		else
			setRequestHeaders(assembleRequestHeaders(requestLine, headersMap));			
	}

	@Override
	public void setResponseHeaders(String headers) {
		if (headers == null) {
			Log.w(LOG_TAG, "setResponseHeaders() was called with null, returning silently.");
			return;
		}
		requestContext.message.setResponseHeader(headers);		
	}

	@Override
	public void setResponseHeaders(Map<String, String> headersMap) {	
		// A null map flattens to null, which the String overload logs and ignores.
		setResponseHeaders(btxController.flattenHeaders((headersMap)));
	}

	@Override
	public void setRequestLine(String requestLine) {
		requestContext.message.setRequestLine(requestLine);
		// Assembles the stashed map only if no request header string has been set yet, so an
		// explicit header string is not replaced.
		if (requestContext.requestHeadersMap != null && (requestContext.message.getRequestHeader() == null))
			setRequestHeaders(assembleRequestHeaders(requestLine, requestContext.requestHeadersMap));
	}

	@Override
	public void setReturnCode(String returnCode) {
		if (returnCode == null) {
			Log.w(LOG_TAG, "setReturnCode() was called with null, returning silently.");
			return;
		}		
		requestContext.message.setReturnCode(returnCode);				
	}

	@Override
	public void setDuration(long durationMillis) {
		// A second duration, including the one computed by markReceived, replaces the first and
		// logs a warning.
		if (requestContext.duration != null) {
			Log.w(LOG_TAG, "Duration with value:" + requestContext.duration + " is overwritten with new value:" + durationMillis);
		}
		requestContext.duration = BigInteger.valueOf(durationMillis);
		requestContext.message.setDuration(requestContext.duration);
	}

	@Override
	public RequestStatus getStatus() {
		return RequestStatus.Started;
	}

	/**
	 * Puts the request line before the flattened headers, separated by CRLF, e.g. GET /a HTTP/1.1,
	 * CRLF, then Accept: x and a trailing CRLF.
	 */
	private String assembleRequestHeaders(String requestLine, Map<String, String> headerMap) {
		return requestLine + "\r\n" + btxController.flattenHeaders(headerMap);
	}

	/**
	 * No TraceInfo is provided while the request is still started.
	 */
	@Override
	public TraceInfo getTraceInfo() {
		return null; 
	}
}
