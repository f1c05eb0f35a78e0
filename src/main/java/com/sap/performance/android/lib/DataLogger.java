/*
 * Turns lists of measured intervals into per-interaction summaries, and writes them as CSV rows,
 * labelled lines in the Android log and plain-text log files. aggregateIntervalData folds the
 * intervals into a SummaryData by interval type. getContent renders that summary plus a
 * DeviceAndNetworkInfo as one comma-separated row, whose column order matches the header written
 * by writeLogHeader. getSummaryLine renders the same kind of values as labelled text.
 * getSummaryLog builds its path from logFile and appName, and getConsoleLogfile from appName
 * alone, so the setters must run before those paths are requested; logToFile appends lines to
 * either file.
 */
package com.sap.performance.android.lib;

import android.util.Log;

import com.sap.performance.android.lib.intervals.BaseInterval;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class offers the functionality to log measurement actions and records in a file.
 */
class DataLogger {

    /**
     * Default path prefix; because it ends with a dot, getSummaryLog only adds "csv" when no app
     * name is set.
     */
    private String logFile = "/mnt/sdcard/performanceRecords.";
    /**
     * Null means neither file name gets an app-specific part.
     */
    private String appName;

    /**
     * Tag used for the error messages logged by logToFile; the console methods log under their own
     * tag literal.
     */
    public static final String LOG_TAG = "Performance Agent";

    /**
     * The value is a prefix, not a full file name: getSummaryLog appends appName, if set, and then
     * the csv extension.
     */
    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    /**
     * Changes both the CSV path and the console log path on their next lookup.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Produces "label: value" pairs separated by "; " for human reading. It reads most SummaryData
     * fields used by getContent, but omits stepNumber, timestamp and the request, response and
     * rendering values, and always ends with the fixed text "comments: test".
     */
    public String getSummaryLine(String interactionName, SummaryData stopWatch, DeviceAndNetworkInfo deviceAndNetworkInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(interactionName).append(
                                        "; totalTime [ms]: ").append(stopWatch.totalTime).append(
                                        "; networkTime [ms]: ").append(stopWatch.networkTime).append(
                                        "; unzipTime [ms]: ").append(stopWatch.unzipTime).append(
                                        "; parsingTime [ms]: ").append(stopWatch.parsingTime).append(
                                        "; persistenceReadTime [ms]: ").append(stopWatch.persistenceReadTime).append(
                                        "; persistenceWriteTime [ms]: ").append(stopWatch.persistenceWriteTime).append(
                                        "; totalCpuTime [ms]: ").append(stopWatch.totalCpuTime).append(
                                        "; unzipCpuTime [ms]: ").append(stopWatch.unzipCpuTime).append(
                                        "; parsingCpuTime [ms]: ").append(stopWatch.parsingCpuTime).append(
                                        "; persistenceReadCpuTime [ms]: ").append(stopWatch.persistenceReadCpuTime).append(
                                        "; persistenceWriteCpuTime [ms]: ").append(stopWatch.persistenceWriteCpuTime).append(
                                        "; persistenceReads: ").append(stopWatch.persistenceReads).append(
                                        "; persistenceWrites: ").append(stopWatch.persistenceWrites).append(
                                        "; requestType: ").append(stopWatch.requestType).append(
                                        "; roundtrips: ").append(stopWatch.roundtrips).append(
                                        "; totalBytes [B]: ").append(stopWatch.trafficTotal).append(
                                        "; sentBytes [B]: ").append(stopWatch.trafficSent).append(
                                        "; receivedBytes [B]: ").append(stopWatch.trafficReceived).append(
                                        "; totalPackets: ").append(stopWatch.packetsTotal).append(
                                        "; sentPackets: ").append(stopWatch.packetsSent).append(
                                        "; receivedPackets: ").append(stopWatch.packetsReceived).append(
                                        "; memAllocated [kB]: ").append(stopWatch.memAlloc).append(
                                        "; memMax [kB]: ").append(stopWatch.memMax).append(
                                        "; networkType: ").append(deviceAndNetworkInfo.networkType).append(
                                        "; signalStrength [dBm]: ").append(deviceAndNetworkInfo.signalStrength).append(
                                        "; provider: ").append(deviceAndNetworkInfo.provider).append(
                                        "; batteryLevel [%]: ").append(deviceAndNetworkInfo.batteryLevel).append(
                                        "; deviceType: ").append(deviceAndNetworkInfo.deviceType).append(
                                        "; deviceId: ").append(deviceAndNetworkInfo.deviceId).append(
                                        "; comments: test");
        return sb.toString();
    }

