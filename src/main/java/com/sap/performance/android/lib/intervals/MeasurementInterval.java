package com.sap.performance.android.lib.intervals;

/**
 * A measured interval with its named counters.
 */
public interface MeasurementInterval {

	void start();

	/**
	 * @return the name and the counter values, each followed by ";"
	 */
	String getIntervalDataAsString();

	/**
	 * @return "NAME" and the counter names, each followed by ";"
	 */
	String getIntervalDescriptionAsString();

	void setCounterValue(String counterName, long value);

	/**
	 * Counter names are plain strings, so setting and reading a counter must use the same
	 * spelling.
	 */
	Long getCounterValue(String counterName);
}
