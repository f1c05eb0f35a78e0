package com.sap.smp.client.supportability;

import java.util.List;

/**
 * One step of a traced transaction, holding its requests.
 */
public interface E2ETraceStep {

    /**
     * Once Ended, startRequest gives null instead of a new request.
     */
    enum StepStatus {
        Started, Ended
    }

    /**
     * Ends this step and its requests.
     */
    void endStep();

    /**
     * @return The new request, or null if this step has ended.
     */
    E2ETraceRequest startRequest();

    /**
     * endStep also ends the requests still running.
     */
    void endRequest(E2ETraceRequest request);

    List<E2ETraceRequest> getRequests();

    StepStatus getStatus();
}
