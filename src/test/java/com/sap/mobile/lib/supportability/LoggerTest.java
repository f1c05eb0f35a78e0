/*
 * Checks Logger as the request library uses it through ILogger. It covers header data at the start
 * of toString(), dropping entries below the set level, lookups by level and by tag, and a
 * write/read round trip through text that rebuilds messages and chained exceptions. The second
 * test shows that a message with a line break comes back as a single entry, with the break turned
 * into a space.
 */
package com.sap.mobile.lib.supportability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void keepsFiltersAndRestoresEntries() throws Exception {
        // as the request library logs through its ILogger
        ILogger logger = new Logger();
        logger.setHeaderData("14", "BarShop", "3.1.4", "none", "BarPhone 3", "ann", "UTC", "de", "https://shop.example.test");
        // At WARN the debug call is dropped, so only the warning and the error are kept.
        logger.setLogLevel(Log.WARN);
        logger.d("Connectivity", "below the level");
        logger.w("Connectivity", "retrying");
        logger.e("Connectivity", "request failed", new IOException("reset", new IOException("peer")));

        // The cast reaches methods ILogger lacks; the object was built as a Logger above.
        Logger kept = (Logger) logger;
        assertTrue(kept.toString().startsWith("Operating System version: 14\nApplication name: BarShop\n"));
        // WARN yields 2 while ERROR yields 1, so a level lookup returns entries at that level and
        // above.
        assertEquals(2, kept.getLogElements(Log.WARN).size());
        assertEquals(1, kept.getLogElements(Log.ERROR).size());
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        kept.write(writer);
        // The BufferedWriter holds its output until it is flushed, so out would be empty without
        // this.
        writer.flush();

        Logger restored = new Logger();
        restored.read(new BufferedReader(new StringReader(out.toString())));
        Logger.LogEntry error = restored.getLogElements(Log.ERROR).get(0);
        assertEquals("request failed", error.message);
        assertEquals("reset", error.ex.getMessage());
        // The rebuilt exception keeps its cause chain: "reset" caused by "peer".
        assertEquals("peer", error.ex.getCause().getMessage());
        // Both entries keep the Connectivity tag after the round trip.
        assertEquals(2, restored.getLogElementsByTag("Connectivity").size());
    }

    @Test
    public void aMessageWithALineBreakIsRestoredAsOneEntry() throws Exception {
        Logger logger = new Logger();
        logger.e("Connectivity", "line1\nline2");
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        logger.write(writer);
        writer.flush();

        Logger restored = new Logger();
        restored.read(new BufferedReader(new StringReader(out.toString())));
        assertEquals(1, restored.getLogElements(Log.ERROR).size());
        assertEquals("line1 line2", restored.getLogElements(Log.ERROR).get(0).message);
    }
}