    /**
     * One string per interval, in the list's iteration order; an empty list yields an empty
     * result.
     */
    public List<String> getIntervalLines(List<BaseInterval> intervals) {
        List<String> res = new ArrayList<String>();
        Iterator<BaseInterval> i = intervals.iterator();
        while (i.hasNext()) {
            res.add(i.next().getIntervalDataAndDescriptionAsString());
        }
        return res;
    }

    /**
     * The line always goes to the verbose Android log; with writeToFile it is also appended to the
     * console log file, not to the CSV summary.
     */
    public void logToConsole(String text, boolean writeToFile) {
        Log.v("PerformanceAgent", text);
        if (writeToFile) {
            logToFile(getConsoleLogfile(), Collections.singletonList(text));
        }
    }

    /**
     * Each element is logged separately, and the whole list is then appended in one logToFile
     * call, so the lines keep their order in the file.
     */
    public void logToConsole(List<String> text, boolean writeToFile) {
        Iterator<String> i = text.iterator();
        while (i.hasNext()) {
            Log.v("PerformanceAgent", i.next());
        }
        if (writeToFile) {
            logToFile(getConsoleLogfile(), text);
        }
    }

    /**
     * This method calculates summary values for the interactions.
     */
    public SummaryData aggregateIntervalData(List<BaseInterval> intervals) {

        // All sums start at zero and requestType at "none", so an empty interval list returns
        // those defaults with zero totals.
        SummaryData summaryData = new SummaryData();

        Iterator<BaseInterval> i = intervals.iterator();
        while (i.hasNext()) {
            BaseInterval interval = i.next();

            // A branch applies when the interval's type string equals the enum constant's name;
            // intervals of any other type are ignored. Each counter is looked up by its
            // KpiConstants name and added only when present, so a missing counter adds nothing to
            // that sum.
            if (interval.getType().equals(IntervalsType.Parsing.toString())) {
                if(interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null){
                    summaryData.parsingCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if(interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null){
                    summaryData.parsingTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
            }

            // Network intervals feed the traffic and packet sums and the network time, which is
            // the sum of their elapsed times.
            if (interval.getType().equals(IntervalsType.HttpRequest.toString())) {
                if(interval.getCounters().get(KpiConstants.TRAFFIC_SENT.toString()) != null){
                    summaryData.trafficSent += interval.getCounters().get(KpiConstants.TRAFFIC_SENT.toString());
                }
                if(interval.getCounters().get(KpiConstants.TRAFFIC_RECEIVED.toString()) != null){
                    summaryData.trafficReceived += interval.getCounters().get(KpiConstants.TRAFFIC_RECEIVED.toString());
                }
                if(interval.getCounters().get(KpiConstants.PACKETS_SENT.toString()) != null){
                    summaryData.packetsSent += interval.getCounters().get(KpiConstants.PACKETS_SENT.toString());
                }
                if(interval.getCounters().get(KpiConstants.PACKETS_RECEIVED.toString()) != null){
                    summaryData.packetsReceived += interval.getCounters().get(KpiConstants.PACKETS_RECEIVED.toString());
                }
                if(interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null){
                    summaryData.networkTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                // Roundtrips counts every HttpRequest interval, even one without counters.
                // requestType becomes "S" once any request is seen and otherwise stays "none".
                summaryData.roundtrips += 1;
                summaryData.requestType = "S";
            }

            // End-to-end intervals give the total times, and memory values are summed too, so two
            // intervals with memMax 2000 and 3000 give 5000.
            if (interval.getType().equals(IntervalsType.EndToEnd.toString())) {
                if(interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null){
                    summaryData.totalCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if(interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null){
                    summaryData.totalTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                if(interval.getCounters().get(KpiConstants.MEMORY_MAX.toString()) != null){
                    summaryData.memMax += interval.getCounters().get(KpiConstants.MEMORY_MAX.toString());
                }
                if(interval.getCounters().get(KpiConstants.MEMORY_ALLOCATED.toString()) != null){
                    summaryData.memAlloc += interval.getCounters().get(KpiConstants.MEMORY_ALLOCATED.toString());
                }
            }

            if (interval.getType().equals(IntervalsType.Unzip.toString())) {
                if(interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null){
                    summaryData.unzipCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if(interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null){
                    summaryData.unzipTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
            }

            if (interval.getType().equals(IntervalsType.PersistenceRead.toString())) {
                if(interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null){
                    summaryData.persistenceReadCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if(interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null){
                    summaryData.persistenceReadTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                // One read is counted per PersistenceRead interval, whether or not its counters
                // are present.
                summaryData.persistenceReads = summaryData.persistenceReads + 1;
            }

            if (interval.getType().equals(IntervalsType.PersistenceWrite.toString())) {
                if(interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null){
                    summaryData.persistenceWriteCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if(interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null){
                    summaryData.persistenceWriteTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                // One write is counted per PersistenceWrite interval, whether or not its counters
                // are present.
                summaryData.persistenceWrites = summaryData.persistenceWrites + 1;
            }

        }

        // The totals are derived after the loop, so they cover all intervals. For example, sent
        // 100 and 200 with received 1000 and 500 give trafficSent 300, trafficReceived 1500 and
        // trafficTotal 1800.
        summaryData.trafficTotal = summaryData.trafficSent + summaryData.trafficReceived;
        summaryData.packetsTotal = summaryData.packetsSent + summaryData.packetsReceived;


        return summaryData;

    }


    /**
     * Creates the summary results (one line) for one interaction to be written into the log file.
     */
    public String getContent(String interactionName, SummaryData stepY, DeviceAndNetworkInfo deviceAndNetworkInfo) {

        // The values are matched to the column headers in writeLogHeader only by position, so
        // adding or moving a value here needs the same change there. requestTime, responseTime,
        // renderingTime and renderingCpuTime stay 0 unless set outside aggregateIntervalData, and
        // the last two columns are written empty.
        StringBuilder sb = new StringBuilder();
        sb.append(stepY.stepNumber).append(",") // stepNumber
        .append(getTimestamp()).append(",")
        .append(interactionName).append(",")
        .append(String.valueOf(stepY.totalTime)).append(",")
        .append(String.valueOf(stepY.networkTime)).append(",")
        .append(String.valueOf(stepY.requestTime)).append(",")
        .append(String.valueOf(stepY.responseTime)).append(",")
        .append(String.valueOf(stepY.unzipTime)).append(",")
        .append(String.valueOf(stepY.parsingTime)).append(",")
        .append(String.valueOf(stepY.persistenceReadTime)).append(",")
        .append(String.valueOf(stepY.persistenceWriteTime)).append(",")
        .append(String.valueOf(stepY.renderingTime)).append(",")
        .append(String.valueOf(stepY.totalCpuTime)).append(",")
        .append(String.valueOf(stepY.unzipCpuTime)).append(",")
        .append(String.valueOf(stepY.parsingCpuTime)).append(",")
        .append(String.valueOf(stepY.persistenceReadCpuTime)).append(",")
        .append(String.valueOf(stepY.persistenceWriteCpuTime)).append(",")
        .append(String.valueOf(stepY.persistenceReads)).append(",")
        .append(String.valueOf(stepY.persistenceWrites)).append(",")
        .append(String.valueOf(stepY.renderingCpuTime)).append(",")
        .append(stepY.requestType).append(",")
        .append(String.valueOf(stepY.roundtrips)).append(",")
        .append(String.valueOf(stepY.trafficTotal)).append(",")
        .append(String.valueOf(stepY.trafficSent)).append(",")
        .append(String.valueOf(stepY.trafficReceived)).append(",")
        .append(String.valueOf(stepY.packetsTotal)).append(",")
        .append(String.valueOf(stepY.packetsSent)).append(",")
        .append(String.valueOf(stepY.packetsReceived)).append(",")
        .append(String.valueOf(stepY.memAlloc)).append(",")
        .append(String.valueOf(stepY.memMax)).append(",")
        .append(deviceAndNetworkInfo.networkType).append(",")
        .append(deviceAndNetworkInfo.signalStrength).append(",")
        .append(deviceAndNetworkInfo.provider).append(",")
        .append(deviceAndNetworkInfo.batteryLevel).append(",")
        .append(deviceAndNetworkInfo.deviceType).append(",")
        .append(deviceAndNetworkInfo.deviceId).append(",")
        .append("").append(",") // Other KPIs
        .append(""); // comments
        return sb.toString();
    }

    /**
     * This utility class saves measurement data for an interaction.
     */
    public static class SummaryData {
        /**
         * Fills the first CSV column, so aggregated rows are marked "sum" unless a caller sets
         * another value.
         */
        String stepNumber = "sum"; //$NON-NLS-1$
        /**
         * Stays "none" until aggregateIntervalData sees an HttpRequest interval.
         */
        String requestType = "none"; //$NON-NLS-1$

        String otherKPIs = ""; //$NON-NLS-1$

        String comments = ""; //$NON-NLS-1$

        /**
         * Every counter is a long and starts at zero, so an unset counter shows 0 in both output
         * formats.
         */
        long parsingCpuTime = 0;
        long parsingTime = 0;
        long trafficTotal = 0;
        long trafficSent = 0;
        long trafficReceived = 0;
        long packetsTotal = 0;
        long packetsSent = 0;
        long packetsReceived = 0;
        long networkTime = 0;
        long requestTime = 0;
        long responseTime = 0;
        long renderingTime = 0;
        long renderingCpuTime = 0;
        long totalCpuTime = 0;
        long totalTime = 0;

        long roundtrips = 0;

        long unzipCpuTime = 0;
        long unzipTime = 0;

        long persistenceReadTime = 0;
        long persistenceReadCpuTime = 0;
        long persistenceWriteTime = 0;
        long persistenceWriteCpuTime = 0;
        long persistenceReads = 0;
        long persistenceWrites = 0;

        long memMax = 0;
        long memAlloc = 0;

    }

    private String getTimestamp() {
        // The English locale keeps day and month names independent of the device locale, and Z
        // appends the numeric zone offset; a new formatter is built on each call.
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", new Locale("en")).format(new Date());
    }

    public File getSummaryLog() throws IOException {
        // With appName "Foo" this gives "/mnt/sdcard/performanceRecords.Foo", which gets ".csv".
        // With no app name the prefix ends in a dot and gets just "csv", giving
        // "performanceRecords.csv".
        String filename = (this.appName == null) ? this.logFile : (this.logFile + this.appName);
        filename += (filename.endsWith(".")) ? "csv" : ".csv"; //$NON-NLS-1$ //$NON-NLS-2$
        File logFile = new File(filename);
        // The header is written only when the file does not yet exist, so later rows append under
        // one header. An IOException from writing it reaches the caller.
        if (!logFile.exists()) {
            writeLogHeader(logFile);
        }
        return logFile;
    }

    public File getConsoleLogfile() {
        // With appName "Foo" this yields "/mnt/sdcard/performanceAgent_Foo.log". Unlike
        // getSummaryLog, it writes no header and does not check whether the file exists.
        String filename = (this.appName == null) ? "/mnt/sdcard/performanceAgent.log" //$NON-NLS-1$
                        : "/mnt/sdcard/performanceAgent_" + this.appName + ".log"; //$NON-NLS-1$//$NON-NLS-2$
        File logFile = new File(filename);
        return logFile;
    }

    /**
     * Writes the given measurment data String into a log file.
     */
    public void logToFile(File logFile, List<String> lines) {
        try {
            // Opening in append mode keeps earlier content, and each call adds its lines at the
            // end.
            FileWriter fstream = new FileWriter(logFile, true);
            BufferedWriter out = new BufferedWriter(fstream);
            Iterator<String> i = lines.iterator();
            while (i.hasNext()) {
                out.write(i.next());
                out.newLine();
            }
            // Closing flushes the buffered text to the file.
            out.close();
        }
        catch (FileNotFoundException fnf) {
            // FileNotFoundException must be caught before IOException because it is a subclass.
            // Failures are only logged, so callers get no sign that a write failed.
            Log.e(LOG_TAG, "File not found exception: " + fnf.getMessage()); //$NON-NLS-1$
        }
        catch (ArrayIndexOutOfBoundsException ae) {
            Log.e(LOG_TAG, "ArrayIndexOutOfBoundsException: " + ae.getMessage()); //$NON-NLS-1$
        }
        catch (IOException ioe) {
            Log.e(LOG_TAG, "IO Exception: " + ioe.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Writes the fist line containing the column headers to the given file.
     */
    private void writeLogHeader(File logFile) throws IOException {
        // Opening with append false truncates the file; getSummaryLog calls this only for a file
        // that does not exist yet.
        FileWriter fstream = new FileWriter(logFile, false);
        BufferedWriter out = new BufferedWriter(fstream);
        StringBuilder logHeader = new StringBuilder();

        String[] columnHeaders = { "stepNumber", "timestamp", "interactionName", "totalTime [ms]", "networkTime [ms]", "requestTime [ms]", //$NON-NLS-1$ //$NON-NLS-2$
                "responseTime [ms]", "unzipTime [ms]", "parsingTime [ms]", "persistenceReadTime [ms]", "persistenceWriteTime [ms]", "renderingTime [ms]", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
                "totalCpuTime [ms]", "unzipCpuTime [ms]", "parsingCpuTime [ms]", "persistenceReadCpuTime [ms]", "persistenceWriteCpuTime [ms]", "persistenceReads", "persistenceWrites", "renderingCpuTime [ms]", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$
                "requestType", "roundtrips", "totalBytes [B]", "sentBytes [B]", "receivedBytes [B]", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
                "totalPackets", "sentPackets", "receivedPackets", "memAllocated [kB]", "memMax [kB]", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
                "networkType", "signalStrength [dBm]", "provider", "batteryLevel [%]", "deviceType", "deviceId", "otherKPIs", "comments" }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$

        // Every header, the last one included, is followed by a comma, so the header line ends
        // with a trailing comma.
        for (String string : columnHeaders) {
            logHeader.append(string).append(",");
        }
        out.write(logHeader.toString());
        out.newLine();
        out.close();
    }

}
