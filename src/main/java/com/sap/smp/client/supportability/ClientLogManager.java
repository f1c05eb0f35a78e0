package com.sap.smp.client.supportability;

import android.content.Context;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Creates and controls the client loggers: their levels and destinations, the stored entries, their upload and wipe.
 */
public interface ClientLogManager {

    /**
     * Initializes the manager; called once before any logger is requested.
     * 
     * @param context
     *            A context of the application.
     */
    void init(Context context);

    /**
     * The same loggerId is what the per-logger setters below take.
     */
    ClientLogger getLogger(String loggerId);

    /**
     * Sets the level of every logger and the default for new ones.
     */
    void setLogLevel(ClientLogLevel level);

    /**
     * Sets the level of the logger with this id only.
     */
    void setLogLevel(ClientLogLevel level, String loggerId);

    /**
     * Sets the destinations of every logger and the default for new ones.
     */
    void setLogDestination(EnumSet<ClientLogDestination> destinations);

    /**
     * Sets the destinations of the logger with this id only.
     */
    void setLogDestination(EnumSet<ClientLogDestination> destinations, String loggerId);

    /**
     * The list forms build the whole result at once; the iterator forms give the same kind of
     * entries one at a time.
     */
    List<ClientLogEntry> getLogEntries(ClientLogLevel level);

    List<ClientLogEntry> getLogEntriesForLogger(String loggerId, ClientLogLevel level);

    Iterator<ClientLogEntry> iterateLogEntries(ClientLogLevel level);

    Iterator<ClientLogEntry> iterateLogEntriesForLogger(String loggerId, ClientLogLevel level);

    /**
     * Uploads the stored entries through the given uploader; the listener hears the outcome.
     */
    void uploadClientLogs(Uploader uploader, UploadListener listener);

    /**
     * Raw forms give the stored log data without parsing it into entries.
     */
    byte[] getRawLogData();

    Iterator<String> iterateRawLogData();

    /**
     * Sets the root context id of an end-to-end trace; null ends it.
     */
    void setRootContextId(String rootContextId);

    /**
     * Correlation id of this client, kept apart from the root context id set above.
     */
    String getSMPCorrelationId();

    /**
     * Deletes the stored entries in the background.
     * 
     * @return false if another upload or wipe is running.
     */
    boolean wipeClientLogs(WipeLogListener listener);
}
