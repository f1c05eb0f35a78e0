package com.sap.smp.client.supportability;

/**
 * The active trace that the HTTP layer records its requests in.
 */
public interface E2ETrace {

    /**
     * Each request started here should be handed back to endTraceRequest.
     */
    E2ETraceRequest startRequest();

    void endTraceRequest(E2ETraceRequest request);

    E2ETraceLevel getE2ETraceLevel();
}
