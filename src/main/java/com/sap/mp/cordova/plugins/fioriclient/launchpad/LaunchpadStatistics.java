package com.sap.mp.cordova.plugins.fioriclient.launchpad;

import android.content.Context;

import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.usage.Timer;
import com.sap.smp.client.usage.Usage;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaInterface;

/**
 * All state is static, so there is one load timer per process; timeoutObj guards it and also wakes
 * timeout threads.
 */
public class LaunchpadStatistics {
	
	private static final String DEFAULT_TIMER_KEY = "FioriLaunchpadLoad";
	private static final String LOGGER_ID = "com.sap.mp.fioriclient.launchpadstatistics";
	private static Object timeoutObj = new Object();
	private static boolean initialized = false;
	private static ClientLogger logger;
	private static Timer timer;
	private static String timerKey;
	private static CordovaInterface cordova;
	private static boolean loadStarted = false;
	private static Usage usage;
	/**
	 * Incremented on every stop, so a timeout thread started for an earlier timer sees a different
	 * id and leaves the current timer alone.
	 */
	private static int globalTimerId;
	
	/**
	 *  Initializes the LaunchpadStastics class.
	 *  This method must be called first, before using the other methods of the class.
	 *  @param _context - The Context of the application.
	 *  @param _cordova - The Cordova Interface
	 */
	public static void initialize(Context _context, CordovaInterface _cordova){
		cordova = _cordova;
		logger = Supportability.getInstance().getClientLogger(_context, LOGGER_ID);
		initialized = true;
        try{
            // Checks that the Usage class is present at runtime; when absent, usage stays null and
            // startLoadTimer returns NOT_INITIALIZED.
            Class.forName("com.sap.smp.client.usage.Usage");
            usage = Usage.getInstance();
         } catch(ClassNotFoundException e){
            logDebug("Usage is not supported");
        }
	}
	
	/**
	 * 	Starts a timer in the LPS with the given name.
	 *  If a name is not given, a default name will be used.
	 * 	
	 *  @param _timerKey - The name used for this timer registration in the LPS.
	 *  @param _timeout - optional: if a number above 0 is given, then the timer will stop automatically after that many milliseconds.
	 *  @return A result of action/state indicating the result of the startLoadTimer call.
	 */
	public static LaunchpadStatisticsReturnType startLoadTimer(String _timerKey, int _timeout){
		
		// Start, stop and the timeout thread all hold this lock, so they never interleave.
		synchronized (timeoutObj){
            if (initialized == false || usage == null || usage.isInitialized() == false){
                logInfo("Usage is not initialized in LaunchpadStatistics");
                return LaunchpadStatisticsReturnType.NOT_INITIALIZED;
            }

			// In case a previous timer was running, let's check for that and stop it.
			if (loadStarted) {
				logDebug("A LaunchpadTimer is already progress, interrupting and starting a new one.");
				// A running timer is stopped as INTERRUPTED before a new one starts; if that stop
				// fails, no new timer is created.
				LaunchpadStatisticsReturnType ret = _stopLoadTimer(0, LaunchpadStatisticsInfoType.INTERRUPTED);
				if (ret != LaunchpadStatisticsReturnType.STOPPED) {
					logError("Couldn't stop the ongoing LaunchpadTimer: " + ret.getMessage ());
					return ret;		// Ongoing timer could not stop, and new timer does not start.
				}
			}

			// If no timerKey is given, roll back to default key: DEFAULT_TIMER_KEY
			if (_timerKey == null || _timerKey.equals("")) {
				logDebug("No specified timer id, using default: "+DEFAULT_TIMER_KEY);
				timerKey = DEFAULT_TIMER_KEY;
			} else {
				timerKey = _timerKey;
			}

			timer = usage.makeTimer(timerKey);

			// Start the timeout checker, which stops the timer as failed once the timeout elapses.
			if (_timeout > 0) {
				// Passes the current globalTimerId so the timeout thread can tell whether this
				// same timer is still the running one when it wakes.
				startTimeout(_timeout, globalTimerId);
			}
			loadStarted = true;
			return LaunchpadStatisticsReturnType.STARTED;
		}
	}

