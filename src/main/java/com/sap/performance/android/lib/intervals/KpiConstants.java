package com.sap.performance.android.lib.intervals;

/**
 * The names of the counters of an interval.
 */
public enum KpiConstants {
	/**
	 * Each counter holds a long, as MeasurementInterval.setCounterValue takes.
	 */
	ELAPSED_TIME, CPU_TIME, START_TIMESTAMP, STOP_TIMESTAMP, MEMORY_MAX, MEMORY_ALLOCATED,
	TRAFFIC_TOTAL, TRAFFIC_SENT, TRAFFIC_RECEIVED, PACKETS_SENT, PACKETS_RECEIVED
}
