/*
 * Represents an E2E trace request after it has ended. Every recording call (the mark and set
 * methods) and any repeated endRequest only log a warning and change nothing. The passport header,
 * correlation ID header and transaction ID are still read from the shared E2ETraceRequestImpl
 * context. getStatus reports Ended, and getTraceInfo returns a TraceInfo built once for this
 * object.
 */
package com.sap.smp.client.supportability.e2e;

import android.util.Log;

import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.TraceInfo;

import java.util.Map;

class E2ETraceRequestImplEnded implements E2ETraceRequest {

	private static final String LOG_TAG = "SAP-E2ETraceRequest-Ended";

	/**
	 * Shared request context, only read here, so values recorded while the request was started
	 * stay available after it ends.
	 */
	private final E2ETraceRequestImpl requestContext; 

	private final TraceInfo traceInfo;

	/**
	 * Creates the TraceInfo once, so every getTraceInfo call returns the same instance.
	 */
	E2ETraceRequestImplEnded(E2ETraceRequestImpl requestContext) {
		this.traceInfo = new TraceInfoImpl(this);
		this.requestContext = requestContext;
	}

	/**
	 * Ending an already ended request is harmless: the second call only logs a warning.
	 */
	@Override
	public void endRequest() {
		Log.w(LOG_TAG, "endRequest() was called on an already ended request.");
	}

	@Override
	public TraceInfo getTraceInfo() {
		return this.traceInfo; 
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
	 * Timing marks after the end are dropped, so the timestamps recorded while the request was
	 * started stay final.
	 */
	@Override
	public void markSending() {
		Log.w(LOG_TAG, "markSending() was called on an ended request, returning silently.");
	}

	@Override
	public void markSent() {
		Log.w(LOG_TAG, "markSent() was called on an ended request, returning silently.");		
	}

	@Override
	public void markReceiving() {
		Log.w(LOG_TAG, "markReceiving() was called on an ended request, returning silently.");
	}

	@Override
	public void markReceived() {
		Log.w(LOG_TAG, "markReceived() was called on an ended request, returning silently.");		
	}

	/**
	 * Byte counts, headers, request line, return code and duration below are likewise ignored with
	 * a warning. The arguments are never inspected, so null or negative values raise nothing.
	 */
	@Override
	public void setByteCountSent(long bytes) {
		Log.w(LOG_TAG, "setByteCountSent() was called on an ended request, returning silently.");
	}

	@Override
	public void setByteCountReceived(long bytes) {
		Log.w(LOG_TAG, "setByteCountReceived() was called on an ended request, returning silently.");		
	}

	@Override
	public void setRequestHeaders(String headers) {
		Log.w(LOG_TAG, "setRequestHeaders() was called on an ended request, returning silently.");		
	}

	@Override
	public void setRequestHeaders(Map<String, String> headers) {
		Log.w(LOG_TAG, "setRequestHeaders() was called on an ended request, returning silently.");		
	}

	@Override
	public void setResponseHeaders(String headers) {
		Log.w(LOG_TAG, "setResponseHeaders() was called on an ended request, returning silently.");				
	}

	@Override
	public void setResponseHeaders(Map<String, String> headers) {
		Log.w(LOG_TAG, "setResponseHeaders() was called on an ended request, returning silently.");		
	}

	@Override
	public void setRequestLine(String requestLine) {
		Log.w(LOG_TAG, "setRequestLine() was called on an ended request, returning silently.");
	}

	@Override
	public void setReturnCode(String returnCode) {		
		Log.w(LOG_TAG, "setReturnCode() was called on an ended request, returning silently.");
	}

	@Override
	public void setDuration(long duration) {
		Log.w(LOG_TAG, "setDuration() was called on an ended request, returning silently.");
	}

	@Override
	public RequestStatus getStatus() {		
		return RequestStatus.Ended;
	}

}
