package com.sap.smp.client.supportability;

/**
 * Trace information that a log entry carries, taken from an end-to-end trace request.
 */
public interface TraceInfo {

    /**
     * @return The transaction id of the traced request.
     */
    String getTransactionID();
}