	/**
	 * 	Stops the previously started timer.
	 * 
	 * @param _caseCode - case code added to the timer info when above 0.
	 * @param _result - the kind of state that this stopLoadTimer represents: success, interrupted or failed. 
	 * @return A result of action/state indicating the result of the stopLoadTimer call (can be: STOPPED, NOT_STARTED, UNKNOWN_ERROR).
	 */
	public static LaunchpadStatisticsReturnType stopLoadTimer(int _caseCode, LaunchpadStatisticsInfoType _result){
		synchronized (timeoutObj){
			if(!loadStarted){
				logError(LaunchpadStatisticsReturnType.NOT_STARTED.getMessage());
				return LaunchpadStatisticsReturnType.NOT_STARTED;
			}
			LaunchpadStatisticsReturnType ret = _stopLoadTimer(_caseCode,_result);
			if (ret ==  LaunchpadStatisticsReturnType.STOPPED) {
				// Wakes waiting timeout threads early; they find globalTimerId changed and exit
				// without stopping anything.
				timeoutObj.notifyAll();
			}
			return ret;
		}
	}

	/**
	 * Read without the lock, so the value may be momentarily out of date relative to another
	 * thread.
	 */
	public static boolean isTimerRunning() {
		return loadStarted;
	}
	
	/**
	 * Callers must hold timeoutObj. A negative case code is rejected and the timer is left
	 * running; zero adds no case entry.
	 */
	private static LaunchpadStatisticsReturnType _stopLoadTimer(int _caseCode, LaunchpadStatisticsInfoType _result){
			if (_caseCode < 0) {
				logError(LaunchpadStatisticsReturnType.UNKNOWN_ERROR.getMessage());
				return LaunchpadStatisticsReturnType.UNKNOWN_ERROR;
			}
			Map<String,String> info = new HashMap<String, String>();
			info.put(Usage.InfoKeys.i_result, _result.toString());
			if(_caseCode > 0){
				info.put(Usage.InfoKeys.i_case,String.valueOf(_caseCode));
			}
			if (timer != null){
				usage.stopTimer(timer, info, "com.sap.sdk.kapsel.fioriclient");
				loadStarted = false;
				// Makes any pending timeout for this timer stale.
				globalTimerId++;
				timer = null;
				return LaunchpadStatisticsReturnType.STOPPED;
			}
			return LaunchpadStatisticsReturnType.UNKNOWN_ERROR;
	}
	
	public static void onSuspend(){
		// Logs NOT_STARTED as an error when no timer is running.
		if(stopLoadTimer(0, LaunchpadStatisticsInfoType.INTERRUPTED) == LaunchpadStatisticsReturnType.STOPPED)
			logDebug("LaunchpadStaticstics interrupted");
	}
	

	private static void startTimeout(final int myTimeout, final int myId){
		cordova.getThreadPool().execute(new Runnable() {
		
			@Override
			public void run() {
				try{
					synchronized(timeoutObj){
						boolean flag = true;
						while (flag) {
							// Returns after myTimeout ms or when stopLoadTimer calls notifyAll;
							// either way the loop runs once and the id check decides.
							timeoutObj.wait(myTimeout);
							flag = false;
						}
						// Matches only if no stop happened since this timeout was scheduled; a
						// timer stopped and restarted meanwhile has a new id.
						if(myId == globalTimerId){
							logDebug("LaunchpadTimer has timed out");
							_stopLoadTimer(0,LaunchpadStatisticsInfoType.FAILED);
						}
					}
				} catch (InterruptedException e){
					logDebug("LaunchpadTimer timeout thread interrupted");	
				}
			}
		});
	}
	
	private static void logDebug(String _message) {
		// Before initialize, logger is null, so messages go to the Android log instead.
		if(initialized == false){
			android.util.Log.d("FIORI_CLIENT","LaunchpadStatistics is not initialized! Debug: "+_message);
			return;
		}
		if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel()))
			logger.logDebug(_message);
	}
	
	private static void logError(String _message) {
		if(initialized == false){
			android.util.Log.d("FIORI_CLIENT","LaunchpadStatistics is not initialized! Error: "+_message);
			return;
		}
		if(ClientLogLevel.ERROR.isEnabled(logger.getLogLevel()))
			logger.logError(_message);
	}
	
	private static void logInfo(String _message) {
		if(initialized == false){
			android.util.Log.i("FIORI_CLIENT","LaunchpadStatistics is not initialized! Info: "+_message);
			return;
		}
		if(ClientLogLevel.INFO.isEnabled(logger.getLogLevel()))
			logger.logInfo(_message);
	}
	
	
}
