/*
 * Manages end-to-end tracing: it keeps one active transaction, translates trace levels to and from
 * the integer flags held by the shared TraceController, and uploads the transaction's BTX
 * document. Readers and writers of the active transaction coordinate through a read-write lock,
 * while an atomic flag allows only one upload at a time. An upload first writes the BTX to a
 * private file, then gives the uploader a payload provider that reopens that file. The
 * BTXUploaderListener callback clears the uploaded transaction and the running flag when the
 * uploader finishes. init must be called first, because file handling and starting a transaction
 * need the stored Context.
 */
package com.sap.smp.client.supportability.e2e;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.E2ETrace;
import com.sap.smp.client.supportability.E2ETraceException;
import com.sap.smp.client.supportability.E2ETraceLevel;
import com.sap.smp.client.supportability.E2ETraceManager;
import com.sap.smp.client.supportability.E2ETraceStep;
import com.sap.smp.client.supportability.E2ETraceTransaction;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.UploadListener;
import com.sap.smp.client.supportability.UploadResult;
import com.sap.smp.client.supportability.Uploader;
import com.sap.smp.client.supportability.UploaderListener;
import com.sap.smp.client.supportability.e2e.btxmodel.BusinessTransaction;
import com.sap.smp.client.version.e2etrace.ComponentVersion;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Facade spanning the E2E Trace feature.
 */
public class E2ETraceManagerImpl implements E2ETraceManager {
    private static final String LOG_TAG = "SAP-E2ETraceManager";
    /**
     * Identifier passed to the client logger in init; it is also the logcat tag when the version
     * info falls back to logcat.
     */
    private static final String LOGGER_ID = "com.sap.smp.e2etrace";
    /**
     * Name of the single app-private file that holds the persisted BTX; each persist overwrites
     * it, and a new transaction or a 201 upload response deletes it.
     */
    private static final String BTX_FILENAME = "BTX.xml";

    /**
     * Shared singleton that holds the trace flags and creates business transactions; the level
     * getter and setter go straight to it.
     */
    private final TraceController btxController = TraceController.getInstance();

    /**
     * Hints for known HTTP status codes in the upload response, filled once at class load; codes
     * not in the map get a generic hint in onResponseReceived.
     */
    private static Map<Integer, String> errorMap = new HashMap<Integer, String>();

    static {
        errorMap.put(400, "Wrong content type");
        errorMap.put(401, "Authentication failure");
        errorMap.put(403, "Registration failure");
        errorMap.put(404, "Missing or wrong registration ID");
        errorMap.put(405, "Only POST operation is allowed");

        // Log the version info on classloading.
        Log.i(LOG_TAG, ComponentVersion.getAllInfo());
    }

    private Context ctx;
    /**
     * Volatile, so lock-free reads such as getBTX see the latest value; every write in this class
     * happens under the write lock.
     */
    private volatile E2ETraceTransactionImpl activeTransaction;

    /**
     * True from the moment an upload is accepted until its callback finishes or it is turned down
     * locally; compareAndSet in uploadBTX makes acceptance atomic.
     */
    private final AtomicBoolean uploadRunning = new AtomicBoolean();

    /**
     * Provides synchronization accessing the active transaction.<br/>
     * It is a <code>ReadWriteLock</code> to enable multiple read locks as in <code>getActiveTransaction()</code>,
     * while only one for upload and start new transactions which are using the singleton transaction.
     */
    private final ReadWriteLock rwl = new ReentrantReadWriteLock();

    // The default listener only logs. Calling uploadBTX() with a null UploadListener
    // will result in no callback.
    private UploadListener defaultUploadListener = new UploadListener() {
        @Override public void onUploadSuccess() {
            Log.i(LOG_TAG, "No callback on successful upload.");
        }
        @Override public void onUploadFailure(UploadResult result) {
            Log.w(LOG_TAG, "No callback on failed upload");
        }
    };


