/*
 * Keeps a process-wide registry of counters, each adding up the call count, total, minimum and
 * maximum of the values passed to add, and reports them as CSV text. The static factories pair a
 * component with a fixed metric name and unit and go through getMetric. getMetric returns the
 * instance already stored under component:metric, or creates and stores one while holding the
 * class lock. Callers record values by calling add on the returned instance. resetAll zeroes every
 * registered metric, writeAll renders banners, a header and one row per metric that has calls, and
 * logAll sends that text to DebugConsole.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;

public class DataMetric
{
    /**
     * The unit only counts the first time a component and metric pair is requested, because it is
     * not part of the key. For example, getInstance("db", "x", "ROW") after timeInstance("db",
     * "x") returns the existing instance, which still reports MICROSECOND.
     */
    public static DataMetric getInstance(String component, String metric, String unit)
    {
        return getMetric(component, metric, unit);
    }

    public static DataMetric uploadTime(String component)
    {
        return timeInstance(component, "uploadTime");
    }

    public static DataMetric createEntityTime(String component)
    {
        return timeInstance(component, "createEntityTime");
    }

    public static DataMetric uploadMediaTime(String component)
    {
        return timeInstance(component, "uploadMediaTime");
    }

    public static DataMetric createTableTime(String component)
    {
        return timeInstance(component, "createTableTime");
    }

    public static DataMetric createLinkTime(String component)
    {
        return timeInstance(component, "createLinkTime");
    }

    /**
     * Counted in LINK units; this is the only named factory that goes through linkInstance.
     */
    public static DataMetric followedNextLink(String component)
    {
        return linkInstance(component, "followedNextLink");
    }

    public static DataMetric createMediaTime(String component)
    {
        return timeInstance(component, "createMediaTime");
    }

    public static DataMetric createDatabaseTime(String component)
    {
        return timeInstance(component, "createDatabaseTime");
    }

    public static DataMetric createIndexTime(String component)
    {
        return timeInstance(component, "createIndexTime");
    }

    public static DataMetric onlineResultRows(String component)
    {
        return rowInstance(component, "onlineResultRows");
    }

    public static DataMetric onlineResultBytes(String component)
    {
        return byteInstance(component, "onlineResultBytes");
    }

    /**
     * The _gzip suffix becomes ":gzip" in the metric name, so the key is
     * component:onlineResultBytes:gzip, kept apart from the plain byte count.
     */
    public static DataMetric onlineResultBytes_gzip(String component)
    {
        return byteInstance(component, "onlineResultBytes:gzip");
    }

    public static DataMetric onlineQueryTime(String component)
    {
        return timeInstance(component, "onlineQueryTime");
    }

    public static DataMetric offlineResultRows(String component)
    {
        return rowInstance(component, "offlineResultRows");
    }

    public static DataMetric offlineResultBytes(String component)
    {
        return byteInstance(component, "offlineResultBytes");
    }

    public static DataMetric offlineResultBytes_gzip(String component)
    {
        return byteInstance(component, "offlineResultBytes:gzip");
    }

    public static DataMetric offlineQueryTime(String component)
    {
        return timeInstance(component, "offlineQueryTime");
    }

    public static DataMetric queryResultRows(String component)
    {
        return rowInstance(component, "queryResultRows");
    }

    public static DataMetric queryResultBytes(String component)
    {
        return byteInstance(component, "queryResultBytes");
    }

    public static DataMetric queryResultBytes_gzip(String component)
    {
        return byteInstance(component, "queryResultBytes:gzip");
    }

    public static DataMetric executeQueryTime(String component)
    {
        return timeInstance(component, "executeQueryTime");
    }

    public static DataMetric fetchMetadataSize(String component)
    {
        return byteInstance(component, "fetchMetadataSize");
    }

    public static DataMetric fetchMetadataSize_gzip(String component)
    {
        return byteInstance(component, "fetchMetadataSize:gzip");
    }

    public static DataMetric fetchMetadataTime(String component)
    {
        return timeInstance(component, "fetchMetadataTime");
    }

    public static DataMetric parseMetadataTime(String component)
    {
        return timeInstance(component, "parseMetadataTime");
    }

    public static DataMetric loadMetadataTime(String component)
    {
        return timeInstance(component, "loadMetadataTime");
    }

    public static DataMetric updateLinkTime(String component)
    {
        return timeInstance(component, "updateLinkTime");
    }

    public static DataMetric deleteLinkTime(String component)
    {
        return timeInstance(component, "deleteLinkTime");
    }

    public static DataMetric updateEntityTime(String component)
    {
        return timeInstance(component, "updateEntityTime");
    }

    public static DataMetric deleteEntityTime(String component)
    {
        return timeInstance(component, "deleteEntityTime");
    }

    public static DataMetric uploadStreamTime(String component)
    {
        return timeInstance(component, "uploadStreamTime");
    }

    public static DataMetric downloadStreamTime(String component)
    {
        return timeInstance(component, "downloadStreamTime");
    }

    public static DataMetric downloadPhaseTime(String component)
    {
        return timeInstance(component, "downloadPhaseTime");
    }

    public static DataMetric deleteDatabaseTime(String component)
    {
        return timeInstance(component, "deleteDatabaseTime");
    }

    public static DataMetric downloadMediaTime(String component)
    {
        return timeInstance(component, "downloadMediaTime");
    }

    public static DataMetric pingServerTime(String component)
    {
        return timeInstance(component, "pingServerTime");
    }

    /**
     * Renders every metric through writeAll into one buffer and then sends it to DebugConsole as
     * two messages: all lines but the last, then the END banner.
     */
    public static void logAll()
    {
        CharBuffer buffer = new CharBuffer();

        DataMetric.writeAll(buffer);

        String line;

        // writeAll always ends with a newline, so trimming first makes the last piece of the split
        // the END banner rather than an empty string.
        line = StringFunction.trim(buffer.toString());

        StringList metrics;

        metrics = StringList.split(line, "\n");

        StringList subList;

        subList = metrics.slice(0, -1);

        // The trailing "METRICS END" line is logged on its own.
        line = metrics.last();

        DebugConsole.log(subList.join("\n"));

        DebugConsole.log(line);
    }

    public void write(CharBuffer buffer)
    {
        synchronized(this)
        {
            // A metric with no recorded calls adds nothing to the buffer, and writeAll checks for
            // that empty result.
            if (getCallCount() == 0)
            {
                return;
            }

            // Values go out in the order of the header that writeAll prints: component, metric,
            // unit, calls, total, minimum, maximum, average.
            buffer.append(getComponentName());

            buffer.append(",");

            buffer.append(getMetricName());

            buffer.append(",");

            buffer.append(getUnitName());

            buffer.append(",");

            buffer.append(IntFunction.toString(getCallCount()));

            buffer.append(",");

            buffer.append(LongFunction.toString(getTotalValue()));

            buffer.append(",");

            buffer.append(LongFunction.toString(getMinimumValue()));

            buffer.append(",");

            buffer.append(LongFunction.toString(getMaximumValue()));

            buffer.append(",");

            // Average per call, two decimals.
            buffer.append(getCallCount() == 0 ? "0" : DoubleFunction.toFixed((double) getTotalValue() / getCallCount(), 2));

            // Example: 3 calls with total 16, minimum 2 and maximum 9 give the row
            // "c,m,MICROSECOND,3,16,2,9,5.33" followed by a newline.
            buffer.append("\n");
        }
    }

    /**
     * These public read accessors take no lock, unlike add, write and reset.
     */
    public String getComponent()
    {
        return getComponentName();
    }

    public String getMetric()
    {
        return getMetricName();
    }

    public String getUnit()
    {
        return getUnitName();
    }

    public int getCalls()
    {
        return getCallCount();
    }

    public long getTotal()
    {
        return getTotalValue();
    }

    public long getMinimum()
    {
        return getMinimumValue();
    }

    public long getMaximum()
    {
        return getMaximumValue();
    }

    /**
     * Records one observation under the instance lock, so concurrent callers keep count, total,
     * minimum and maximum in step with each other.
     */
    public void add(long value)
    {
        synchronized(this)
        {
            setCallCount(getCallCount() + 1);

            setTotalValue(getTotalValue() + value);

            // The first value after creation or reset sets both bounds; otherwise the starting
            // zero would stay as the minimum for all-positive input. Example: add(5), add(2),
            // add(9) gives 3 calls, total 16, minimum 2 and maximum 9.
            if (getCallCount() == 1)
            {
                setMinimumValue(value);

                setMaximumValue(value);
            }
            else
            {
                if (value < getMinimumValue())
                {
                    setMinimumValue(value);
                }

                if (value > getMaximumValue())
                {
                    setMaximumValue(value);
                }
            }
        }
    }

    /**
     * Puts the metric back in its newly created state, so the next add sets minimum and maximum
     * again. The names and unit stay, and the instance stays in the registry.
     */
    public void reset()
    {
        synchronized(this)
        {
            setCallCount(0);

            setTotalValue(0);

            setMinimumValue(0);

            setMaximumValue(0);
        }
    }

    /**
     * Runs under the class lock, so concurrent callers asking for the same pair get one shared
     * object instead of two registry entries.
     */
    static DataMetric getMetric(String component, String metric, String unit)
    {
        synchronized(DataMetric.class)
        {
            String key;

            // The key is component:metric, for example "sync:uploadTime"; the unit is left out.
            key = CharBuffer.join3(component, ":", metric);

            DataMetric instance;

            DataMetricMap statsMap;

            statsMap = getStatsMap();

            instance = statsMap.get(key);

            if (instance != null)
            {
                return instance;
            }

            instance = createMetric(component, metric, unit);

            statsMap.set(key, instance);

            return instance;
        }
    }

    /**
     * Builds an instance that is not in the registry; only getMetric stores it.
     */
    private static DataMetric createMetric(String component, String metric, String unit)
    {
        DataMetric it;

        it = new DataMetric();

        it.setComponentName(component);

        it.setMetricName(metric);

        it.setUnitName(unit);

        return it;
    }

    static DataMetric linkInstance(String component, String metric)
    {
        return getInstance(component, metric, "LINK");
    }

    /**
     * Registry of every metric created through getMetric, keyed by component:metric; writeAll and
     * resetAll walk its values.
     */
    private static DataMetricMap statsMap_ = new DataMetricMap();

    static DataMetricMap getStatsMap()
    {
        return statsMap_;
    }

    /**
     * Replaces the registry. Instances already handed out keep working, but writeAll and resetAll
     * see only what the new map holds.
     */
    static void setStatsMap(DataMetricMap statsMap_)
    {
        DataMetric.statsMap_ = statsMap_;
    }

    /**
     * Time metrics are recorded in MICROSECOND units, and add does no conversion, so callers must
     * pass microseconds.
     */
    static DataMetric timeInstance(String component, String metric)
    {
        return getInstance(component, metric, "MICROSECOND");
    }

    static DataMetric rowInstance(String component, String metric)
    {
        return getInstance(component, metric, "ROW");
    }

    static DataMetric byteInstance(String component, String metric)
    {
        return getInstance(component, metric, "BYTE");
    }

    /**
     * Holds the class lock for the whole walk, so no metric can be registered partway through;
     * each reset also takes that metric's own lock.
     */
    public static void resetAll()
    {
        synchronized(DataMetric.class)
        {
            DataMetricList metrics;

            // values() fills a new list, so the loop walks a copy of the registry's values rather
            // than the map itself.
            metrics = getStatsMap().values();

            int index;

            int length;

            index = 0;

            length = metrics.length();

            while (index < length)
            {
                DataMetric metric;

                metric = metrics.get(index);

                metric.reset();

                index += 1;
            }
        }
    }

    /**
     * Appends a BEGIN banner with the current time, the CSV header, one row per metric with calls,
     * and an END banner with the same time.
     */
    public static void writeAll(CharBuffer buffer)
    {
        synchronized(DataMetric.class)
        {
            String now;

            // The time is read once, so both banners show the same instant.
            now = CharBuffer.join2(" at ", ObjectFunction.toString(GlobalDateTime.now()));

            buffer.append(CharBuffer.join3("--------------- METRICS BEGIN", now, " ---------------\n"));

            buffer.append("component,metric,unit,#calls,total,minimum,maximum,average\n");

            DataMetricList metrics;

            metrics = getStatsMap().values();

            int index;

            int length;

            index = 0;

            length = metrics.length();

            while (index < length)
            {
                DataMetric metric;

                metric = metrics.get(index);

                CharBuffer str;

                // A fresh buffer for each metric lets its length show whether that metric wrote a
                // row.
                str = new CharBuffer();

                metric.write(str);

                // Metrics that were never called write nothing.
                if (str.getLength() != 0)
                {
                    buffer.append(str.toString());
                }

                index += 1;
            }

            buffer.append(CharBuffer.join3("--------------- METRICS END", now, " ---------------\n"));
        }
    }

    /**
     * Number of add calls since creation or the last reset; at zero, write produces no row.
     */
    private int my_calls_ = 0;

    /**
     * Minimum and maximum stay 0 until the first add sets them.
     */
    private long my_maximum_ = 0;

    private String my_metric_ = "";

    private long my_minimum_ = 0;

    /**
     * Running sum of every value passed to add; the average is this divided by the call count.
     */
    private long my_total_ = 0;

    private String my_unit_ = "";

    int getCallCount()
    {
        return my_calls_;
    }

    void setCallCount(int my_calls_)
    {
        this.my_calls_ = my_calls_;
    }

    String getComponentName()
    {
        return my_component_;
    }

    void setComponentName(String my_component_)
    {
        this.my_component_ = my_component_;
    }

    long getMaximumValue()
    {
        return my_maximum_;
    }

    void setMaximumValue(long my_maximum_)
    {
        this.my_maximum_ = my_maximum_;
    }

    String getMetricName()
    {
        return my_metric_;
    }

    void setMetricName(String my_metric_)
    {
        this.my_metric_ = my_metric_;
    }

    long getMinimumValue()
    {
        return my_minimum_;
    }

    void setMinimumValue(long my_minimum_)
    {
        this.my_minimum_ = my_minimum_;
    }

    long getTotalValue()
    {
        return my_total_;
    }

    void setTotalValue(long my_total_)
    {
        this.my_total_ = my_total_;
    }

    String getUnitName()
    {
        return my_unit_;
    }

    void setUnitName(String my_unit_)
    {
        this.my_unit_ = my_unit_;
    }

    /**
     * First part of the registry key, set once by createMetric.
     */
    private String my_component_ = "";
}
