/*
 * Writes entries for one named logger. Each call builds an entry with time, time zone, a fresh
 * GUID, the root context id, an optional transaction id and the manager's correlation id, then
 * sends it to the file and console loggers that are among its destinations, if its level passes.
 * This logger's lock guards the level and destinations, while the manager's trace-state read lock,
 * taken first, is held around building each entry. Entries are read back through the file logger
 * only. An active root context forces DEBUG, and clearing it restores the level saved when the
 * trace began.
 */
package com.sap.smp.client.supportability.log;

import android.content.Context;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.TraceInfo;
import com.sap.smp.client.supportability.log.console.ConsoleLogger;
import com.sap.smp.client.supportability.log.file.FileLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This is the client local implementation of the supportability ClientLogger. It handles the
 * logging operations of a single logger and writes entries to its configured destinations.
 */
/* package */class ClientLoggerImpl implements ClientLogger {

    /**
     * Placeholder application value set on every entry.
     */
    private static final String EMPTY = " ";

    /**
     * The file and console loggers are process-wide instances shared by every logger.
     */
    private static final FileLogger fLogger = FileLogger.getInstance();

    private static final ConsoleLogger cLogger = ConsoleLogger.getInstance();

    private final ClientLogManagerImpl manager;

    private final String id;

    /**
     * Threshold for writing entries; replaced by DEBUG while a root context is active.
     */
    private ClientLogLevel level;

    private EnumSet<ClientLogDestination> destinations;

    /**
     * Level restored when the root context is cleared.
     */
    private ClientLogLevel prevLevel;

    /**
     * Non-null while a trace is active for this logger.
     */
    private String rcId;

    /**
     * Guards level and destinations.
     */
    private final ReadWriteLock rwl = new ReentrantReadWriteLock();

    ClientLoggerImpl(final ClientLogManagerImpl manager, final Context context,
            final String id, final ClientLogLevel level,
            final EnumSet<ClientLogDestination> destinations) {
        this.manager = manager;
        this.id = id;
        this.level = level;
        this.prevLevel = level;
        this.destinations = destinations;
        // Every new logger hands its context to the shared file logger; the manager always passes
        // its stored application context.
        fLogger.setContext(context);
    }

    @Override
    public ClientLogLevel getLogLevel() {
        rwl.readLock().lock();
        try {
        return this.level;
        } finally {
            rwl.readLock().unlock();
        }
    }

    @Override
    public EnumSet<ClientLogDestination> getLogDestinations() {
        rwl.readLock().lock();
        try {
        return this.destinations;
        } finally {
            rwl.readLock().unlock();
        }
    }

    @Override
    public boolean isDestinationSet(final ClientLogDestination destination) {
        if (destination == null) {
            return false;
        }
        rwl.readLock().lock();
        try {
        return this.destinations.contains(destination);
        } finally {
            rwl.readLock().unlock();
        }
    }

    @Override
    public void log(final ClientLogLevel level, final String message) {
        // The convenience overloads all end in the four-argument log, passing null for an absent
        // exception or trace info.
        this.log(level, message, null, null);
    }

    @Override
    public void logFatal(final String message) {
        this.log(ClientLogLevel.FATAL, message);
    }

    @Override
    public void logError(final String message) {
        this.log(ClientLogLevel.ERROR, message);
    }

    @Override
    public void logWarning(final String message) {
        this.log(ClientLogLevel.WARNING, message);
    }

    @Override
    public void logDebug(final String message) {
        this.log(ClientLogLevel.DEBUG, message);
    }

    @Override
    public void logInfo(final String message) {
        this.log(ClientLogLevel.INFO, message);
    }
    
    @Override
    public void log(final ClientLogLevel level, final String message, final Throwable exception) {
        this.log(level, message, exception, null);
    }

    @Override
    public void logFatal(final String message, final Throwable exception) {
        this.log(ClientLogLevel.FATAL, message, exception);
    }

    @Override
    public void logError(final String message, final Throwable exception) {
        this.log(ClientLogLevel.ERROR, message, exception);
    }

    @Override
    public void logWarning(final String message, final Throwable exception) {
        this.log(ClientLogLevel.WARNING, message, exception);
    }

    @Override
    public void logDebug(final String message, final Throwable exception) {
        this.log(ClientLogLevel.DEBUG, message, exception);
    }

    @Override
    public void logInfo(final String message, final Throwable exception) {
        this.log(ClientLogLevel.INFO, message, exception);
    }

    @Override
    public void log(final ClientLogLevel level, final String message,
            final TraceInfo traceInfo) {
        this.log(level, message, null, traceInfo);
    }

    @Override
    public void logFatal(final String message, final TraceInfo traceInfo) {
        this.log(ClientLogLevel.FATAL, message, traceInfo);
    }

    @Override
    public void logError(final String message, final TraceInfo traceInfo) {
        this.log(ClientLogLevel.ERROR, message, traceInfo);
    }

    @Override
    public void logWarning(final String message, final TraceInfo traceInfo) {
        this.log(ClientLogLevel.WARNING, message, traceInfo);
    }

    @Override
    public void logDebug(final String message, final TraceInfo traceInfo) {
        this.log(ClientLogLevel.DEBUG, message, traceInfo);
    }

    @Override
    public void logInfo(final String message, final TraceInfo traceInfo) {
        this.log(ClientLogLevel.INFO, message, traceInfo);
    }

    @Override
    public void log(final ClientLogLevel level, final String message, final Throwable exception,
            final TraceInfo traceInfo) {
        Lock traceStateLock = manager.getTraceStateLock().readLock();
        traceStateLock.lock();

        try {
            rwl.readLock().lock();

            try {
                final Date curTime = Calendar.getInstance().getTime();
                final TimeZone tz = TimeZone.getDefault();
                ClientLogEntryImpl entry = new ClientLogEntryImpl(id, level,
                        message, curTime, tz);
                entry.setGuid(UUID.randomUUID().toString());
                entry.setApplication(EMPTY);
                entry.setRootContextId(this.rcId);
                if (traceInfo != null) {
                    entry.setTransactionId(traceInfo.getTransactionID());
                }
                // Uses the unlocked getter because the trace-state read lock is already held
                // above.
                entry.setCorrelationId(manager.internalGetSMPCorrelationId());
                entry.setException(exception);

                // Written only when the entry's grade does not exceed this logger's grade as
                // ClientLogLevel.getGrade reports it; an empty destination set drops every entry.
                if (level.getGrade() <= this.level.getGrade()) {
                    if (destinations.contains(ClientLogDestination.FILESYSTEM)) {
                        fLogger.log(entry);
                    }

                    if (destinations.contains(ClientLogDestination.CONSOLE)) {
                        cLogger.log(entry);
                    }
                }
            } finally {
                rwl.readLock().unlock();
            }
        } finally {
            traceStateLock.unlock();
        }
    }

    @Override
    public void logFatal(final String message, final Throwable exception,
            final TraceInfo taskID) {
        this.log(ClientLogLevel.FATAL, message, exception, taskID);
    }

    @Override
    public void logError(final String message, final Throwable exception,
            final TraceInfo taskID) {
        this.log(ClientLogLevel.ERROR, message, exception, taskID);
    }

    @Override
    public void logWarning(final String message, final Throwable exception,
            final TraceInfo taskID) {
        this.log(ClientLogLevel.WARNING, message, exception, taskID);
    }

    @Override
    public void logDebug(final String message, final Throwable exception,
            final TraceInfo taskID) {
        this.log(ClientLogLevel.DEBUG, message, exception, taskID);
    }

    @Override
    public void logInfo(final String message, final Throwable exception,
            final TraceInfo taskID) {
        this.log(ClientLogLevel.INFO, message, exception, taskID);
    }

    /**
     * Called by the manager; while a root context is active, a level set here is replaced by the
     * saved level when the trace is cleared.
     */
    void setLogLevel(final ClientLogLevel level) {
        rwl.writeLock().lock();
        try {
            this.level = level;
        } finally {
            rwl.writeLock().unlock();
        }
    }

    void setDestination(EnumSet<ClientLogDestination> destinations) {
        rwl.writeLock().lock();
        try {
            this.destinations = destinations;
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Reads from the file logger only when FILESYSTEM is a destination; otherwise, or when the
     * file logger gives null, the result is an empty list, so a console-only logger returns
     * nothing.
     */
    List<ClientLogEntry> getLogEntries(final ClientLogLevel level) {
        List<ClientLogEntry> result = null;

        rwl.readLock().lock();
        try {
            if (destinations.contains(ClientLogDestination.FILESYSTEM)) {
                result = fLogger.getLogEntries(id, level);
            }
        } finally {
            rwl.readLock().unlock();
        }

        if (result == null) {
            result = new ArrayList<ClientLogEntry>();
        }

        return result;
    }

    /**
     * Same rule as getLogEntries, with an empty iterator as the fallback.
     */
    Iterator<ClientLogEntry> iterateLogEntries(final ClientLogLevel level) {
        Iterator<ClientLogEntry> result = null;

        rwl.readLock().lock();
        try {
            if (destinations.contains(ClientLogDestination.FILESYSTEM)) {
                result = fLogger.iterateLogEntries(id, level);
            }
        } finally {
            rwl.readLock().unlock();
        }

        if (result == null) {
            result = (new ArrayList<ClientLogEntry>()).iterator();
        }

        return result;
    }

    /**
     * Takes no lock of its own; the manager calls it while holding its registry write lock.
     */
    void setRootContextId(final String rootContextId) {
        // an active root context forces debug level; clearing it restores the level used before
        final String previousRootContextId = this.rcId;
        this.rcId = rootContextId;
        // Example: at WARNING, setting "a" saves WARNING and switches to DEBUG; setting "b" keeps
        // WARNING saved; setting null then restores WARNING.
        if (rootContextId != null) {
            if (previousRootContextId == null) {
                this.prevLevel = this.level;
            }
            this.level = ClientLogLevel.DEBUG;
        } else if (previousRootContextId != null) {
            this.level = this.prevLevel;
        }
    }
}