    @Override
    public void init(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        this.ctx = ctx;

        // Log the version information through the client logger if INFO is enabled,
        // otherwise directly to logcat.
        boolean loggedVersion = false;
        // If getting the client logger throws, the finally block still logs the version to logcat
        // before the exception propagates.
        try {
            Supportability support = Supportability.getInstance();
            ClientLogger logger = support.getClientLogger(ctx, LOGGER_ID);
            if (ClientLogLevel.INFO.isEnabled(logger.getLogLevel())) {
                logger.logInfo(ComponentVersion.getAllInfo());
                loggedVersion = true;
            }
        }
        finally {
            if (!loggedVersion) {
                Log.i(LOGGER_ID, ComponentVersion.getAllInfo());
            }
        }
    }

    @Override
    public E2ETraceLevel getE2ETraceLevel() {
        // A flag value that matches no level reads back as NONE; see traceFlags2Level.
        return traceFlags2Level(btxController.getTraceFlags());
    }

    @Override
    public void setE2ETraceLevel(E2ETraceLevel level) {
        // A null level is treated as NONE, which maps to Integer.MIN_VALUE.
        if (level == null) {
            level = E2ETraceLevel.NONE;
        }
        int traceFlag = traceLevel2Flags(level);
        btxController.setTraceFlags(traceFlag);
    }

    @Override
    public E2ETrace getActiveTrace() {
        E2ETrace trace = null;
        // Reading through getActiveTransaction takes the read lock; the active step is then cast
        // to E2ETrace, so a step that does not implement it would throw ClassCastException.
        E2ETraceTransaction transaction = getActiveTransaction();
        if (transaction != null) {
            trace = (E2ETrace) transaction.getActiveStep();
        }
        return trace;
    }

    @Override
    public E2ETraceTransaction getActiveTransaction() {
        // The read lock makes this wait while startTransaction, uploadBTX or the upload callback
        // holds the write lock.
        rwl.readLock().lock();
        try {
            return activeTransaction;
        }
        finally {
            rwl.readLock().unlock();
        }
    }

    @Override
    public E2ETraceTransaction startTransaction(String txDescription) {
        if (txDescription == null) {
            throw new IllegalArgumentException("Transaction name must not be null");
        }
        E2ETraceTransactionImpl t;
        // Ending the old transaction, clearing the file and installing the new one all happen
        // under one write lock, so readers that take the read lock see either the old or the new
        // transaction.
        rwl.writeLock().lock();
        try {
            // If active transaction exists and it hasn't ended yet, end it with a warning log.
            if (activeTransaction != null && activeTransaction.getStatus() != E2ETraceTransaction.TransactionStatus.Ended) {
                Log.w(LOG_TAG, "startTransaction() was called while the currently active is not yet ended. " +
                        "Ending the current and starting this new transaction.");
                activeTransaction.endTransaction();
            }

            // If there is no upload ongoing, delete the persisted BTX.
            if (!uploadRunning.get()) {
                // Skipped while an upload runs, because that upload's payload provider may still
                // have to reopen the file.
                deletePersistedBTX();
            }

            // Create the new transaction and associate the Supportability module with its GUID.
            BusinessTransaction businessTransaction = btxController.createTransaction(txDescription, null);
            activeTransaction = new E2ETraceTransactionImpl(this, businessTransaction, ctx);
            // The root context id for client logs is the new transaction's GUID as hex, which ties
            // later log entries to this transaction.
            String rootContextId = businessTransaction.getGuid().toHexBinary();
            Supportability.getInstance().getClientLogManager(ctx).setRootContextId(rootContextId);

            t = activeTransaction;
        } finally {
            rwl.writeLock().unlock();
        }
        return t;
    }

    @Override
    public void endTransaction(E2ETraceTransaction transaction) {
        // Null is ignored; a non-null transaction ends itself whether or not it is the active one.
        if (transaction != null) {
            transaction.endTransaction();
        }
    }

