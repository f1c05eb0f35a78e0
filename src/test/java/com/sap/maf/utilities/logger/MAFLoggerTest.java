/*
 * Tests of MAFLogger's static facade with two adapters. The first is the SDMLogger adapter, built
 * on demand when no logger is set, which keeps entries at or above the set level, filters them by
 * priority and tag, and writes them in a form that a new SDMLogger can read back. The second is
 * the Android log adapter, which passes only messages at or above its level to the Android log.
 * The logger is shared static state, so the second test resets it to null.
 */
package com.sap.maf.utilities.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sap.mobile.lib.supportability.SDMLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MAFLoggerTest {

    @Test
    public void keepsFiltersAndWritesEntriesThroughTheSDMLogger() throws Exception {
        // no logger set: the first call builds the SDMLogger adapter
        MAFLogger.setLogger(null);
        // With no logger set, asking for the SDM logger builds the adapter.
        assertTrue(MAFLogger.getSDMLoggerAsObject() instanceof SDMLogger);
        // At WARN the debug message below is dropped, while the warning and the error are kept.
        MAFLogger.setLogLevel(Log.WARN);
        assertTrue(MAFLogger.getLogger().canLog());

        MAFLogger.d("LogonCore", "below the level");
        MAFLogger.w("LogonCore", "registration\nslow");
        // The throwable's message is appended after " | ", as the assertion on the error entry
        // shows.
        MAFLogger.e("LogonCore", "registration failed", new IllegalStateException("offline"));

        Vector<?> errors = MAFLogger.getLogElements(Log.ERROR);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).toString().contains("registration failed | offline"));
        assertEquals(2, MAFLogger.getLogElementsByTag("LogonCore").size());
        StringWriter out = new StringWriter();
        MAFLogger.write(new BufferedWriter(out));
        // The newline in the warning is written as a space.
        assertTrue(out.toString().contains("registration slow"));
        assertFalse(out.toString().contains("below the level"));

        // read back as written: priority and tag apart
        SDMLogger restored = new SDMLogger();
        // Reading back keeps priority and tag apart: two entries under the tag, one of them at
        // ERROR.
        restored.read(new BufferedReader(new StringReader(out.toString())));
        assertEquals(2, restored.getLogElementsByTag("LogonCore").size());
        assertEquals(1, restored.getLogElements(Log.ERROR).size());
    }

    @Test
    public void androidFallbackFiltersByItsLevel() {
        MAFLogger.setLogger(new MAFAndroidLogAdapter());
        MAFLogger.setLogLevel(Log.INFO);
        MAFLogger.d("ChannelSelector", "below the level");
        MAFLogger.i("ChannelSelector", "channel chosen");

        // ShadowLog records Android log calls, and only the INFO message passes the level.
        assertEquals(1, ShadowLog.getLogsForTag("ChannelSelector").size());
        assertEquals("channel chosen", ShadowLog.getLogsForTag("ChannelSelector").get(0).msg);
        // Reset so that later tests again start from the on-demand SDMLogger.
        MAFLogger.setLogger(null);
    }
}
