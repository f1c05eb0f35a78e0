/*
 * Declares the operations of a logger: methods that write at a fixed level, one method that writes
 * at a level passed in, settings for the level, the header and where entries go, and queries that
 * read back the entries the logger keeps by level, tag, time range, process id or correlation id.
 * An implementation decides how and where the entries are kept.
 */
package com.sap.maf.utilities.logger;

import java.io.Writer;
import java.util.Vector;

/**
 * A logger behind {@link MAFLogger}. Levels are the android.util.Log ones; p logs performance
 * messages. The last String of an overload is a category or correlation id.
 */
@Deprecated
public interface IMAFLogger {

	boolean canLog();

	void setLogLevel(int logLevel);

	int getLogLevel();

	void p(String tag, String msg);

	void p(String tag, String msg, String category);

	void d(String tag, String msg);

	void d(String tag, String msg, String category);

	void d(String tag, String msg, Throwable t);

	void d(String tag, String msg, Throwable t, String category);

	void e(String tag, String msg);

	void e(String tag, String msg, String category);

	void e(String tag, String msg, Throwable t);

	void e(String tag, String msg, Throwable t, String category);

	void i(String tag, String msg);

	void i(String tag, String msg, String category);

	void i(String tag, String msg, Throwable t);

	void i(String tag, String msg, Throwable t, String category);

	void v(String tag, String msg);

	void v(String tag, String msg, String category);

	void v(String tag, String msg, Throwable t);

	void v(String tag, String msg, Throwable t, String category);

	/**
	 * Only w and wtf accept a throwable without a message: p takes no throwable at all, and d, e,
	 * i and v require a message with it.
	 */
	void w(String tag, Throwable t);

	void w(String tag, Throwable t, String category);

	void w(String tag, String msg);

	void w(String tag, String msg, String category);

	void w(String tag, String msg, Throwable t);

	void w(String tag, String msg, Throwable t, String category);

	void wtf(String tag, Throwable t);

	void wtf(String tag, Throwable t, String category);

	void wtf(String tag, String msg);

	void wtf(String tag, String msg, String category);

	void wtf(String tag, String msg, Throwable t);

	void wtf(String tag, String msg, Throwable t, String category);

	/**
	 * Takes the level as an argument instead of fixing it in the method name, so callers can
	 * choose the level at run time.
	 */
	void log(int level, String tag, String msg, Throwable t, String category);

	/**
	 * All nine header fields are Strings passed by position, so swapping two arguments still
	 * compiles and silently stores the values under the wrong fields.
	 */
	void setHeaderData(String osVersion, String appName, String appVersion, String thirdPartyDevices,
			String hwVersion, String activeUser, String timeZone, String language, String baseUrl);

	boolean logsFullLocation();

	void logFullLocation(boolean logFullLocation);

	boolean logsToAndroid();

	void logToAndroid(boolean logToAndroid);

	/**
	 * Drops the kept entries below the given level.
	 */
	void cleanUp(int level);

	/**
	 * Drops all kept entries.
	 */
	void terminate();

	/**
	 * Each query returns a wildcard Vector, so a caller must cast the elements to the entry type
	 * of the implementation it uses.
	 */
	Vector<?> getLogElements(int level);

	Vector<?> getLogElementsByTag(String tag);

	/**
	 * Both bounds are longs in milliseconds, as the parameter names say.
	 */
	Vector<?> getLogElementsByTimeStamp(long startTimeInMS, long endTimeInMS);

	Vector<?> getLogElementsByPID(long processId);

	Vector<?> getLogElementsByCorrelationId(String correlationId);

	/**
	 * Writes the kept entries to the writer.
	 */
	void write(Writer writer);

	void disableNonCriticalLogging();

	void enableNonCriticalLogging();

	boolean isNonCriticalLoggingEnabled();
}