    @Override
    public String getBTX() throws E2ETraceException {
        String btx = null;
        // Reads the volatile field without the lock; returns null when no transaction is active.
        if (activeTransaction != null) {
            btx = activeTransaction.getBTX();
        }
        return btx;
    }

    @Override
    public void uploadBTX(Uploader uploader, UploadListener listener) throws E2ETraceException {
        if (uploader == null) {
            throw new IllegalArgumentException("Uploader must not be null");
        }

        // Stays true on every path where nothing is handed to the uploader, so the finally block
        // releases uploadRunning; it turns false only after performUpload returns, which leaves
        // the flag for BTXUploaderListener to reset.
        boolean preventAnotherUpload = true;
        // Atomically claims the upload slot; a second caller gets an exception while the first
        // upload is still running.
        if (!uploadRunning.compareAndSet(false, true)) {
            throw new E2ETraceException("BTX upload rejected as a previous upload is still running. " +
                    "Make sure to track the state of the upload using the UploadListener to prevent this in the future.");
        }
        else {
            if (listener == null) {
                listener = defaultUploadListener;
            }

            rwl.writeLock().lock();
            // Tracks whether this thread still holds the write lock, so the finally block unlocks
            // exactly once even if persistBTX throws.
            boolean locked = true;
            try {
                // If there is an active transaction.
                if (activeTransaction != null) {
                    // If the active transaction has any requests in it.
                    if (activeTransaction.containsRequest()) {
                        // First persist the active transaction; the upload reads the persisted BTX.
                        persistBTX(activeTransaction.getBTX());

                        // The lock is released before sending, so neither the uploader nor the
                        // listener runs under it; the captured reference lets the callback later
                        // clear this transaction only if it is still the active one.
                        E2ETraceTransactionImpl toUpload = activeTransaction;
                        rwl.writeLock().unlock();
                        locked = false;
                        performUpload(uploader, listener, toUpload);
                        preventAnotherUpload = false;
                    }
                    else {
                        // A transaction with no traced requests is reported to the listener as a
                        // failure with a null status code, and no upload starts.
                        rwl.writeLock().unlock();
                        locked = false;
                        UploadResult result = new UploadResultImpl(null, "Can’t upload BTX: missing requests.");
                        listener.onUploadFailure(result);
                        Log.w(LOG_TAG, result.getHint());
                    }
                }
                else {
                    // With no active transaction, a BTX left on disk by an earlier transaction can
                    // still be sent; the callback then receives a null transaction.
                    if (getPersistedBTX() != null) {
                        rwl.writeLock().unlock();
                        locked = false;
                        performUpload(uploader, listener, null);
                        preventAnotherUpload = false;
                    }
                    else {
                        rwl.writeLock().unlock();
                        locked = false;
                        UploadResult result = new UploadResultImpl(null, "uploadBTX() was called while having no active transaction!");
                        listener.onUploadFailure(result);
                        Log.w(LOG_TAG, result.getHint());
                    }
                }
            }
            finally {
                if (locked) {
                    rwl.writeLock().unlock();
                }
                if (preventAnotherUpload) {
                    uploadRunning.set(false);
                }
            }
        }
    }

    private void performUpload(final Uploader uploader, UploadListener listener, E2ETraceTransactionImpl transaction) {
        // Every upload sends this one header; the payload stream is opened only when the uploader
        // calls providePayload, and it is null if the file is gone by then.
        Map<String, String> httpRequestHeaders = new HashMap<String, String>();
        httpRequestHeaders.put("Content-Type", "multipart/form-data");

        BTXUploaderListener btxUploaderListener = new BTXUploaderListener(listener, transaction);
        uploader.send(httpRequestHeaders, new Uploader.PayloadProvider() {
            @Override
            public InputStream providePayload() throws IOException {
                return getPersistedBTX();
            }
        }, btxUploaderListener);
    }

