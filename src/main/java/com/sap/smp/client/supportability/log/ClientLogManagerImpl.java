/*
 * Keeps a registry of named loggers keyed by id, hands each new logger the current default level
 * and destinations, and pushes later level, destination and root-context changes to the registered
 * loggers. Two read-write locks coordinate this work. One guards the registry and the stored
 * context. The other guards trace state (root context and correlation id), and each logger
 * read-locks it while writing an entry; where both locks are taken, the trace-state lock comes
 * first. Uploads and wipes share one atomic flag, so only one of them runs at a time. Uploads
 * stream entries through a pipe written on a dedicated looper thread, and wipes run on a fresh
 * thread.
 */
package com.sap.smp.client.supportability.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.UploadListener;
import com.sap.smp.client.supportability.UploadResult;
import com.sap.smp.client.supportability.Uploader;
import com.sap.smp.client.supportability.UploaderListener;
import com.sap.smp.client.supportability.WipeLogListener;
import com.sap.smp.client.supportability.log.file.FileLogger;
import com.sap.smp.client.version.clientlog.ComponentVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implementation of the supportability ClientLogManager interface. It manages the loggers, their
 * levels and destinations, and the upload and wipe of the stored client logs.
 */
public class ClientLogManagerImpl implements ClientLogManager {

    private static final String TAG = "SAP-ClientLogManager";
    /**
     * Id of the default logger that init creates and uses to record version information.
     */
    private static final String LOGGER_ID = "com.sap.smp.clientlog";
    private Context ctx;
    /**
     * Registry of loggers by id; createLogger adds entries and nothing here removes them.
     */
    private final Map<String, ClientLoggerImpl> loggers = new HashMap<String, ClientLoggerImpl>();
    /**
     * Guards the registry, the stored context and the fields written under it; when held together
     * with traceStateRwl it is taken second.
     */
    private final ReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * Guards rcId and globalCorrelationId; ClientLoggerImpl.log holds its read lock while building
     * an entry, so a change of root context or correlation id cannot land halfway through one
     * entry.
     */
    private final ReadWriteLock traceStateRwl = new ReentrantReadWriteLock();

    /**
     * Root context id exactly as last given, possibly empty; createLogger applies it to new
     * loggers only when it is non-empty.
     */
    private String rcId;
    /**
     * Bound to the looper of uploaderThread and assigned on that thread during construction.
     */
    private Handler uploadHandler;
    private Thread uploaderThread;
    /**
     * True while an upload or wipe is in progress; compareAndSet from false to true claims it, and
     * it is released when the upload listener finishes or the wipe thread ends.
     */
    private AtomicBoolean exclusiveOperationRunning = new AtomicBoolean(false);
    /**
     * Maps HTTP status codes of the upload response to the hint given to the failure listener;
     * codes absent here fall back to HINT_UNEXPECTED_SERVER_STATUS.
     */
    private static Map<Integer, String> errorMap = new HashMap<Integer, String>();
    private ClientLogLevel defaultLevel;
    /**
     * Default destinations handed to loggers created later; setLogDestination replaces the set.
     */
    private EnumSet<ClientLogDestination> defaultDestinations;
    private static final String HINT_UNEXPECTED_SERVER_STATUS = "Unexpected server status received";

    /**
     * 32 hex characters, regenerated when the default level changes and on some root-context
     * changes.
     */
    private String globalCorrelationId;

    static {
        errorMap.put(400, "Wrong content type");
        errorMap.put(401, "Authentication failure");
        errorMap.put(403, "Registration failure");
        errorMap.put(404, "Missing or wrong registration ID");
        errorMap.put(405, "Only POST operation is allowed");
        // Runs once when the class loads, so version info reaches the Android log even before
        // init.
        Log.i(TAG, ComponentVersion.getAllInfo());
    }

    public ClientLogManagerImpl() {
        // New loggers start at ERROR and write to the file system until the defaults are changed.
        this.defaultLevel = ClientLogLevel.ERROR;
        this.defaultDestinations = EnumSet.of(ClientLogDestination.FILESYSTEM);
        generateGlobalCorrelationId();

        // Lets the constructor wait until the handler thread has assigned uploadHandler.
        final CountDownLatch latch = new CountDownLatch(1);
        // startup thread to handle uploads, we need a Handler and it needs to run one thread to preserve order
        uploaderThread = new Thread(new DelegatingRunnable(new Runnable() {
            public void run() {
                // Looper.prepare must come before new Handler(), which binds to the current
                // thread's looper; Looper.loop then blocks and runs the posted upload tasks one by
                // one in order.
                Looper.prepare();
                uploadHandler = new Handler();
                // Counted down only after uploadHandler is assigned, so a successful await sees it
                // set.
                latch.countDown();
                Looper.loop();
            }
        }));
        uploaderThread.start();

        try {
            // Waits at most one second; on timeout or interrupt the constructor returns anyway,
            // and uploadHandler may then still be unassigned.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.w(TAG, "Waiting for upload handler initialization was interrupted", e);
        }
    }

