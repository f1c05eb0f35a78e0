/*
 * Stand-in for the timer of the usage-statistics library (com.sap.smp.client.usage), which no registry serves:
 * a named interval that Usage starts and stops. See Usage.
 */
package com.sap.smp.client.usage;

import java.util.HashMap;
import java.util.Map;

public final class Timer {

	private final String key;
	private final long start = System.currentTimeMillis();
	private long duration = -1;
	private Map<String, String> info;
	private String infoType;

	Timer(String key) {
		this.key = key;
	}

	void stop(Map<String, String> info, String infoType) {
		duration = System.currentTimeMillis() - start;
		this.info = new HashMap<String, String>(info);
		this.infoType = infoType;
	}

	public String getKey() {
		return key;
	}

	/** Milliseconds from start to stop; -1 while running. */
	public long getDuration() {
		return duration;
	}

	public Map<String, String> getInfo() {
		return info;
	}

	public String getInfoType() {
		return infoType;
	}
}
