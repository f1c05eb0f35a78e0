package com.sap.smp.client.supportability;

public final class R {
    /**
     * Private constructor to prevent instantiation.
     */
    private R() {
    }
}
