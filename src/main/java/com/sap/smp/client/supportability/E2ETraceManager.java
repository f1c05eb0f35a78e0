package com.sap.smp.client.supportability;

import android.content.Context;

/**
 * Controls end-to-end tracing: the trace level, the active transaction and its business transaction (BTX) document.
 */
public interface E2ETraceManager {

    /**
     * Initializes the manager; called once before any transaction is started.
     * 
     * @param context
     *            A context of the application.
     */
    void init(Context context);

    /**
     * NONE here turns tracing off for every transaction.
     */
    E2ETraceLevel getE2ETraceLevel();

    void setE2ETraceLevel(E2ETraceLevel level);

    /**
     * @return The active step of the active transaction, or null.
     */
    E2ETrace getActiveTrace();

    /**
     * getActiveTrace gives the active step of this transaction as an E2ETrace.
     */
    E2ETraceTransaction getActiveTransaction();

    /**
     * Starts a transaction, ending the active one.
     */
    E2ETraceTransaction startTransaction(String name);

    /**
     * Both getBTX methods also end a transaction, so calling this afterwards ends one that has
     * already ended.
     */
    void endTransaction(E2ETraceTransaction transaction);

    /**
     * @return The BTX XML of the active transaction, which this ends, or null if there is none.
     */
    String getBTX() throws E2ETraceException;

    /**
     * Uploads the BTX of the active transaction through the given uploader; the listener hears the outcome.
     */
    void uploadBTX(Uploader uploader, UploadListener listener) throws E2ETraceException;
}
