package com.sap.smp.client.supportability;

/**
 * A traced business transaction made of steps; at most one step is active.
 */
public interface E2ETraceTransaction {

    /**
     * Once Ended, startStep gives null; getBTX also moves a transaction to Ended.
     */
    enum TransactionStatus {
        Started, Ended
    }

    void endTransaction();

    /**
     * @return The BTX XML of this transaction, which this ends.
     */
    String getBTX() throws E2ETraceException;

    E2ETraceStep getActiveStep();

    /**
     * Starts a step, ending the active one.
     * 
     * @return The new step, or null if this transaction has ended.
     */
    E2ETraceStep startStep();

    /**
     * startStep ends the active step itself, so this is needed only for the last step.
     */
    void endStep(E2ETraceStep step);

    TransactionStatus getStatus();
}
