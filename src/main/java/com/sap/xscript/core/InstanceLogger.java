/*
 * Logger wrapper that puts the instance name in square brackets before every message and forwards
 * the result to another Logger. Each level has three overloads that all end in the three-argument
 * form. That form checks the delegate's enabled flag for the level before building the prefixed
 * text, so a disabled level does no string joining. getName and all the is-enabled queries are
 * answered by the delegate.
 */
package com.sap.xscript.core;

public class InstanceLogger extends Logger {
    /**
     * instance is the tag put before each message; logger receives every forwarded call.
     */
    public InstanceLogger(String instance, Logger logger) {
        this.instance = instance;
        setLogger(logger);
    }

    public String getName() {
        return getLogger().getName();
    }

    public boolean isDebugEnabled() {
        return getLogger().isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        return getLogger().isErrorEnabled();
    }

    public boolean isInfoEnabled() {
        return getLogger().isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return getLogger().isTraceEnabled();
    }

    public boolean isWarnEnabled() {
        return getLogger().isWarnEnabled();
    }

    public void debug(String msg) {
        debug(msg, null, false);
    }

    public void debug(String msg, RuntimeException throwable) {
        debug(msg, throwable, false);
    }

    public void debug(String msg, RuntimeException throwable, boolean logToUserClient) {
        // The throwable and logToUserClient go to the delegate unchanged; the shorter overloads
        // pass null and false.
        if (isDebugEnabled()) {
            getLogger().debug(addInstanceBefore(msg), throwable, logToUserClient);
        }
    }

    public void error(String msg) {
        error(msg, null, false);
    }

    public void error(String msg, RuntimeException throwable) {
        error(msg, throwable, false);
    }

    public void error(String msg, RuntimeException throwable, boolean logToUserClient) {
        if (isErrorEnabled()) {
            getLogger().error(addInstanceBefore(msg), throwable, logToUserClient);
        }
    }

    public void info(String msg) {
        info(msg, null, false);
    }

    public void info(String msg, RuntimeException throwable) {
        info(msg, throwable, false);
    }

    public void info(String msg, RuntimeException throwable, boolean logToUserClient) {
        if (isInfoEnabled()) {
            getLogger().info(addInstanceBefore(msg), throwable, logToUserClient);
        }
    }

    public void trace(String msg) {
        trace(msg, null, false);
    }

    public void trace(String msg, RuntimeException throwable) {
        trace(msg, throwable, false);
    }

    public void trace(String msg, RuntimeException throwable, boolean logToUserClient) {
        if (isTraceEnabled()) {
            getLogger().trace(addInstanceBefore(msg), throwable, logToUserClient);
        }
    }

    public void warn(String msg) {
        warn(msg, null, false);
    }

    public void warn(String msg, RuntimeException throwable) {
        warn(msg, throwable, false);
    }

    public void warn(String msg, RuntimeException throwable, boolean logToUserClient) {
        if (isWarnEnabled()) {
            getLogger().warn(addInstanceBefore(msg), throwable, logToUserClient);
        }
    }

    private String addInstanceBefore(String msg) {
        // With instance "orders" and msg "started", the forwarded text is "[orders] started".
        return CharBuffer.join4("[", instance, "] ", msg);
    }

    private Logger getLogger() {
        // Every access to the delegate goes through CheckProperty.isDefined under the label
        // "InstanceLogger.logger" and uses the Logger that call returns.
        return CheckProperty.isDefined(this, "InstanceLogger.logger", logger_);
    }

    private void setLogger(Logger value) {
        logger_ = value;
    }

    /**
     * Set only by the constructor, through setLogger; nothing here replaces it later.
     */
    private Logger logger_;

    /**
     * The empty default is always replaced by the constructor argument, which may itself be null.
     */
    private String instance = "";
}
