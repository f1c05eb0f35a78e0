package com.sap.smp.client.supportability.e2e;

import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.TraceInfo;

/**
 * Trace info of a request. The transaction id is read from the request when asked, since the request may not be
 * complete when this is built.
 */
class TraceInfoImpl implements TraceInfo {

    /**
     * The request is kept rather than its transaction id, which may not be set yet when this is
     * built.
     */
    private final E2ETraceRequest request;

    TraceInfoImpl(E2ETraceRequest request) {
        this.request = request;
    }

    @Override
    public String getTransactionID() {
        // Gives the id the request holds at the time of this call.
        return request.getTransactionID();
    }
}
