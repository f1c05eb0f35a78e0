/*
 * Times an interval between start and stop using wall-clock uptime and process CPU time. Every
 * measurement is kept as a named long counter in one insertion-ordered map, which subclasses
 * extend with their own keys. start seeds the timing keys with placeholders, and stop overwrites
 * them with measured differences. The string methods turn the same map into a semicolon-separated
 * header row and data row whose columns line up because both walk the keys in the same order.
 */
package com.sap.performance.android.lib.intervals;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BaseInterval implements MeasurementInterval {
	private boolean isRunning;
	private String type;
	private String name;
	private long cpuTimeStart;
	private long uptimeMillisStart;

	/**
	 * Insertion order fixes the column order for the three string methods; a key keeps the
	 * position of its first put even when its value is later overwritten.
	 */
	protected Map<String, Long> values = new LinkedHashMap<String, Long>();

	public BaseInterval(String name, String type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public void start() {
		isRunning = true;
		// StartDateTime
		this.uptimeMillisStart = SystemClock.uptimeMillis() ;

		// Start cpuTime
		this.cpuTimeStart = android.os.Process.getElapsedCpuTime();
		// Zero placeholders, and -1 for the stop timestamp, mark an interval that is started but
		// not yet stopped; calling start again resets them in place.
		values.put(KpiConstants.ELAPSED_TIME.toString(), 0L);
		values.put(KpiConstants.CPU_TIME.toString(), 0L);

		values.put(KpiConstants.START_TIMESTAMP.toString(), uptimeMillisStart);
		values.put(KpiConstants.STOP_TIMESTAMP.toString(), -1L);

	}

	/**
	 * Throws when the interval is not running, so a second stop without a new start also fails.
	 */
	public void stop() throws Exception {
		if (!isRunning) {
			throw new Exception("Interval cannot be stopped since it was not started");
		}


		long runTimeStop = android.os.Process.getElapsedCpuTime();
		long cpuTimeInterval = runTimeStop - cpuTimeStart;

		long uptimeMillisStop = SystemClock.uptimeMillis();


		// Both readings come from uptimeMillis, so a start of 10000 and a stop of 10250 give 250
		// ms.
		long elapsedTime = uptimeMillisStop - uptimeMillisStart;
		values.put(KpiConstants.ELAPSED_TIME.toString(), elapsedTime);

		values.put(KpiConstants.CPU_TIME.toString(), cpuTimeInterval);
		values.put(KpiConstants.STOP_TIMESTAMP.toString(), uptimeMillisStop);
		isRunning = false;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Returns the map itself, so any change the caller makes shows up in every later string
	 * output.
	 */
	public Map<String, Long> getCounters() {
		return values;
	}


	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getIntervalDataAsString() {
		// Produces "name;v1;v2;..." so that it matches the header row of
		// getIntervalDescriptionAsString column for column.
		Set<String> keys = this.values.keySet();
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(this.name).append(";");

		for (String key : keys) {
			strBuff.append(values.get(key).toString()).append(";");
		}
		return strBuff.toString();
	}

	public String getIntervalDataAndDescriptionAsString() {
		Set<String> keys = this.values.keySet();
		StringBuffer strBuff = new StringBuffer();

		strBuff.append("NAME: ").append(this.name).append("; ");

		for (String key : keys) {

			strBuff.append(key).append(": ").append(values.get(key).toString()).append("; ");
		}
		return strBuff.toString();
	}

	@Override
	public String getIntervalDescriptionAsString() {
		Set<String> keys = this.values.keySet();
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("NAME;");
		for (String key : keys) {

			strBuff.append(key).append(";");

		}
		return strBuff.toString();
	}

	@Override
	public void setCounterValue(String counterName, long value) {
		if (counterName == null) {
			throw new IllegalArgumentException("counterName must not be null");
		}
		// Measured counters are rejected so callers cannot overwrite timing or memory results; any
		// other name is stored, and a new name goes to the end of the column order.
		if (counterName.equals(KpiConstants.CPU_TIME.toString())
				|| counterName.equals(KpiConstants.ELAPSED_TIME.toString())
				|| counterName.equals(KpiConstants.MEMORY_ALLOCATED.toString())
				|| counterName.equals(KpiConstants.MEMORY_MAX.toString())) {
			throw new IllegalArgumentException("value counter " + counterName + " should not be set");
		}
		values.put(counterName, value);
	}

	@Override
	public Long getCounterValue(String counterName) {
		// Returns null for a name that was never put.
		return this.values.get(counterName);
	}

}
