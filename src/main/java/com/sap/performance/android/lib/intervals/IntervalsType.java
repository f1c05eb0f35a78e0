package com.sap.performance.android.lib.intervals;

/**
 * The kinds of measured intervals; the summary adds up the counters of each kind.
 */
public enum IntervalsType {
	/**
	 * An interval has one kind, given when startInterval starts it.
	 */
	EndToEnd, HttpRequest, Parsing, Unzip, PersistenceRead, PersistenceWrite
}
