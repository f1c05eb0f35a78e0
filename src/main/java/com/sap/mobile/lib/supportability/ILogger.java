/*
 * Declares a leveled logger with one method family per level (d, e, w, i, v, p). Each family has
 * overloads that add a throwable and a caller, and the interface adds level control and header
 * data about device, app, user and backend.
 */
package com.sap.mobile.lib.supportability;

/**
 * A logger that keeps its entries in memory. Levels are the android.util.Log ones, plus 1 for
 * performance (p) and 8 for fatal. The last String of an overload names the caller.
 */
@Deprecated
public interface ILogger {

	void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty,
			String hwVersion, String user, String timezone, String language, String baseUrl);

	boolean canLog();

	void setLogLevel(int logLevel);

	/**
	 * SocketConnectionHandler compares this with 3, the Log.DEBUG value, and builds its debug
	 * message only when the level is that or lower.
	 */
	int getLogLevel();

	void d(String tag, String msg);

	void d(String tag, String msg, Throwable tr);

	void d(String tag, String msg, String caller);

	void d(String tag, String msg, Throwable tr, String caller);

	void e(String tag, String msg);

	void e(String tag, String msg, Throwable tr);

	void e(String tag, String msg, String caller);

	void e(String tag, String msg, Throwable tr, String caller);

	/**
	 * Only w also accepts a Throwable without a message.
	 */
	void w(String tag, Throwable tr);

	void w(String tag, String msg, Throwable tr);

	void w(String tag, String msg);

	void w(String tag, Throwable tr, String caller);

	void w(String tag, String msg, String caller);

	void w(String tag, String msg, Throwable tr, String caller);

	void i(String tag, String msg);

	void i(String tag, String msg, Throwable tr);

	void i(String tag, String msg, String caller);

	void i(String tag, String msg, Throwable tr, String caller);

	void v(String tag, String msg);

	void v(String tag, String msg, Throwable tr);

	void v(String tag, String msg, String caller);

	void v(String tag, String msg, Throwable tr, String caller);

	/**
	 * The performance level has no Throwable overloads, unlike the other levels.
	 */
	void p(String tag, String msg);

	void p(String tag, String msg, String caller);

	boolean logsFullLocation();

	void logFullLocation(boolean logFullLocation);
}
