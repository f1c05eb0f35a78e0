/*
 * Holds a received response's code, header text, content and byte count for the trace;
 * TraceController copies code, headers and byte count into the MessageResult when a response
 * exists.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IResponse;

import java.util.Map;

public class Response implements IResponse {

    private String headers = "";
    private String content = "";
    private long bytesReceived;
    private Map<String, String> headerMap;
    /**
     * Defaults to 200 until setResponseCode is called.
     */
    private int responseCode = 200;

    public Response() {}

    public int getResponseCode() {
        return responseCode;
    }

    public long getReceivedBytes() {
        return bytesReceived;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setReceivedBytes(long bytes) {
        bytesReceived = bytes;
    }

    /**
     * Unlike Request.getHeaders, this returns the header text alone, without the content in front.
     */
    public String getHeaders() {
        return headers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeaders(Map<String, String> headers) {
        // A null map keeps the current header text instead of clearing it.
        if (headers != null) {
            this.headers = serializeHeaders(headers);
        }
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    private String serializeHeaders(Map<String, String> headers) {

        String result = "";
        for (String key : headers.keySet()) {
            result += key + ": " + headers.get(key) + "\r\n";
        }
        return result;
    }
}