    /**
     * Checks whether requests can be traced on the active transaction.
     *
     * @return the RequestTracingStatus NoActiveTransaction if there is no active transaction,
     * ActiveTransactionEnded if there is an ended active transaction,
     * NoActiveStep if there is no active step,
     * ActiveStepEnded if there is an ended active step,
     * Allowed if the above all are not true.
     */
    RequestTracingStatus getRequestTracingStatus() {
        // The transaction and its active step are read under the read lock, but the step's own
        // status is checked after the lock is released.
        E2ETraceStepImpl activeStep;
        rwl.readLock().lock();
        try {
            if (activeTransaction == null) {
                return RequestTracingStatus.NoActiveTransaction;
            }
            if (activeTransaction.getStatus() == E2ETraceTransaction.TransactionStatus.Ended) {
                return RequestTracingStatus.ActiveTransactionEnded;
            }
            activeStep = (E2ETraceStepImpl) activeTransaction.getActiveStep();
        } finally {
            rwl.readLock().unlock();
        }

        if (activeStep == null) {
            return RequestTracingStatus.NoActiveStep;
        }
        if (activeStep.getStatus() == E2ETraceStep.StepStatus.Ended) {
            return RequestTracingStatus.ActiveStepEnded;
        }
        return RequestTracingStatus.Allowed;
    }

    /**
     * Maps each level to a fixed flag value, and traceFlags2Level inverts the mapping: MEDIUM
     * becomes 0x0a89, and 0x0a89 reads back as MEDIUM.
     */
    private int traceLevel2Flags(E2ETraceLevel level) {
        int traceFlag;
        switch (level) {
            case LOW:
                traceFlag = 0x0000;
                break;
            case MEDIUM:
                traceFlag = 0x0a89;
                break;
            case HIGH:
                traceFlag = 0x0d9f;
                break;
            case NONE:
                // NONE uses Integer.MIN_VALUE, which keeps it apart from LOW's 0x0000.
                traceFlag = Integer.MIN_VALUE;
                break;
            default:
                Log.w(LOG_TAG, "No matching traceflag for level:" + level + ", setting NONE.");
                traceFlag = Integer.MIN_VALUE;
                break;
        }
        return traceFlag;
    }

    private E2ETraceLevel traceFlags2Level(int traceFlag) {
        E2ETraceLevel level;
        switch (traceFlag) {
            case 0x0000:
                level = E2ETraceLevel.LOW;
                break;
            case 0x0a89:
                level = E2ETraceLevel.MEDIUM;
                break;
            case 0x0d9f:
                level = E2ETraceLevel.HIGH;
                break;
            case Integer.MIN_VALUE:
                level = E2ETraceLevel.NONE;
                break;
            // Any other flag value, for example 0x0001, reads back as NONE with a warning.
            default:
                Log.w(LOG_TAG, "No matching tracelevel for flag:" + traceFlag + ", setting NONE.");
                level = E2ETraceLevel.NONE;
                break;
        }
        return level;
    }

    private InputStream getPersistedBTX() {
        // The three file helpers all need init to have stored a Context and throw
        // IllegalStateException otherwise.
        if (ctx == null) {
            throw new IllegalStateException("Context is not initialized.");
        }

        InputStream inputStream = null;
        // A missing file is reported as null, not as an exception; callers treat null as nothing
        // persisted.
        try {
            inputStream = ctx.openFileInput(BTX_FILENAME);
        } catch (FileNotFoundException e) {
            // No persisted BTX.
        }

        return inputStream;
    }

