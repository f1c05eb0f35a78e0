/*
 * Holds an outgoing request's text, serialized headers and sent-byte count for the trace;
 * TraceController uses getContent as the request line and getHeaders as the header block.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IRequest;

import java.util.Map;

public class Request implements IRequest {

    private String headers = "";
    private String content = "";
    private long bytesSent;
    private Map<String, String> headerMap;

    public Request() {}

    public long getSentBytes() {
        return bytesSent;
    }

    public void setSentBytes(long bytes) {
        bytesSent = bytes;
    }

    public String getHeaders() {
        // Puts the content and a CRLF before the headers, so the content becomes the first line of
        // the block; with both empty the result is just "\r\n".
        return content + "\r\n" + headers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeaders(Map<String, String> headers) {
        // A null map leaves the previous header text in place.
        if (headers != null) {
            this.headers = serializeHeaders(headers);
        }
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    /**
     * Writes one "key: value\r\n" line per entry in the map's iteration order; an empty map gives
     * "".
     */
    private String serializeHeaders(Map<String, String> headers) {

        String result = "";
        for (String key : headers.keySet()) {
            result += key + ": " + headers.get(key) + "\r\n";
        }
        return result;
    }

}
