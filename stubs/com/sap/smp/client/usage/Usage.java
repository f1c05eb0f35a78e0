/*
 * Stand-in for the usage-statistics library (com.sap.smp.client.usage), which no registry serves. It has the
 * members that LaunchpadStatistics calls and keeps the timers it is given in memory instead of storing and
 * uploading them. The app initializes the real library; init(Context) stands for that here, and until it is
 * called isInitialized() answers false.
 */
package com.sap.smp.client.usage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Usage {

	/** Keys of the information that a stopped timer carries. */
	public static final class InfoKeys {
		public static final String i_result = "i_result";
		public static final String i_case = "i_case";

		private InfoKeys() {
		}
	}

	private static final Usage INSTANCE = new Usage();

	private final List<Timer> records = new ArrayList<Timer>();

	private boolean initialized;

	public static Usage getInstance() {
		return INSTANCE;
	}

	/** Stands for the app's initialization of the library. */
	public synchronized void init(Context context) {
		initialized = context != null;
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}

	/** Starts a timer under the given key. */
	public Timer makeTimer(String key) {
		return new Timer(key);
	}

	/** Stops the timer and records it with its information and type. */
	public synchronized void stopTimer(Timer timer, Map<String, String> info, String infoType) {
		timer.stop(info, infoType);
		records.add(timer);
	}

	/** The timers stopped so far, oldest first. */
	public synchronized List<Timer> getRecords() {
		return new ArrayList<Timer>(records);
	}
}
