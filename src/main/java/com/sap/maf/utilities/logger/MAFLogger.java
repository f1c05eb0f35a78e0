package com.sap.maf.utilities.logger;

import android.util.Log;

import com.sap.smp.client.version.maflogger.ComponentVersion;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Central access point for logging of data.
 * <p>
 * A subclass of IMAFLogger may be set to write log messages/Exceptions to a file, transform them to a
 * server-side logging service, log to Android system log or as a complex hybrid solution, log data to multiple log
 * destinations.
 */
@Deprecated
public final class MAFLogger {

	/**
	 * Use an private instance to write logging data.
	 */
	private static IMAFLogger logger;

	/**
	 * Represent a log tag.
	 */
	private static final String MAF_LOGGER_TAG = "MAFLogger";//$NON-NLS-1$

	/**
	 * logger version.
	 */
	private static String mafBuildVersion;

	// Log the component version info when the class is loaded.
	static {
		// This runs once, when the class loads, and writes directly to the Android log no matter
		// which logger is installed later.
		Log.i("com.sap.maf.utilities.logger", ComponentVersion.getAllInfo());
	}

	/**
	 * Sets the logger that receives all log calls and logs the MAF build version.
	 * 
	 * @param argLogger
	 *            the logger to use
	 */
	public static void setLogger(final IMAFLogger argLogger) {
		// Any installed logger is replaced without calling terminate() on it. Passing null is
		// accepted, and the next getLogger() call then rebuilds the default logger.
		logger = argLogger;
		// The version is read again on every call, so logMafVersion reports it to the logger that
		// was just installed.
		mafBuildVersion = ComponentVersion.getVersion();
		// This goes back through i() and therefore through getLogger(). The logger is already
		// assigned at this point, so no new lazy initialization starts, and the line appears only
		// if the new logger's level allows info.
		logMafVersion();
	}

	/**
	 * Access to the the underlying logger object.
	 * 
	 * @return current assigned logger object
	 */
	public static IMAFLogger getLogger() {
		// The logger is created lazily on first use. There is no synchronization, so two threads
		// racing here may each construct and install a logger, and the last assignment wins.
		if (logger == null) {
			try {
				// First choice is the MAF SDM Logger
				setLogger(new MAFSDMLoggerAdapter());          
			} catch (final MAFLoggerImplementationNotFoundException e) {
				// This is the fallback when the SDM adapter cannot be built. Because the Android
				// adapter is created with its level field at 0, every message is logged until a
				// level is set.
				setLogger(new MAFAndroidLogAdapter());
			}
		}
		return logger;
	}

	/**
	 * Passes the header data to the current logger.
	 */
	public static void setHeaderData(final String osVersion, final String appName,
									 final String appVersion,
									 final String thirdPartyDevices, final String hwVersion,
									 final String activeUser, final String timeZone,
									 final String language, final String baseUrl) {

		// With the Android adapter the header is written only at debug level or below.
		MAFLogger.getLogger().setHeaderData(osVersion, appName, appVersion, thirdPartyDevices , hwVersion, activeUser, timeZone, language, baseUrl);
	}

	/**
	 * Sets the minimal logging level of the current logger.
	 * 
	 * @param logLevel
	 *            minimal logging level
	 */
	public static void setLogLevel(final int logLevel) {
		getLogger().setLogLevel(logLevel);
	}
	
	/**
	 * 
	 * @return the current logging level
	 */
	public static int getLogLevel() {
		return getLogger().getLogLevel();
	}

	/**
	 * Logs a message with the given level.
	 * 
	 * @param level
	 *            log level
	 * @param tag
	 *            log tag
	 * @param msg
	 *            message to log
	 * @param t
	 *            exception to log
	 * @param category
	 *            log category
	 */
	public static void log(int level, String tag, String msg, Throwable t,
			String category) {
		// The call is forwarded as is. With the Android adapter the level argument chooses the
		// output channel and is not compared with the configured level.
		getLogger().log(level, tag, msg, t, category);
	}
	
