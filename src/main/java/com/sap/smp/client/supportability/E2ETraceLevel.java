package com.sap.smp.client.supportability;

/**
 * How much an end-to-end trace records; NONE turns tracing off.
 */
public enum E2ETraceLevel {
    /**
     * Listed from off to most detail, so ordinal order follows the amount recorded.
     */
    NONE, LOW, MEDIUM, HIGH
}
