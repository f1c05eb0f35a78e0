package com.sap.smp.client.supportability.e2e;

/**
 * Whether a request can be traced on the active transaction, or why not.
 */
enum RequestTracingStatus {
    /**
     * Only Allowed lets a request be traced; the others name the reason.
     */
    NoActiveTransaction, ActiveTransactionEnded, NoActiveStep, ActiveStepEnded, Allowed
}
