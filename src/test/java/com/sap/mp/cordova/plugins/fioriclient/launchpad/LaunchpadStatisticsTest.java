package com.sap.mp.cordova.plugins.fioriclient.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.mp.cordova.PluginHarness;
import com.sap.smp.client.usage.Timer;
import com.sap.smp.client.usage.Usage;

import java.util.List;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchpadStatisticsTest {

    private PluginHarness app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void a_timesTheLaunchpadLoadThroughUsage() throws Exception {
        app = new PluginHarness();
        // The timer is tied to the activity and to the cordova interface of the harness's
        // FioriClient plugin.
        LaunchpadStatistics.initialize(app.activity, app.plugin("FioriClient").cordova);
        // until the app has initialized the usage library nothing is timed
        assertEquals(LaunchpadStatisticsReturnType.NOT_INITIALIZED, LaunchpadStatistics.startLoadTimer("", 0));
        Usage.getInstance().init(app.activity);

        // An empty name is recorded under the key FioriLaunchpadLoad, as the first record below
        // shows.
        assertEquals(LaunchpadStatisticsReturnType.STARTED, LaunchpadStatistics.startLoadTimer("", 0));
        assertTrue(LaunchpadStatistics.isTimerRunning());
        // a new start interrupts the running timer
        assertEquals(LaunchpadStatisticsReturnType.STARTED, LaunchpadStatistics.startLoadTimer("Home", 0));
        // The case code 7 is stored as the string "7" under i_case, and SUCCESS as the result
        // "success".
        assertEquals(LaunchpadStatisticsReturnType.STOPPED, LaunchpadStatistics.stopLoadTimer(7, LaunchpadStatisticsInfoType.SUCCESS));
        assertFalse(LaunchpadStatistics.isTimerRunning());

        List<Timer> records = Usage.getInstance().getRecords();
        // The first record is the interrupted timer and the second the stopped Home timer.
        assertEquals(2, records.size());
        assertEquals("FioriLaunchpadLoad", records.get(0).getKey());
        assertEquals("interrupt", records.get(0).getInfo().get(Usage.InfoKeys.i_result));
        Timer home = records.get(1);
        assertEquals("Home", home.getKey());
        assertEquals("success", home.getInfo().get(Usage.InfoKeys.i_result));
        assertEquals("7", home.getInfo().get(Usage.InfoKeys.i_case));
        assertEquals("com.sap.sdk.kapsel.fioriclient", home.getInfoType());
        assertTrue(home.getDuration() >= 0);
    }

    @Test
    public void b_stopRules() throws Exception {
        app = new PluginHarness();
        LaunchpadStatistics.initialize(app.activity, app.plugin("FioriClient").cordova);
        Usage.getInstance().init(app.activity);
        // Baseline count of the records that are already present.
        int recorded = Usage.getInstance().getRecords().size();
        // With no timer running, a stop answers NOT_STARTED and records nothing.
        assertEquals(LaunchpadStatisticsReturnType.NOT_STARTED, LaunchpadStatistics.stopLoadTimer(0, LaunchpadStatisticsInfoType.SUCCESS));

        // The second argument is the timeout that the loop below waits out.
        LaunchpadStatistics.startLoadTimer("Timed", 100);
        // a negative case code is refused and the timer keeps running
        assertEquals(LaunchpadStatisticsReturnType.UNKNOWN_ERROR, LaunchpadStatistics.stopLoadTimer(-1, LaunchpadStatisticsInfoType.SUCCESS));
        assertTrue(LaunchpadStatistics.isTimerRunning());
        // past its timeout the timer stops as failed
        long end = System.currentTimeMillis() + 10000;
        while (LaunchpadStatistics.isTimerRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(LaunchpadStatistics.isTimerRunning());
        List<Timer> records = Usage.getInstance().getRecords();
        assertEquals(recorded + 1, records.size());
        // A timed-out timer records the result "fail" and no case code.
        assertEquals("fail", records.get(recorded).getInfo().get(Usage.InfoKeys.i_result));
        assertEquals(null, records.get(recorded).getInfo().get(Usage.InfoKeys.i_case));
    }
}
