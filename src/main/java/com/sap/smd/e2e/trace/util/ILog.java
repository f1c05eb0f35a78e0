/*
 * Each method takes the calling method's name, which LogFactory's loggers put before the message.
 */
package com.sap.smd.e2e.trace.util;

/**
 * The trace library's logger.
 */
public interface ILog {

	void traceThrowableT(int severity, String method, String message, Throwable throwable);

	void warningT(String method, String message);

	void infoT(String method, String message);
}
