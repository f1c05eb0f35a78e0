/*
 * Times nested intervals with the performance agent singleton inside a named interaction step,
 * sleeping between each start and stop so that the elapsed times are known. It then reads the
 * times back per interval, as a description and data string, and as one summary string. The
 * asserted summary adds up time by interval type: the HttpRequest interval becomes networkTime,
 * the Parsing interval becomes parsingTime, and the EndToEnd interval gives totalTime, 120 + 30 =
 * 150 ms.
 */
package com.sap.performance.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;
import com.sap.performance.android.lib.intervals.MeasurementInterval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceAgentImplTest {

    @Test
    public void intervalsAreMeasuredAndSummedUpForTheStep() {
        PerformanceAgent agent = PerformanceAgentImpl.getInstance();
        ((PerformanceAgentImpl) agent).startInteractionStep("loadItems");
        agent.startInterval("total", IntervalsType.EndToEnd);
        // as RequestManager and ConnectionFactory time a request
        agent.startInterval("makeRequest-E2E", IntervalsType.HttpRequest);
        // Robolectric's SystemClock.sleep advances its virtual clock by exactly this amount, so
        // the elapsed times asserted below are exact rather than approximate.
        SystemClock.sleep(120);
        agent.stopInterval("makeRequest-E2E");
        agent.startInterval("parse", IntervalsType.Parsing);
        SystemClock.sleep(30);
        agent.stopInterval("parse");
        agent.stopInterval("total");

        MeasurementInterval request = agent.getInterval("makeRequest-E2E");
        assertEquals(Long.valueOf(120), request.getCounterValue(KpiConstants.ELAPSED_TIME.toString()));
        // The description names the counters in the same order that the data string gives their
        // values, each followed by a semicolon.
        assertEquals("NAME;ELAPSED_TIME;CPU_TIME;START_TIMESTAMP;STOP_TIMESTAMP;TRAFFIC_SENT;TRAFFIC_RECEIVED;"
                + "PACKETS_SENT;PACKETS_RECEIVED;TRAFFIC_TOTAL;", agent.getIntervalDescriptionAsString("makeRequest-E2E"));
        assertTrue(agent.getIntervalDataAsString("makeRequest-E2E").startsWith("makeRequest-E2E;120;"));
        // The memory counter stays 0 for the interval in this run.
        assertEquals(Long.valueOf(0), agent.getInterval("total").getCounterValue(KpiConstants.MEMORY_MAX.toString()));
        String summary = agent.getMeasuredDataAsString();
        assertTrue(summary, summary.startsWith(
                "loadItems; totalTime [ms]: 150; networkTime [ms]: 120; unzipTime [ms]: 0; parsingTime [ms]: 30;"));
        // No network type is known here, so it is reported as n/a.
        assertTrue(summary, summary.contains("; networkType: n/a;"));
    }
}
