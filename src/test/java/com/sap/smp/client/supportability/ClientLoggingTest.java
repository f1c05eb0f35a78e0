/*
 * Drives the client logger under Robolectric through level filtering, file and console output,
 * reading back, wiping and file rotation. File writes run on the file logger's handler thread, so
 * each test idles that thread's looper before reading entries. Both tests use the shared
 * Supportability and FileLogger instances and keep their entries apart by logger id.
 */
package com.sap.smp.client.supportability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.sap.smp.client.supportability.log.file.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClientLoggingTest {

    /** Waits until the file logger's thread has written every queued entry. */
    private static void awaitFileWrites() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("SAP-FileLoggerHandler".equals(thread.getName())) {
                // Idling a Robolectric looper runs every message queued on it, which here means
                // the pending file writes.
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    @Test
    public void logsFilteredEntriesToFileAndConsoleReadsThemBackAndWipes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ClientLogManager manager = Supportability.getInstance().getClientLogManager(context);
        String id = "test.l1";
        ClientLogger logger = Supportability.getInstance().getClientLogger(context, id);
        // WARNING lets ERROR and WARNING through and drops INFO and DEBUG, which is why exactly
        // two entries are expected below.
        manager.setLogLevel(ClientLogLevel.WARNING, id);
        manager.setLogDestination(EnumSet.of(ClientLogDestination.FILESYSTEM, ClientLogDestination.CONSOLE), id);

        logger.logError("disk full", new IllegalStateException("no space"));
        logger.logWarning("slow answer");
        logger.logInfo("filtered info");
        logger.logDebug("filtered debug");
        awaitFileWrites();

        // Reading with ALL returns every stored entry in write order; the level filter took effect
        // when logging, not here.
        List<ClientLogEntry> entries = manager.getLogEntriesForLogger(id, ClientLogLevel.ALL);
        assertEquals(2, entries.size());
        assertEquals("disk full", entries.get(0).getMessage());
        assertEquals(ClientLogLevel.ERROR, entries.get(0).getLogLevel());
        assertEquals("no space", entries.get(0).getException().getMessage());
        assertEquals("slow answer", entries.get(1).getMessage());
        // An entry's text form names its level and logger id between # separators.
        assertTrue(entries.get(1).toString().contains("#WARNING#" + id + "#"));

        // Iterating at ERROR skips the warning, so exactly one entry comes back.
        Iterator<ClientLogEntry> errors = manager.iterateLogEntriesForLogger(id, ClientLogLevel.ERROR);
        assertEquals("disk full", errors.next().getMessage());
        assertTrue(!errors.hasNext());

        List<String> console = new ArrayList<String>();
        // ShadowLog captures android.util.Log calls; the console destination uses the logger id as
        // tag, so the two entries appear with priorities Log.ERROR and Log.WARN.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(id)) {
            console.add(item.type + " " + item.msg);
        }
        assertEquals("[" + Log.ERROR + " disk full, " + Log.WARN + " slow answer]", console.toString());

        final CountDownLatch wiped = new CountDownLatch(1);
        // The wipe finishes asynchronously, so the test waits on the listener's latch before
        // reading the entries again.
        assertTrue(manager.wipeClientLogs(new WipeLogListener() {
            @Override
            public void onFinished() {
                wiped.countDown();
            }
        }));
        assertTrue(wiped.await(10, TimeUnit.SECONDS));
        assertEquals(0, manager.getLogEntriesForLogger(id, ClientLogLevel.ALL).size());
    }

    @Test
    public void rotatesTheLogFileBeforeAWritePassesTheSizeLimit() {
        Context context = RuntimeEnvironment.getApplication();
        ClientLogManager manager = Supportability.getInstance().getClientLogManager(context);
        String id = "test.rotation";
        ClientLogger logger = Supportability.getInstance().getClientLogger(context, id);
        manager.setLogDestination(EnumSet.of(ClientLogDestination.FILESYSTEM), id);
        // Each message is its index followed by 2000 'x' characters, about 240,000 characters over
        // 120 entries, which the test expects to spread over at least three files.
        char[] text = new char[2000];
        Arrays.fill(text, 'x');
        for (int i = 0; i < 120; i++) {
            logger.logError(i + new String(text));
        }
        awaitFileWrites();

        List<File> files = FileLogger.getInstance().getLogFiles();
        // The current file keeps its default name and each rotated file gets a one-digit suffix;
        // no file may exceed the size limit, so rotation has to happen before a write would cross
        // it.
        assertTrue(files.toString(), files.size() >= 3);
        assertEquals(FileLogger.FILE_NAME_DEF, files.get(0).getName());
        for (File file : files.subList(1, files.size())) {
            assertTrue(file.getName(), file.getName().matches("application\\.log\\.\\d"));
        }
        for (File file : files) {
            assertTrue(file + " " + file.length(), file.length() <= FileLogger.FILE_SIZE_MAX_DEF);
        }
        // All 120 entries stay readable across the current and rotated files, so rotation dropped
        // none.
        assertEquals(120, manager.getLogEntriesForLogger(id, ClientLogLevel.ALL).size());
    }
}