    private void persistBTX(String btx) throws E2ETraceException {
        if (ctx == null) {
            throw new IllegalStateException("Context is not initialized.");
        }

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file, so only the latest BTX is kept; the text is
            // written as UTF-8.
            fos = ctx.openFileOutput(BTX_FILENAME, Context.MODE_PRIVATE);
            fos.write(btx.getBytes("UTF-8"));
        }
        catch (Exception e) {
            // Any failure, including a NullPointerException from a null btx, is wrapped in
            // E2ETraceException.
            throw new E2ETraceException("Failed to persist BTX", e);
        }
        finally {
            if (fos != null) {
                closeQuietly(fos);
            }
        }
    }

    /**
     * A close failure is rethrown as E2ETraceException rather than swallowed.
     */
    private static void closeQuietly(OutputStream os) throws E2ETraceException {
        try {
            os.close();
        } catch (IOException e) {
            throw new E2ETraceException("Failed to close BTX output stream after persisting", e);
        }
    }

    private void deletePersistedBTX() {
        if (ctx == null) {
            throw new IllegalStateException("Context is not initialized.");
        }

        // Deleting a file that does not exist has no effect; the boolean result is ignored.
        ctx.deleteFile(BTX_FILENAME);
    }

    /**
     * Implementation of <code>UploaderListener</code> interface to listen for the <code>Uploader</code>'s
     * call to this object's method <code>onFinished()</code>.
     */
    private class BTXUploaderListener implements UploaderListener {
        private UploadListener uploadListener;
        /**
         * Null when the upload sent a BTX persisted earlier while no transaction was active.
         */
        private final E2ETraceTransactionImpl transaction;

        private BTXUploaderListener(UploadListener uploadListener, E2ETraceTransactionImpl transaction) {
            this.uploadListener = uploadListener;
            this.transaction = transaction;
        }

        @Override
        public void onFinished(boolean processingError, UploadResult result) {
            // The finally block runs even if the caller's listener throws, so the uploaded
            // transaction is still cleared and uploadRunning is reset, allowing the next upload.
            try {
                if (processingError) {
                    onProcessingError(result);
                }
                else {
                    onResponseReceived(result);
                }
            }
            finally {
                rwl.writeLock().lock();
                try {
                    // Only unset the activeTransaction if it is the same as what was uploaded.
                    if (activeTransaction == transaction) {
                        activeTransaction = null;
                    }
                }
                finally {
                    rwl.writeLock().unlock();
                }
                // Reset last, after the transaction is cleared, so a new upload cannot be accepted
                // before this cleanup is done.
                uploadRunning.set(false);
            }
        }

        private void onResponseReceived(UploadResult result) {
            int responseCode = result.getResponseStatusCode();
            // Only 201 counts as success; the persisted file is then deleted so the same BTX is
            // not sent again.
            if (responseCode == 201) {
                deletePersistedBTX();
                Log.i(LOG_TAG, "Upload was successful.");
                uploadListener.onUploadSuccess();
            }
            else {
                // Any other code, 200 included, is a failure: 404 gets the registration-ID hint,
                // while 500, absent from errorMap, gets the generic hint.
                String hint = errorMap.get(responseCode);
                if (hint == null) {
                    hint = "Unexpected server status received";
                }
                Log.e(LOG_TAG, "Upload failed. Result: " + result);

                uploadListener.onUploadFailure(new UploadResultImpl(responseCode, hint));
            }
        }

        private void onProcessingError(UploadResult result) {
            Log.e(LOG_TAG, "Upload failed with processing error. Result: " + result);
            // The uploader's own result is passed on unchanged, whereas server responses are
            // wrapped in a new UploadResultImpl.
            uploadListener.onUploadFailure(result);
        }
    }


    private static class UploadResultImpl implements UploadResult {
        /**
         * Null when the failure was found locally before any request was sent.
         */
        private final Integer responseCode;
        private final String hint;

        private UploadResultImpl(Integer responseCode, String hint) {
            this.responseCode = responseCode;
            this.hint = hint;
        }

        @Override
        public Integer getResponseStatusCode() {
            return responseCode;
        }

        @Override
        public String getHint() {
            return hint;
        }

        @Override
        public String toString() {
            return "ResponseCode:" + responseCode +
                    ", Hint:" + hint;
        }
    }
}
