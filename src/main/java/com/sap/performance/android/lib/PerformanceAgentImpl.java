/*
 * Collects named timing intervals for a user interaction step and reports them together with
 * device and network details. A caller sets a Context with setContext and opens a step with
 * startInteractionStep. It then starts and stops intervals by name and ends the step with
 * stopInteractionStep, which stops any open intervals and hands a copy of the finished ones to a
 * background thread for console and file output. Open intervals live in a map keyed by name and
 * finished ones in a list; both are cleared whenever a new step starts. Battery, network, provider
 * and signal data come from a broadcast receiver, system services and a bound phone-state service.
 */
package com.sap.performance.android.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sap.performance.android.lib.intervals.BaseInterval;
import com.sap.performance.android.lib.intervals.HttpRequestInterval;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;
import com.sap.performance.android.lib.intervals.MeasurementInterval;
import com.sap.performance.android.lib.intervals.TotalInterval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerformanceAgentImpl implements PerformanceAgent {

    /**
     * Name of the current step; it labels both kinds of summary and is empty until
     * startInteractionStep is called.
     */
    private String stepName;
    /**
     * Single shared agent created lazily by getInstance; the constructor is private, so callers
     * outside this class obtain it only through getInstance.
     */
    private static PerformanceAgent instance;
    /**
     * Console output flag; together with saveToExternalStorage it decides whether
     * stopInteractionStep posts results at all.
     */
    private boolean log = true;
    private boolean saveToExternalStorage=true;
    /**
     * Stays null until setReportingBehaviour is called; the poster sets a log file on DataLogger
     * only when this is non-null.
     */
    private String logFilename;

    private boolean memoryTrace = false;
    private boolean methodTrace = false;
    /**
     * Intervals that were started but not yet stopped, keyed by name; a repeated name overwrites
     * the earlier entry.
     */
    private Map<String, BaseInterval> started;
    /**
     * Finished intervals of the current step in stop order; getInterval searches here when a name
     * is no longer open.
     */
    private List<BaseInterval> stopped;
    private DataLogger dataLogger;
    private Context context;
    /**
     * Battery receiver; stays null until setContext runs, and getBatteryLevel reports n/a in the
     * meantime.
     */
    private MyBatteryStateReceiver bmgr;
    private boolean consoleToFile = false;
    /**
     * Set asynchronously once the phone-state service connects and cleared on disconnect, so
     * signal-strength reads must tolerate null.
     */
    private PhoneStateService.LocalBinder mBinder;
    /**
     * When false, startInterval and stopInterval return without doing anything, including the
     * null-type check.
     */
    private boolean intervalEnabled = true;

    private PerformanceAgentImpl(){
        stepName = "";
        started = new HashMap<String,BaseInterval>();
        stopped = new ArrayList<BaseInterval>();
        dataLogger= new DataLogger();
    }

    public boolean isMemoryTrace() {
        return memoryTrace;
    }

    public void enableMemoryTrace() {
        this.memoryTrace = true;
    }

    public void disableMemoryTrace() {
        this.memoryTrace = false;
    }

    public boolean isMethodTrace() {
        return methodTrace;
    }

    public void enableMethodTrace() {
        this.methodTrace = true;
    }

    public void disableMethodTrace() {
        this.methodTrace = false;
    }

    public Context getContext() {
        return context;
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed, but mBinder is filled only later in
     * onServiceConnected, so early signal-strength reads fall back to the Wi-Fi value or n/a. A
     * failed bind is only logged.
     */
    private void registerServices() {
        Intent intent = new Intent(context, PhoneStateService.class);
        ServiceConnection mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                    // We've bound to PhoneStateService, cast the IBinder to its LocalBinder
                PhoneStateService.LocalBinder binder = (PhoneStateService.LocalBinder) service;
                mBinder = binder;
            }
            public void onServiceDisconnected(ComponentName name) {
                mBinder = null;
            }
        };
        if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.v("Service Binding", "Service Binding not successful");
        }
    }

        /**
         * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
         * state as soon as it is registered. The receiver object is created even when context is
         * null, but it is then never registered.
         */
        private void registerIntentReceiver() {
        bmgr = new MyBatteryStateReceiver();
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if(context != null) {
            context.registerReceiver(bmgr, filter1);
        }
    }

    public static PerformanceAgent getInstance(){
        if (instance == null) {
            instance = new PerformanceAgentImpl();
        }
        return instance;
    }

    /**
     * The context must be assigned first because both registration steps read it; each call binds
     * the service and registers a new receiver again.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
        registerServices();
        registerIntentReceiver();
    }

    /**
     * Discards all open and finished intervals of the previous step without reporting them;
     * results are posted only from stopInteractionStep.
     */
    public void startInteractionStep(String stepName){
        this.stepName = stepName;
        started.clear();
        stopped.clear();
    }

    public String getCurrentInteractionStep(){
        return stepName;
    }

    /**
     * Each open interval is stopped and moved to the finished list; a failure on one is logged and
     * that interval is dropped while the loop continues with the rest. Posting happens when either
     * output is enabled, so with both off the step's data stays readable only through
     * getMeasuredDataAsString and getInterval until the next step starts.
     */
    public void stopInteractionStep(){
        for(String key : started.keySet()){
            BaseInterval interval = started.get(key);
            try{
                interval.stop();
                stopped.add(interval);
            } catch(Exception e){
                Log.e("PerfAgent", "Exception in stopInteractionStep: " + e.getMessage());
            }
        }
        started.clear();
        if(log || saveToExternalStorage){
            postResults();
        }
    }

    public void startInterval(String intervalName, IntervalsType type){
        startInterval(intervalName, type.toString());
    }

    /**
     * Type strings equal to EndToEnd or HttpRequest select the specialised interval classes; any
     * other non-null string becomes a plain BaseInterval tagged with that type. A duplicate name
     * is logged, then the new interval replaces the open one.
     */
    public void startInterval(String intervalName, String type){
        if(intervalEnabled){
            if(type==null){
                throw new IllegalArgumentException("interval type must not be null");
            }
            if (started.containsKey(intervalName)) {
                Log.e("Performance Agent", "Duplicate IntervalName: " + intervalName + ". " +
                        "Measurement not valid!");
            }
            BaseInterval interval;
            if (IntervalsType.EndToEnd.toString().equals(type)) {
                interval = new TotalInterval(intervalName);
            } else if (IntervalsType.HttpRequest.toString().equals(type)) {
                interval = new HttpRequestInterval(intervalName);
            } else {
                interval = new BaseInterval(intervalName, type);
            }
            started.put(intervalName, interval);
            interval.start();
        }
    }

    /**
     * An unknown name makes started.get return null, so the stop call throws; the catch logs it
     * and both collections stay unchanged. The interval leaves the map only after stop succeeds.
     */
    public void stopInterval(String intervalName){
        if(intervalEnabled){
            try{
                BaseInterval interval = started.get(intervalName);
                interval.stop();
                started.remove(intervalName);
                stopped.add(interval);
            } catch(Exception e){
                Log.e("Performance Agent", "Interval " + intervalName + " could not be stopped: "
                        + e.getMessage());
            }
        }

    }

    /**
     * Returns -1 when no open or finished interval has this name; otherwise it reads the
     * elapsed-time counter, even while the interval is still open.
     */
    public long getTime(String intervalName){
        long result = -1;
        MeasurementInterval interval = getInterval(intervalName);
        if (interval != null) {
            result = interval.getCounterValue(KpiConstants.ELAPSED_TIME.toString()).longValue();
        }
        return result;
    }

    /**
     * Same lookup and -1 result as getTime, reading the CPU-time counter instead.
     */
    public long getCpuTime(String intervalName) {
        long result = -1;
        MeasurementInterval interval = getInterval(intervalName);
        if (interval != null) {
            result = interval.getCounterValue(KpiConstants.CPU_TIME.toString()).longValue();
        }
        return result;
    }

    /**
     * The poster is built on the calling thread, so device info and the interval list are captured
     * at this moment; only aggregation and output run on the PerformanceDataLogger thread.
     */
    private void postResults() {
        ResultsPoster poster = new ResultsPoster(stepName, stopped);
        poster.setLogToConsole(log);
        poster.setConsoleToFile(consoleToFile);
        poster.setLogToFile(saveToExternalStorage);
        poster.setLogFilename(logFilename);
        new Thread(poster, "PerformanceDataLogger").start();
    }

    /**
     * Wi-Fi takes priority: when it is connected, the RSSI from WifiManager is returned as text.
     * Otherwise the value comes from the bound phone-state service, or n/a if the binder or its
     * service is missing; that check still runs when context is null.
     */
    private String getSignalStrength(){
        String signalStrength ="n/a";

        if (context != null) {
            // check if wifi is connected:
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null && mWifi.isConnected()) {
                return Integer.toString(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi());
            }
        }
        if(mBinder != null && mBinder.getService() != null){
            signalStrength = mBinder.getService().getSignalStrength();
        }
        return signalStrength;
    }

    private String getBatteryLevel() {
        String batteryLevel = "n/a";
        if(bmgr != null){
            int status = bmgr.getBatteryStatus();
            // Status 2 is reported as charging instead of a level; any other status yields the
            // receiver's level text.
            if(status == 2){
                batteryLevel = "charging";
            } else {
                batteryLevel = bmgr.getBatteryLevel();
            }
        }
        return batteryLevel;
    }

    /**
     * Returns n/a without a context and wifi when Wi-Fi is connected. Otherwise it returns a
     * lowercase name of the telephony network type, and any type outside the listed ones is
     * reported as other.
     */
    private String getNetworkType(){
        String networkType="n/a";
        if (context != null) {
            // check if wifi is connected
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(mWifi != null && mWifi.isConnected()){
                networkType = "wifi";
            } else{
                // otherwise try to figure out what kind of connection is used
                int typeKey = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                switch(typeKey){
                    case TelephonyManager.NETWORK_TYPE_1xRTT: networkType = "1xRTT"; break;
                    case TelephonyManager.NETWORK_TYPE_CDMA: networkType = "cdma"; break;
                    case TelephonyManager.NETWORK_TYPE_EDGE: networkType = "edge"; break;
                    case TelephonyManager.NETWORK_TYPE_GPRS: networkType = "gprs"; break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA: networkType = "hsdpa"; break;
                    case TelephonyManager.NETWORK_TYPE_HSPA: networkType = "hspa"; break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA: networkType = "hsupa"; break;
                    case TelephonyManager.NETWORK_TYPE_UMTS: networkType = "umts"; break;
                    default:
                        networkType = "other";
                }
            }
        }
        return networkType;
    }

    /**
     * With a context, the argument is replaced by the process name from the package's
     * ApplicationInfo; the argument is kept only when there is no context or the package lookup
     * fails. The result is then shortened by calcAppName.
     */
    public void setApplicationName(String appName){
        if(context!=null){
            PackageManager pi = context.getPackageManager();
            String pn = context.getPackageName();
            try {
                appName = pi.getApplicationInfo(pn, PackageManager.GET_META_DATA).processName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("PerformanceAgent", e.getMessage());
            }
        }
        appName = calcAppName(appName);
        dataLogger.setAppName(appName);
    }

    /**
     * Keeps the text after the last dot, e.g. x.y.reader gives reader. A trailing dot is only
     * stripped, so a.b. gives a.b. Names without a dot and one-character names stay as they are,
     * and null or empty becomes an empty string.
     */
    private String calcAppName(String appName){
        if(appName == null || appName.length() == 0){
            appName = "";
        } else if(appName.length() == 1){
            appName = appName;
        }else{
            int idx = appName.lastIndexOf('.');
            if(idx == appName.length()-1){
                appName = appName.substring(0, idx);
            } else if(idx != -1){
                appName = appName.substring(idx+1);
            }
        }
        return appName;
    }

    /**
     * Operator name from TelephonyManager, or n/a without a context.
     */
    private String getProvider(){
        String provider = "n/a";
        if (context != null) {
            provider = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        }
        return provider;
    }

    /**
     * Delegates with a fixed default path on external storage as the log filename.
     */
    public void setReportingBehaviour(boolean logToConsole, boolean logToFile){
        setReportingBehaviour(logToConsole, logToFile, "/mnt/sdcard/performanceRecords.");
    }

    /**
     * The flags take effect at the next stopInteractionStep; a poster already created keeps the
     * values it was given.
     */
    public void setReportingBehaviour(boolean logToConsole, boolean logToFile, String filename){
        log = logToConsole;
        logFilename = filename;
        saveToExternalStorage = logToFile;
    }

    @Override
    public String getMeasuredDataAsString(){
        DeviceAndNetworkInfo info = new DeviceAndNetworkInfo();
        info.batteryLevel = getBatteryLevel();
        info.networkType = getNetworkType();
        info.provider = getProvider();
        info.signalStrength = getSignalStrength();
        DataLogger.SummaryData sd = dataLogger.aggregateIntervalData(stopped);
        return dataLogger.getSummaryLine(stepName, sd, info);
    }

    @Override
    public MeasurementInterval getInterval(String intervalName){
        BaseInterval interval = started.get(intervalName);
        if(interval == null){
            for (BaseInterval bi : stopped) {
                if(bi.getName().equals(intervalName)) interval = bi;
            }
        }
        return interval;
    }

    @Override
    public String getIntervalDescriptionAsString(String intervalName) {
        MeasurementInterval interval = getInterval(intervalName);
        return interval.getIntervalDescriptionAsString();
    }

    @Override
    public String getIntervalDataAsString(String intervalName) {
        MeasurementInterval interval = getInterval(intervalName);
        return interval.getIntervalDataAsString();
    }

    @Override
    public void enableIntervalMeasurement() {
        intervalEnabled = true;
    }

    @Override
    public void disableIntervalMeasurement() {
        intervalEnabled = false;
    }

    @Override
    public void enableConsoleLogfile() {
        consoleToFile = true;
    }

    @Override
    public void disableConsoleLogfile() {
        consoleToFile = false;
    }

    @Override
    public String getMeasuredDataAsStringDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append("Timestamp");
        sb.append(", ");
        sb.append("StepName");
        sb.append(", ");
        sb.append("totalTime");
        sb.append(", ");
        sb.append("requestTime");
        sb.append(", ");
        sb.append("unzipTime");
        sb.append(", ");
        sb.append("parsingTime");
        sb.append(", ");
        sb.append("totalCpuTime");
        sb.append(", ");
        sb.append("unzipCpuTime");
        sb.append(", ");
        sb.append("parsingCpuTime");
        sb.append(", ");
        sb.append("maxMemory");

        return sb.toString();
    }

    /**
     * Produces one report on a worker thread from data captured at construction, reusing the outer
     * agent's dataLogger and device-info helpers.
     */
    private class ResultsPoster implements Runnable{

        private String stepName;
        private List<BaseInterval> intervals;
        private DeviceAndNetworkInfo info;
        private boolean logToConsole;
        private boolean consoleToFile;
        private boolean logToFile;
        private String logFilename;

        public ResultsPoster(String stepName, List<BaseInterval> intervals){
            this.stepName=stepName;
            // Copying the list keeps the report independent of later changes to stopped, such as
            // the clear in startInteractionStep; the interval objects themselves are shared.
            this.intervals=new ArrayList<BaseInterval>(intervals);
            this.info = new DeviceAndNetworkInfo();
            this.info.batteryLevel = getBatteryLevel();
            this.info.networkType = getNetworkType();
            this.info.provider = getProvider();
            this.info.signalStrength = getSignalStrength();
        }

        public void setLogToConsole(boolean logToConsole){
            this.logToConsole = logToConsole;
        }

        public void setConsoleToFile(boolean consoleToFile) {
            this.consoleToFile = consoleToFile;
        }

        public void setLogToFile(boolean logToFile){
            this.logToFile = logToFile;
        }

        public void setLogFilename(String logFilename){
            this.logFilename = logFilename;
        }

        @Override
        public void run() {
            // Aggregation and interval lines are computed once, before either output is checked.
            DataLogger.SummaryData sd = dataLogger.aggregateIntervalData(intervals);
            List<String> intervalLines = dataLogger.getIntervalLines(intervals);
            if(logToConsole){
                String summaryString = dataLogger.getSummaryLine(stepName, sd, info);
                dataLogger.logToConsole(summaryString, consoleToFile);
                dataLogger.logToConsole(intervalLines, consoleToFile);
            }
            // File output writes only the summary content, not the per-interval lines. The log
            // file is set on the shared DataLogger before getSummaryLog is called, and IO errors
            // are logged rather than thrown.
            if(logToFile){
                String content = dataLogger.getContent(stepName, sd, info);
                List<String> allLines = new ArrayList<String>();
                allLines.add(content);
                if(logFilename != null){
                    dataLogger.setLogFile(logFilename);
                }
                try {
                    File sdLog = dataLogger.getSummaryLog();
                    dataLogger.logToFile(sdLog, allLines);
                } catch (IOException e) {
                    Log.e("Performance Agent", "IO Exception: " + e.getMessage());
                }
            }
        }
    }
}
