/*
 * Stand-in for the optional elapsed time meter library (com.sap.smp.client.etm, "elapsedtimemeter"), which no
 * registry serves. HttpConversationManager names it; it calls it only when ETMChecker finds the library's version
 * class, which this stand-in does not bring, so the conversation runs without it. It measures the named intervals
 * and writes them to the Android log.
 */
package com.sap.smp.client.etm;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class ElapsedTimeMeter {

	private static final ElapsedTimeMeter INSTANCE = new ElapsedTimeMeter();

	private final Map<String, Long> starts = new HashMap<String, Long>();

	private String lastId;

	public static ElapsedTimeMeter getInstance() {
		return INSTANCE;
	}

	/** Starts the interval of the given id. */
	public synchronized void start(String id, String description, boolean unused) {
		starts.put(id, System.nanoTime());
		lastId = id;
		Log.d("ElapsedTimeMeter", id + " started: " + description);
	}

	/** Ends the interval of the given id and logs its length. */
	public synchronized void stop(String id) {
		Long start = starts.remove(id);
		if (start != null) {
			Log.d("ElapsedTimeMeter", id + " took " + (System.nanoTime() - start) / 1000000 + " ms");
		}
	}

	/** Ends the interval started last and starts the given one. */
	public synchronized void next(String id, String description) {
		if (lastId != null) {
			stop(lastId);
		}
		start(id, description, false);
	}
}
