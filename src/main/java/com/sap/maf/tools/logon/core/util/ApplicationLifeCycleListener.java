/*
 * Logs each activity lifecycle callback and uses pause, resume and stop timestamps to tell a
 * switch between the app's own activities from the app leaving or reaching the foreground,
 * reporting that to LogonCore through setAppInForegroundState. Messages go to MAFLogger when
 * supportability is off and to the SMP client logger otherwise. The three timestamps are shared
 * between callbacks; Long.MAX_VALUE marks one as unset.
 */
package com.sap.maf.tools.logon.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * The listener implemented to handle app life cycle and put it in logs
 */
@Deprecated
public class ApplicationLifeCycleListener implements Application.ActivityLifecycleCallbacks {

    /** Logger tag */
    private static final String LOG_TAG = "APPLICATION_LIFECYCLE_LISTENER";

    /** SMP logger */
    private ClientLogger smpLogger;

    /** The pause timestamp of the app */
    private long pause = Long.MAX_VALUE;

    /** The resume timestamp of the app */
    private long resume = Long.MAX_VALUE;

    /** The stop timestamp of the app */
    private long stop = Long.MAX_VALUE;

    /**
     * The SMP client logger is fetched once here, whatever the supportability setting, and reused
     * by every callback that logs while supportability is on.
     */
    public ApplicationLifeCycleListener(Context context) {
        smpLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.logoncore");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String msg = "CREATE: " + activity.getLocalClassName();
        // The supportability flag is read on every callback, so changing it takes effect for the
        // next logged event.
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
            MAFLogger.i(LOG_TAG, msg);
        else
            smpLogger.logInfo(msg);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String msg = "DESTROY: " + activity.getLocalClassName();
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
            MAFLogger.i(LOG_TAG, msg);
        else
            smpLogger.logInfo(msg);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        String msg = "PAUSE: " + activity.getLocalClassName();
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
            MAFLogger.i(LOG_TAG, msg);
        else
            smpLogger.logInfo(msg);
        // Recorded so the following resume and stop can tell whether this pause was part of a
        // switch to another activity.
        pause = System.currentTimeMillis();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String msg = "RESUME: " + activity.getLocalClassName();
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
            MAFLogger.i(LOG_TAG, msg);
        else
            smpLogger.logInfo(msg);
        resume = System.currentTimeMillis();
        // pause is still Long.MAX_VALUE when no pause happened since the last stop reset it, or on
        // first launch, so it exceeds any real time: pause=MAX, resume=200 means a return to the
        // foreground, while pause=100, resume=105 is a switch between activities.
        if (pause > resume) {
            msg = "RESUME: coming to foreground!";
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
                MAFLogger.i(LOG_TAG, msg);
            else
                smpLogger.logInfo(msg);
            LogonCore.getInstance().setAppInForegroundState(true);
        } else {
            msg = "RESUME: activity switch!";
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
                MAFLogger.i(LOG_TAG, msg);
            else
                smpLogger.logInfo(msg);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        String msg = "SAVEINSTANCESTATE: " + activity.getLocalClassName();
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
            MAFLogger.i(LOG_TAG, msg);
        else
            smpLogger.logInfo(msg);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String msg = "STARTED: " + activity.getLocalClassName();
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
            MAFLogger.i(LOG_TAG, msg);
        else
            smpLogger.logInfo(msg);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String msg = "STOPPED: " + activity.getLocalClassName();
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
            MAFLogger.i(LOG_TAG, msg);
        else
            smpLogger.logInfo(msg);
        stop = System.currentTimeMillis();
        // Pause, then resume, then this stop in time order means another activity took over, e.g.
        // pause=100, resume=105, stop=110; with pause=100 but no resume since, resume is MAX, the
        // check fails and the app counts as going to the background.
        if (pause <= resume && resume <= stop) {
            msg = "STOPPED: activity switch!";
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
                MAFLogger.i(LOG_TAG, msg);
            else
                smpLogger.logInfo(msg);
        } else {
            msg = "STOPPED: going to background!";
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
                MAFLogger.i(LOG_TAG, msg);
            else
                smpLogger.logInfo(msg);
            LogonCore.getInstance().setAppInForegroundState(false);
        }
        // Resetting pause and resume after each stop makes the next resume see pause=MAX and
        // report a return to the foreground unless a new pause comes first.
        pause = Long.MAX_VALUE;
        resume = Long.MAX_VALUE;

    }

}
