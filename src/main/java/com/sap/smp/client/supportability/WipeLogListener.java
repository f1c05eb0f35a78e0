package com.sap.smp.client.supportability;

/**
 * Hears the end of a wipe of the stored client logs.
 */
public interface WipeLogListener {

    /**
     * Called when the background wipe started by wipeClientLogs ends.
     */
    void onFinished();
}