	/**
	 * Logs a debug message.
	 *
	 * @param tag the tag for searching through the logs
	 * @param msg message to be logged
	 */
	public static void d(final String tag, final String msg) {
		getLogger().d(tag,msg);
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param tag
	 *            the tag for searching through the logs
	 * @param msg
	 *            message to be logged
	 * @param t
	 *            exception to be logged
	 */
	public static void d(final String tag,final String msg,final Throwable t) {
		getLogger().d(tag,msg,t);
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param tag
	 * 
	 * @param msg
	 *            message to be logged
	 * @param category
	 *            the log category
	 */
	public static void d(final String tag,final String msg,final String category) {
		getLogger().d(tag,msg,category);
	}
	
	/**
	 * Logs a debug message.
	 * 
	 * @param tag
	 * 
	 * @param msg
	 *            message to be logged
	 * @param t
	 *            exception to be logged
	 * @param category
	 *            the log category
	 */
	public static void d(final String tag,final String msg, final Throwable t,final String category) {
		getLogger().d(tag,msg,t,category);
	}

	/**
	 * Logs an error message.
	 * 
	 * @param tag
	 * @param msg
	 *            message to be logged
	 */
	public static void e(final String tag,final String msg) {
	   getLogger().e(tag,msg);
	}
	
	/**
	 * Logs an error message.
	 * 
	 * @param tag
	 * @param msg
	 *            message to be logged
	 * @param t
	 *            exception to be logged
	 */
	public static void e(final String tag,final String msg,final Throwable t) {
		getLogger().e(tag,msg,t);
	}

    /**
	 * Logs an error message.
	 * 
	 * @param tag
	 * @param msg
	 *            message to be logged
	 * @param category
	 *            the log category
	 */
	public static void e(final String tag,final String msg,final String category) {
		getLogger().e(tag,msg,category);
	}

	/**
	 * Logs an error message.
	 * 
	 * @param tag
	 * 
	 * @param msg
	 *            message to log
	 * @param t
	 *            exception to log
	 * @param category
	 *            log category
	 */
	public static void e(final String tag,final String msg,final Throwable t,final String category) {
		getLogger().e(tag,msg,t,category);
	}
	
	/**
	 * Logs a warning.
	 * 
	 * @param tag the tag to use in searching for the warning
	 * @param t the exception to log
	 */
	 public static void w(final String tag, final Throwable t) {
		getLogger().w(tag,t);
	}

	/**
	 * Logs a warning.
	 * 
	 * @param tag the tag to use in searching for the warning
	 * @param msg message to log
	 * @param t the exception to log
	 */
	 public static void w(final String tag, final String msg,final Throwable t) {
		  getLogger().w(tag,msg,t);
	}

	/**
	 * Logs a warning.
	 * 
	 * @param tag the tag to use in searching for the warning
	 * @param msg message to log
	 */
	 public static void w(final String tag, final String msg) {
		getLogger().w(tag,msg);
	}

	/**
	 * Logs a warning.
	 * 
	 * @param tag
	 *            the tag to use in searching for the warning
	 * @param t
	 *            the exception to log
	 * @param category
	 *            the appropriate log category
	 */
	public static void w(final String tag, final Throwable t,final String category) {
		getLogger().w(tag,t,category);
	}

	/**
	 * Logs a warning.
	 * 
	 * @param tag
	 * @param msg
	 *            message to the logger
	 * @param category
	 *            the appropriate log category
	 */
	 public static void w(final String tag,final String msg, final String category) {
		getLogger().w(tag,msg,category);
	}

	/**
	 * Logs a warning.
	 * 
	 * @param tag
	 * @param msg
	 *            the message to log
	 * @param t
	 *            the exception to log
	 * @param category
	 *            the appropriate log category
	 */
	public static void w(final String tag,final String msg, final Throwable t,final String category) {
		getLogger().w(tag,msg,t,category);
	}

	/**
	 * Logs an information message.
	 * 
	 * @param tag
	 * @param msg
	 *            the information to log
	 */
	public static void i(final String tag, final String msg) {
		getLogger().i(tag,msg);
	}
	
	/**
	 * Logs an information message.
	 * 
	 * @param tag
	 * @param msg
	 *            the information to log
	 * @param t
	 *            the exception to log
	 */
	public static void i(final String tag, final String msg,final Throwable t) {
		getLogger().i(tag,msg,t);
	}

	/**
	 * Logs an information message.
	 * 
	 * @param tag
	 *            the tag to use in searching for the information
	 * @param msg
	 *            the message to log
	 * @param category
	 *            the appropriate log category
	 */
	public static void i(final String tag,final String msg, final String category) {
		getLogger().i(tag,msg,category);
		}

	/**
	 * Logs an information message.
	 * 
	 * @param tag
	 * @param msg
	 *            the message to log
	 * @param t
	 *            the exception to log
	 * @param category
	 *            the appropriate log category
	 */
	public static void i(final String tag,final String msg, final Throwable t,final String category) {
		getLogger().i(tag,msg,t,category);
	}

	/**
	 * Logs a verbose message.
	 * 
	 * @param tag
	 * @param msg
	 *            the values or actions that need to be recorded
	 */
	public static void v(final String tag,final String msg) {
		getLogger().v(tag,msg);
	}
	
	/**
	 * Logs a verbose message.
	 * 
	 * @param tag
	 * @param msg
	 *            the values or actions that need to be recorded
	 * @param t
	 *            the exceptions that need to be recorded
	 */
	public static void v(final String tag, final String msg,final Throwable t) {
		getLogger().v(tag,msg,t);
	}

    /**
	 * Logs a verbose message.
	 * 
	 * @param tag
	 * @param msg
	 *            the values or actions that need to be recorded
	 * @param category
	 *            the appropriate log category
	 */
	public static void v(final String tag,final String msg, final String category) {
		getLogger().v(tag,msg,category);
	}
	
	/**
	 * Logs a verbose message.
	 * 
	 * @param tag
	 * @param msg
	 *            the values or actions that need to be recorded
	 * @param t
	 *            the exceptions that need to be recorded
	 * @param category
	 *            the appropriate log category
	 */
	public static void v(final String tag,final String msg, final Throwable t,final String category) {
		getLogger().v(tag, msg, t, category);
	}

	/**
	 * Logs a What-A-Terrible-Failure.
	 * 
	 * @param tag
	 * @param t
	 *            the exception to be recorded
	 */
	public static void wtf(final String tag, final Throwable t) {
		getLogger().wtf(tag,t);
	}
	
	/**
	 * Logs a What-A-Terrible-Failure.
	 * 
	 * @param tag
	 * @param msg
	 * the information about the exception
	 */
	public static void wtf(final String tag,final String msg ) {
		getLogger().wtf(tag, msg);
	}
	
	/**
	 * Logs a What-A-Terrible-Failure.
	 * 
	 * @param tag
	 * @param msg
	 *            the information about the exception
	 * @param t
	 *            the exception to be recorded
	 */
	public static void wtf(final String tag,final String msg, final Throwable t) {
		getLogger().wtf(tag,msg,t);
	}

    /**
	 * Logs a What-A-Terrible-Failure.
	 * 
	 * @param tag
	 * @param t
	 *            the exception to be recorded
	 * @param category
	 *            the appropriate log category
	 */
	public static void wtf(final String tag, final Throwable t,final String category) {
		getLogger().wtf(tag,t,category);
	}
	
	/**
	 * Logs a What-A-Terrible-Failure.
	 * 
	 * @param tag
	 * @param msg the information about the exception
	 * 
	 * @param category
	 *            the appropriate log category
	 */
	public static void wtf(final String tag, final String msg,final String category) {
		getLogger().wtf(tag,msg,category);
	}

    /**
	 * Logs a What-A-Terrible-Failure.
	 * 
	 * @param tag
	 * @param msg the information about the exception
	 * 
	 * @param t
	 *            the exception
	 * 
	 * @param category
	 *            the appropriate log category
	 */
	public static void wtf(final String tag,final String msg, final Throwable t,final String category) {
		getLogger().wtf(tag, msg, t,category);
	}

    /**
	 * Logs a performance message.
	 * 
	 * @param tag
	 * @param msg
	 *            the message to be logged
	 */
	public static void p(final String tag,final String msg) {
		getLogger().p(tag,msg);
	}
	

	/**
	 * Logs a performance message.
	 * @param tag
	 * @param msg
	 *            the message to be logged
	 * @param esotericCategory
	 *             The string for the performance category
	 */
	public static void p(final String tag,final String msg,final String esotericCategory) {
		getLogger().p(tag,msg,esotericCategory);
	}
	
	/**
	 * Asks the current logger to clean up its log messages up to the given level.
	 * 
	 * @param deleteUpTo
	 *            the scope of logs to be deleted
	 */
	public static void cleanUp(final int deleteUpTo) {

		// What gets deleted depends on the installed logger. The Android adapter ignores this
		// call.
		getLogger().cleanUp(deleteUpTo);
	}

	/**
	 * Terminates the current logger.
	 */
	public static void clearLogData() {
		// Despite the method name, this only delegates to terminate(), and the Android adapter
		// does nothing there.
		getLogger().terminate();
	}

	/**
	 * invoke the toString method of the current logger.
	 * 
	 * @return the logger as a string
	 */
	public static String getLogFile() {
		// The result is only what the installed logger's toString returns. It is not a file path
		// unless that implementation makes it one.
		return getLogger().toString();
	}

	/**
	 * Use this method to check if the log writes to the android system log.
	 * 
	 * @return
	 * <br/>
	 * 		<b>true</b>
	 *         <ul>
	 *         <li> if log data is written to the Android Log</li>
	 *         </ul>
	 *         <br/>
	 * 		<b>false</b>
	 *         <ul>
	 *         <li>if log data is not written to the Android System Log</li>
	 *         </ul>
	 */
	public static boolean logsToAndroid() {
		return getLogger().logsToAndroid();
	}

	/**
	 * Sets whether log data is written to the Android system log; the MAF build version is logged when enabled.
	 * 
	 * @param logToAndroid
	 * <br/>
	 * 		<b>true</b>
	 *         <ul>
	 *         <li> if log data has to write to the Android Log</li>
	 *         </ul>
	 *         <br/>
	 *         <b>false</b>
	 *         <ul>
	 *         <li> if log data has not to write to the Android Log</li>
	 *         </ul>
	 *
	 */
	public static void logToAndroid(final boolean logToAndroid) {
		// The logger is asked first so that an adapter which rejects the value can throw before
		// the version line is logged. The Android adapter throws for false.
		getLogger().logToAndroid(logToAndroid);
		// The version is logged again only when Android output is switched on, so the build
		// version appears in the newly enabled output.
		if (logToAndroid == true){
			logMafVersion();
		}
	}

	/**
	 * checks if the full location of calls is being logged.
	 * 
	 * @return
	 * <br/>
	 * 		<b>true</b>
	 *         <ul>
	 *         <li> if the location of the log message is being logged</li>
	 *         </ul>
	 *         <br/>
	 * 		<b>false</b>
	 *         <ul>
	 *         <li> if the location of the log message is not logged</li>
	 *         </ul>
	 */
	public static boolean logsFullLocation() {
		return getLogger().logsFullLocation();
	}

	/**
	 * Sets whether the full location is logged by the current logger.
	 * 
	 * @param value
	 * <br/>
	 * 		<b>true</b>
	 *         <ul>
	 *         <li> if the location of the log message is to be logged</li>
	 *         </ul>
	 *         <br/>
	 *         <b>false</b>
	 *         <ul>
	 *         <li> if the location of the log message is not to be logged</li>
	 *         </ul>
	 */
	public static void logFullLocation(final boolean value) {
		getLogger().logFullLocation(value);
	}

	/**
	 * Returns the log elements for the given log level.
	 * 
	 * @param level
	 *            logging level for a search
	 * @return the matching log elements
	 */
	public static Vector<?> getLogElements(int level) {

		// The result can be null, which is what the Android adapter returns for every lookup.
		return getLogger().getLogElements(level);
	}
	
	/**
	 * Writes the log of the current logger to the given writer and flushes it.
	 * @param logWriter
	 */
	public static void write(BufferedWriter logWriter){
		// The writer is flushed only after the logger finished without throwing. An exception is
		// logged at debug level and not rethrown, so callers cannot see that the write failed.
		try{
			getLogger().write(logWriter);
			logWriter.flush();
		} catch (IOException e){
			// This debug entry goes to the same logger whose write just failed.
			d(MAF_LOGGER_TAG, "Exception in write() ", e); //$NON-NLS-1$
		} catch (Exception e) {
			d(MAF_LOGGER_TAG, "Exception in write() ", e); //$NON-NLS-1$
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sap.maf.utilities.logger.IMAFLogger#getLogElementsByTag(java.lang.String)
	 */
	public static Vector<?> getLogElementsByTag(String tag) {		

		return getLogger().getLogElementsByTag(tag);
	
	}
	
	/**
	 * 
	 * @param startTimeInMS
	 * @param endTimeInMS
	 * @return
	 */
	public static Vector<?> getLogElementsByTimeStamp(long startTimeInMS,
			long endTimeInMS) {
		
		return getLogger().getLogElementsByTimeStamp(startTimeInMS, endTimeInMS);
	}
	
	/**
	 * 
	 * @param processId
	 * @return
	 */
	public static Vector<?> getLogElementsByPID(long processId) {
		
		return getLogger().getLogElementsByPID(processId);
	}
	
	/**

	 * @param correlationId
	 * @return
	 */
	public static Vector<?> getLogElementsByCorrelationId(String correlationId) {
		
		return getLogger().getLogElementsByCorrelationId(correlationId);
	}

    /**
     * mafBuildVersion is null only when ComponentVersion.getVersion() returned null, because
     * setLogger always assigns it before this runs.
     */
    private static void logMafVersion(){
        if (mafBuildVersion == null){
            // This is logged at info level through the current logger, so it is dropped when the
            // level is above 4.
            i(MAF_LOGGER_TAG,"Cannot determine MAFBuild version");
        }else{
            i(MAF_LOGGER_TAG, "MAFBuild version: [" + mafBuildVersion+"]");
        }
    }
    
    
    /**
	 * Returns the underlying SDM logger object if the SDM logger adapter is in use, otherwise null.
	 */
	public static Object getSDMLoggerAsObject(){
		// Calling this can trigger lazy creation of the default logger.
		IMAFLogger log = getLogger();		
		// Any other logger type, including the Android fallback, yields null.
		if (log instanceof MAFSDMLoggerAdapter){
			return ((MAFSDMLoggerAdapter) log).getSDMLoggerAsObject();
		}
		return null;
	}
}