    @Override
    public void init(Context context) {
        // Must be called before getLogger, which throws IllegalStateException while no context is
        // stored.
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }

        rwl.writeLock().lock();
        try {
            // always store the application context
            ctx = context.getApplicationContext();

        } finally {
            rwl.writeLock().unlock();
        }

        // get or create the default logger
        ClientLogger logger = this.getLogger(LOGGER_ID);

        // Saved so the temporary INFO level can be undone; for example, a default logger at ERROR
        // goes to INFO for the one version entry and then back to ERROR.
        final ClientLogLevel prevLogLevel = logger.getLogLevel();

        // temporarily set the default logger's level to INFO
        this.setLogLevel(ClientLogLevel.INFO, LOGGER_ID);
        // log info about client version
        logger.logInfo(ComponentVersion.getAllInfo());
        // restore the default logger's previous level
        this.setLogLevel(prevLogLevel, LOGGER_ID);

    }

    @Override
    public ClientLogger getLogger(final String loggerId) {
        if (loggerId == null) {
            throw new IllegalArgumentException("Logger ID is null");
        }

        if (ctx == null) {
            throw new IllegalStateException(
                    "No Android context is present. Have you called init()?");
        }
        rwl.writeLock().lock();
        try {
            final ClientLogger result = loggers.get(loggerId);
            if (result == null) {
                return createLogger(ctx, loggerId);
            } else { // logger already exist
                return result;
            }
        } finally {
            rwl.writeLock().unlock();
        }
    }

    @Override
    public void setLogLevel(ClientLogLevel level) {
        // A null level becomes ERROR; the new default and a fresh correlation id are stored under
        // both locks, and afterwards each registered logger receives the same level.
        if (level == null) {
            level = ClientLogLevel.ERROR;
        }

        traceStateRwl.writeLock().lock();
        try {
            rwl.writeLock().lock();
            try {
                defaultLevel = level;
                generateGlobalCorrelationId();
            } finally {
                rwl.writeLock().unlock();
            }
        } finally {
            traceStateRwl.writeLock().unlock();
        }

        for (Map.Entry<String, ClientLoggerImpl> logger : loggers.entrySet()) {
            logger.getValue().setLogLevel(level);
        }
    }

    @Override
    public void setLogLevel(ClientLogLevel level, final String id) {
        // Changes only this logger's level, not the default; the logger is created if missing, and
        // a null id is ignored.
        if (id == null) {
            return;
        }

        ClientLoggerImpl logger = null;
        if (level == null) {
            level = ClientLogLevel.ERROR;
        }

        logger = (ClientLoggerImpl) getLogger(id);
        logger.setLogLevel(level);
    }

    @Override
    public void setLogDestination(EnumSet<ClientLogDestination> destinations) {
        // Null becomes the empty set, so loggers then write to neither file nor console; the set
        // is kept as the default for later loggers and assigned to each existing one.
        if (destinations == null) {
            destinations = EnumSet.noneOf(ClientLogDestination.class);
        }
        this.defaultDestinations = destinations;
        for (Map.Entry<String, ClientLoggerImpl> logger : loggers.entrySet()) {
            logger.getValue().setDestination(destinations);
        }
    }

    @Override
    public void setLogDestination(EnumSet<ClientLogDestination> destinations,
            final String loggerId) {
        // Affects only the named logger, creating it if it is not registered yet.
        if (loggerId == null) {
            return;
        }

        if (destinations == null) {
            destinations = EnumSet.noneOf(ClientLogDestination.class);
        }

        ((ClientLoggerImpl) getLogger(loggerId)).setDestination(destinations);
    }

    @Override
    public List<ClientLogEntry> getLogEntries(final ClientLogLevel level) {
        // Passes null as the logger id to the file logger, whereas the per-logger reads pass their
        // id and depend on that logger's destinations.
        rwl.readLock().lock();
        try {
            return FileLogger.getInstance().getLogEntries(null, level);
        } finally {
            rwl.readLock().unlock();
        }
    }

    @Override
    public List<ClientLogEntry> getLogEntriesForLogger(final String id, final ClientLogLevel level) {
        // Looks up without creating; a null or unknown id gives an empty list, and an unknown id
        // also logs a warning.
        if (id == null) {
            return new ArrayList<ClientLogEntry>();
        }

        ClientLogger logger;
        rwl.readLock().lock();
        try {
            logger = loggers.get(id);
        } finally {
            rwl.readLock().unlock();
        }

        if (logger != null) {
            return ((ClientLoggerImpl) logger).getLogEntries(level);
        } else {
            Log.w(TAG, "Can't get list of log entries. No logger exists with id '" + id + "'.");
            return new ArrayList<ClientLogEntry>();
        }
    }

    @Override
    public Iterator<ClientLogEntry> iterateLogEntries(final ClientLogLevel level) {
        // The lock covers only the creation of the iterator, not its later traversal.
        rwl.readLock().lock();
        try {
            return FileLogger.getInstance().iterateLogEntries(null, level);
        } finally {
            rwl.readLock().unlock();
        }
    }

    @Override
    public Iterator<ClientLogEntry> iterateLogEntriesForLogger(final String id,
            final ClientLogLevel level) {
        // Same rules as getLogEntriesForLogger, returning an empty iterator where that returns an
        // empty list.
        if (id == null) {
            return (new ArrayList<ClientLogEntry>()).iterator();
        }
        ClientLogger logger;
        rwl.readLock().lock();
        try {
            logger = loggers.get(id);
        } finally {
            rwl.readLock().unlock();
        }

        if (logger != null) {
            return ((ClientLoggerImpl) logger).iterateLogEntries(level);
        } else {
            Log.w(TAG, "Can't get iterator for log entries. No logger exists with id '" + id
                    + "'.");
            return (new ArrayList<ClientLogEntry>()).iterator();
        }
    }

    @Override
    public void uploadClientLogs(final Uploader uploader,
            final UploadListener _uploadListener) {
        // Starts only if no upload or wipe holds the flag; otherwise the listener gets an
        // immediate failure with a null status code and a busy hint.
        if (exclusiveOperationRunning.compareAndSet(false, true)) {
            final Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "multipart/form-data");
            // The uploader gets a payload provider rather than bytes, so log data is produced
            // while it reads.
            uploader.send(headers, new Uploader.PayloadProvider() {
                public InputStream providePayload() throws IOException {
                    // The uploader reads the input end while the handler thread writes the output
                    // end; piped streams block when their buffer fills, so the writing is posted
                    // to another thread.
                    PipedInputStream is = new PipedInputStream();
                    final PipedOutputStream os = new PipedOutputStream(is);
                    // start upload on the thread
                    uploadHandler.post(new DelegatingRunnable(new Runnable() {
                        public void run() {
                            // get any logs up to now
                            FileLogger.getInstance().uploadClientLogs();
                            try {

                                final Iterator<ClientLogEntry> logEntries = FileLogger
                                        .getInstance().iterateLogEntries(null, ClientLogLevel.ALL);
                                // this will send to the provided output stream all the data of the
                                // log
                                // entries
                                while (logEntries.hasNext()) {
                                    ClientLogEntry entry = logEntries.next();
                                    // Each entry goes out as the UTF-8 bytes of its toString, one
                                    // after another with no separator added here.
                                    byte[] data = entry.toString().getBytes("UTF-8");
                                    os.write(data);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error during client log upload", e);
                            } finally {
                                if (os != null) {
                                    try {
                                        // Closing the output end lets the reader reach end of
                                        // stream; without it the uploader's read keeps waiting for
                                        // data.
                                        os.close();
                                    } catch (IOException closingException) {
                                        Log.e(TAG,
                                                "Error closing output stream of client log upload",
                                                closingException);
                                    }
                                }
                            }
                        }
                    }));
                    return is;
                }
            }, new UploaderListener() {
                @Override
                public void onFinished( final boolean b, final UploadResult uploadResult ) {
                    try {
                        if ( b ) {
                            onProcessingError( uploadResult );
                        } else {
                            onResponseReceived( uploadResult );
                        }
                    } finally {
                        exclusiveOperationRunning.set( false );
                    }
                }

                private void onResponseReceived( final UploadResult uploadResult ) {
                    final Integer code = uploadResult.getResponseStatusCode();

                    // 201 is the only success; any other code marks the upload failed and maps to
                    // a hint, so 401 gives "Authentication failure" while 500, absent from
                    // errorMap, gives the unexpected-server-status hint.
                    if ( code.intValue() == 201 ) {
                        FileLogger.getInstance().uploadFinished( true );
                        _uploadListener.onUploadSuccess();
                    } else {
                        FileLogger.getInstance().uploadFinished( false );

                        String hint = errorMap.get( code );
                        if ( hint == null ) {
                            hint = HINT_UNEXPECTED_SERVER_STATUS;
                        }
                        _uploadListener.onUploadFailure( new UploadResultImpl( code, hint ) );
                    }
                }

                private void onProcessingError( final UploadResult _uploadResult ) {
                    _uploadListener.onUploadFailure( _uploadResult );
                }
            });
        } else {
            final String hint = "Failed to upload logs, as currently another exclusive operation is under execution.";
            Log.w(TAG, hint);
            _uploadListener.onUploadFailure(new UploadResultImpl(null, hint));
        }
    }

    @Override
    public byte[] getRawLogData() {
        byte[] data = null;
        StringBuffer buffer = new StringBuffer();
        List<ClientLogEntry> logEntries = this.getLogEntries(ClientLogLevel.ALL);
        if (logEntries != null) {
            for (ClientLogEntry entry : logEntries) {
                buffer.append(entry.toString());
            }
        }
        try {
            data = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unexpected error getting raw log data", e);
        }
        return data;
    }

    @Override
    public Iterator<String> iterateRawLogData() {

        final Iterator<ClientLogEntry> entriesIt = this.iterateLogEntries(ClientLogLevel.ALL);
        return new Iterator<String>() {

            @Override
            public boolean hasNext() {
                return entriesIt.hasNext();
            }

            @Override
            public String next() {
                return entriesIt.next().toString();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

        };
    }

    @Override
    public void setRootContextId(final String rootContextId) {
        traceStateRwl.writeLock().lock();
        try {
            rwl.writeLock().lock();

            try {
                this.rcId = rootContextId;

                // generate the correlation id only if default level is not debug
                if (!ClientLogLevel.DEBUG.isEnabled(defaultLevel)) {
                    generateGlobalCorrelationId();
                }

                for (ClientLoggerImpl logger : loggers.values()) {
                    if (logger instanceof ClientLoggerImpl) {
                        if (rootContextId != null && rootContextId.length() > 0) {
                            logger.setRootContextId(rootContextId);
                        } else {
                            logger.setRootContextId(null);
                        }
                    }
                }
            } finally {
                rwl.writeLock().unlock();
            }
        } finally {
            traceStateRwl.writeLock().unlock();
        }
    }

    @Override
    public String getSMPCorrelationId() {
        traceStateRwl.readLock().lock();
        try {
            return globalCorrelationId;
        } finally {
            traceStateRwl.readLock().unlock();
        }
    }

    /* package */String internalGetSMPCorrelationId() {
        // Unlocked read for ClientLoggerImpl.log, which already holds the trace-state read lock.
        return globalCorrelationId;
    }

    /* package */ReadWriteLock getTraceStateLock() {
        // Exposed so loggers can hold its read lock while writing an entry.
        return traceStateRwl;
    }

    private void generateGlobalCorrelationId() {
        // The 36-character UUID string minus its four hyphens leaves 32 hex characters.
        this.globalCorrelationId = UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Creates new client logger object, should be invoked only inside other synchronization block
     * as any other actions on loggers.
     * 
     * @return new client logger object
     */
    private ClientLogger createLogger(final Context context, final String loggerId) {
        ClientLoggerImpl logger = new ClientLoggerImpl(this, context, loggerId,
                defaultLevel, defaultDestinations);
        loggers.put(loggerId, logger);
        // if there is an active trace - inform logger
        if (rcId != null && rcId.length() > 0) {
            logger.setRootContextId(rcId);
        }
        return logger;
    }

    @Override
    public boolean wipeClientLogs(final WipeLogListener wipeLogListener) {
        boolean result = false;

        if (exclusiveOperationRunning.compareAndSet(false, true)) {
            Thread thread = new Thread(new DelegatingRunnable(new Runnable() {
                public void run() {
                    try {
                        FileLogger.getInstance().wipeLogs();
                    } catch (Exception e) {
                        Log.w(TAG, "Error occured while wiping logs.", e);
                    } finally {
                        // The flag is cleared before the listener runs, so the listener may start
                        // another upload or wipe; the listener runs on the wipe thread even when
                        // wiping failed.
                        exclusiveOperationRunning.set(false);
                        if (wipeLogListener != null) {
                            wipeLogListener.onFinished();
                        }
                    }
                }

            }));

            thread.start();
            result = true;
        } else {
            Log.w(
                    TAG,
                    "Failed to wipe logs, as currently another exclusive operation is under execution.");
        }

        return result;
    }

    /**
     * Drops its reference to the wrapped task after run, even when the task throws, so what the
     * task captured is no longer reachable through a thread or message that still holds the
     * wrapper.
     */
    private final static class DelegatingRunnable implements Runnable {

        private Runnable runnable;

        private DelegatingRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                this.runnable.run();
            } finally {
                this.runnable = null;
            }
        }
    }

    /**
     * Result built here for failures; the status code is null when the upload was rejected because
     * another exclusive operation was running.
     */
    private static class UploadResultImpl implements UploadResult {
        private final Integer responseCode;
        private final String hint;

        private UploadResultImpl(final Integer code, final String hint) {
            this.responseCode = code;
            this.hint = hint;
        }

        @Override
        public Integer getResponseStatusCode() {
            return this.responseCode;
        }

        @Override
        public String getHint() {
            return this.hint;
        }
    }
}
