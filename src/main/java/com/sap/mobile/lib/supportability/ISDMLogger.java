package com.sap.mobile.lib.supportability;

/**
 * An {@link ILogger} that also logs what should never happen (wtf).
 */
@Deprecated
public interface ISDMLogger extends ILogger {

	/**
	 * The last String, where present, names the caller, as in ILogger.
	 */
	void wtf(String tag, Throwable tr);

	void wtf(String tag, String msg, Throwable tr);

	void wtf(String tag, String msg);

	void wtf(String tag, Throwable tr, String caller);

	void wtf(String tag, String msg, String caller);

	void wtf(String tag, String msg, Throwable tr, String caller);
}
