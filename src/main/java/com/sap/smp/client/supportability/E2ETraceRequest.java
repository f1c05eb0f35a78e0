package com.sap.smp.client.supportability;

import java.util.Map;

/**
 * One traced request: its headers, timings and sizes, and the passport and correlation headers to send with it.
 */
public interface E2ETraceRequest {

    /**
     * Tells whether endRequest has been called yet.
     */
    enum RequestStatus {
        Started, Ended
    }

    void endRequest();

    TraceInfo getTraceInfo();

    /**
     * @return The value of the SAP-PASSPORT header.
     */
    String getPassportHttpHeader();

    /**
     * @return The value of the X-CorrelationID header.
     */
    String getCorrelationIDHttpHeader();

    String getTransactionID();

    /**
     * The four marks record the timings in order: sending, sent, receiving, received.
     */
    void markSending();

    void markSent();

    void markReceiving();

    void markReceived();

    /**
     * Counts are in bytes; setDuration takes milliseconds.
     */
    void setByteCountSent(long bytes);

    void setByteCountReceived(long bytes);

    void setRequestHeaders(String headers);

    /**
     * Headers may be given as raw text or as a name-to-value map.
     */
    void setRequestHeaders(Map<String, String> headers);

    void setResponseHeaders(String headers);

    void setResponseHeaders(Map<String, String> headers);

    void setRequestLine(String requestLine);

    void setReturnCode(String returnCode);

    void setDuration(long durationMillis);

    RequestStatus getStatus();
}
