/*
 * Records one traced HTTP request against a BTX message, handing every timing, byte-count, header
 * and status call to a state object. That state starts as Started and becomes Ended once
 * endRequest is called. Every public method except getTraceInfo is synchronized on the instance,
 * so a state swap and the calls forwarded to the state do not interleave. Authorization header
 * values are masked before headers reach the state, keeping only a recognized scheme name.
 */
package com.sap.smp.client.supportability.e2e;

import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.TraceInfo;
import com.sap.smp.client.supportability.e2e.btxmodel.Message;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class implements the E2ETraceRequest interface
 */
@SuppressWarnings("deprecation")
class E2ETraceRequestImpl implements E2ETraceRequest {
    Message message;
    long firstByteSent;
    long firstByteReceived;
    long lastByteSent;
    long lastByteReceived;
    BigInteger duration;
    Map<String,String> requestHeadersMap;
    private static final String AUTHORIZATION = "Authorization";

    /**
     * Current state delegate; endRequest replaces it at most once, and later calls keep the Ended
     * state.
     */
    private E2ETraceRequest requestState;

    private final TraceInfo traceInfo;

    /**
     * Scheme names kept in masked values; the first one that prefixes the value wins, compared
     * case-sensitively.
     */
    private enum AuthorizationTypes {Basic, Digest, Bearer}

    ;

    E2ETraceRequestImpl(Message message) {
        this.traceInfo = new TraceInfoImpl(this);
        this.message = message;
        this.requestState = new E2ETraceRequestImplStarted(this);
    }

    @Override
    synchronized public void endRequest() {
        // A repeated endRequest returns without creating a new state.
        if (requestState.getStatus() == RequestStatus.Ended) {
            return;
        }
        else {
            requestState = new E2ETraceRequestImplEnded(this);
        }
    }

    @Override
    public TraceInfo getTraceInfo() {
        return traceInfo;
    }

    @Override
    synchronized public String getPassportHttpHeader() {
        return message.getPassport().toHeaderString();
    }

    @Override
    synchronized public String getCorrelationIDHttpHeader() {
        return message.getCorrelationID();
    }

    @Override
    synchronized public String getTransactionID() {
        return message.getTransactionID().toHexBinary();
    }

    @Override
    synchronized public void markSending() {
        requestState.markSending();
    }

    @Override
    synchronized public void markSent() {
        requestState.markSent();
    }

    @Override
    synchronized public void markReceiving() {
        requestState.markReceiving();
    }

    @Override
    synchronized public void markReceived() {
        requestState.markReceived();
    }

    @Override
    synchronized public void setByteCountSent(long byteCountSent) {
        requestState.setByteCountSent(byteCountSent);
    }

    @Override
    synchronized public void setByteCountReceived(long byteCountReceived) {
        requestState.setByteCountReceived(byteCountReceived);
    }

    @SuppressWarnings("unused")
    @Override
    synchronized public void setRequestHeaders(String requestHeaders) {
        // Splitting on an optional CR before LF accepts both LF and CRLF line endings, even mixed.
        String[] headerLines = requestHeaders.split("\\r?\\n");
        for (int i = 0; i < headerLines.length; i++) {
            String line = headerLines[i];
            // Matches the name in any case, as HTTP allows, and only at the start of a line; the
            // value is masked before the headers reach the trace state.
            if (line.regionMatches(true, 0, AUTHORIZATION + ":", 0, AUTHORIZATION.length() + 1)) {
                headerLines[i] = AUTHORIZATION + ": " + obfuscateAuthorizationHeaderValue(line.substring(AUTHORIZATION.length() + 1).trim());
            }
        }
        // Every line, the last included, is rejoined with CRLF; for example "Authorization: Bearer
        // abc" trims to "Bearer abc" after the colon and comes out as "Authorization: Bearer
        // ***************" plus CRLF.
        StringBuffer headers = new StringBuffer();
        for (String header : headerLines) {
            headers.append(header + "\r\n");
        }
        requestState.setRequestHeaders(headers.toString());
    }

    @SuppressWarnings("unused")
    @Override
    synchronized public void setResponseHeaders(String responseHeaders) {
            requestState.setResponseHeaders(responseHeaders);
    }
    @SuppressWarnings("unused")
    @Override
    synchronized public void setRequestHeaders(Map<String, String> requestHeaders) {
        // The value is masked in a copy; the caller's map may still be sent.
        for (String name : requestHeaders.keySet()) {
            // Only the first key equal to Authorization in any case is masked, after which the
            // loop stops.
            if (AUTHORIZATION.equalsIgnoreCase(name)) {
                String value = requestHeaders.get(name);
                requestHeaders = new LinkedHashMap<String, String>(requestHeaders);
                requestHeaders.put(name, obfuscateAuthorizationHeaderValue(value));
                break;
            }
        }        
        requestState.setRequestHeaders(requestHeaders);

    }

    @SuppressWarnings("unused")
    @Override
    synchronized public void setResponseHeaders(Map<String, String> responseHeaders) {
            requestState.setResponseHeaders(responseHeaders);
    }

    @SuppressWarnings("unused")
    @Override
    synchronized public void setRequestLine(String requestLine) {
            requestState.setRequestLine(requestLine);
    }

    @SuppressWarnings("unused")
    @Override
    synchronized public void setReturnCode(String returnCode) {
            requestState.setReturnCode(returnCode);
    }

    @Override
    synchronized public void setDuration(long duration) {
            requestState.setDuration(duration);
    }

    @Override
    synchronized public RequestStatus getStatus() {
        return requestState.getStatus();
    }


     /**
      * Returns a fixed run of asterisks whatever the value's length, prefixed by the scheme and a
      * space when the value starts with Basic, Digest or Bearer; "token123" becomes asterisks
      * only. A null value throws NullPointerException at startsWith.
      */
     private String obfuscateAuthorizationHeaderValue(String value) {
         String st = "***************";
         for(AuthorizationTypes auth : AuthorizationTypes.values()) {
             if(value.startsWith(auth.toString())) {
                 st = auth.toString() + " "+st;
                 break;
             }
         }
         return st;
    
    }

}
