package com.sap.smd.e2e.trace.util;

import android.util.Log;

/**
 * Gives the trace library's loggers, which write to the Android log under the class's simple name.
 */
public class LogFactory {

	private LogFactory() {
	}

	public static ILog getLogger(Class<?> clazz) {
		// Every logger of one class shares this tag.
		final String tag = clazz.getSimpleName();
		return new ILog() {

			@Override
			public void traceThrowableT(int severity, String method, String message, Throwable throwable) {
				// Severity is not used: every throwable is logged at error level.
				Log.e(tag, method + ": " + message, throwable);
			}

			@Override
			public void warningT(String method, String message) {
				Log.w(tag, method + ": " + message);
			}

			@Override
			public void infoT(String method, String message) {
				Log.i(tag, method + ": " + message);
			}
		};
	}
}
