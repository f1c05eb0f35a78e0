/*
 * Declares how code writes and filters log entries by level. Each per-level method carries its
 * level in its name, so it takes no level argument. Every level, including the general log with an
 * explicit level, comes in four forms: message alone, or with a Throwable, a TraceInfo, or both.
 */
package com.sap.smp.client.supportability;

import java.util.EnumSet;

/**
 * A logger identified by an id; it writes the entries of its level and the more severe ones to its destinations.
 */
public interface ClientLogger {

    /**
     * Pass this to ClientLogLevel.isEnabled: at INFO (grade 4), WARNING (grade 3) is enabled but
     * DEBUG (grade 5) is not.
     */
    ClientLogLevel getLogLevel();

    EnumSet<ClientLogDestination> getLogDestinations();

    /**
     * Tests one ClientLogDestination; the set from getLogDestinations may hold CONSOLE,
     * FILESYSTEM, both or neither.
     */
    boolean isDestinationSet(ClientLogDestination destination);

    void log(ClientLogLevel level, String message);

    void log(ClientLogLevel level, String message, Throwable exception);

    void log(ClientLogLevel level, String message, TraceInfo traceInfo);

    /**
     * A TraceInfo, such as one from E2ETraceRequest.getTraceInfo, carries the transaction id of a
     * traced request.
     */
    void log(ClientLogLevel level, String message, Throwable exception, TraceInfo traceInfo);

    void logFatal(String message);

    void logFatal(String message, Throwable exception);

    void logFatal(String message, TraceInfo traceInfo);

    void logFatal(String message, Throwable exception, TraceInfo traceInfo);

    void logError(String message);

    void logError(String message, Throwable exception);

    void logError(String message, TraceInfo traceInfo);

    void logError(String message, Throwable exception, TraceInfo traceInfo);

    void logWarning(String message);

    void logWarning(String message, Throwable exception);

    void logWarning(String message, TraceInfo traceInfo);

    void logWarning(String message, Throwable exception, TraceInfo traceInfo);

    void logInfo(String message);

    void logInfo(String message, Throwable exception);

    void logInfo(String message, TraceInfo traceInfo);

    void logInfo(String message, Throwable exception, TraceInfo traceInfo);

    void logDebug(String message);

    void logDebug(String message, Throwable exception);

    void logDebug(String message, TraceInfo traceInfo);

    void logDebug(String message, Throwable exception, TraceInfo traceInfo);
}
