package com.sap.performance.android.lib;

import android.content.Context;

import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.MeasurementInterval;

/**
 * Measures named intervals (time, CPU time, memory, traffic) of an interaction step and reports
 * them.
 */
public interface PerformanceAgent {

    /**
     * Starts the device, battery and network readings that the reports include.
     */
    void setContext(Context context);

    /**
     * The type decides which kind's totals this interval's counters add to.
     */
    void startInterval(String intervalName, IntervalsType type);

    void stopInterval(String intervalName);

    /**
     * @return the running or stopped interval of this name, or null
     */
    MeasurementInterval getInterval(String intervalName);

    String getIntervalDescriptionAsString(String intervalName);

    /**
     * Pairs with getIntervalDescriptionAsString, whose items name the items of this data, each
     * followed by ";".
     */
    String getIntervalDataAsString(String intervalName);

    /**
     * @return the summary of the current step's stopped intervals
     */
    String getMeasuredDataAsString();

    String getMeasuredDataAsStringDescription();

    void enableIntervalMeasurement();

    void disableIntervalMeasurement();

    void enableConsoleLogfile();

    void disableConsoleLogfile();

    boolean isMemoryTrace();

    void disableMemoryTrace();

    boolean isMethodTrace();

    void disableMethodTrace();
}
