/*
 * Base class for named loggers with five levels. A subclass supplies each level's three-argument
 * method, getName and the five enabled checks. The shorter overloads here forward with a null
 * exception and binary false, so a subclass needs to implement only the three-argument forms.
 */
package com.sap.xscript.core;

public abstract class Logger {
  public abstract void debug(String message, RuntimeException exception, boolean binary);
  public void debug(String message) {
    debug(message, null, false);
  }
  public void debug(String message, RuntimeException exception) {
    debug(message, exception, false);
  }
  public abstract void error(String message, RuntimeException exception, boolean binary);
  public void error(String message) {
    error(message, null, false);
  }
  public void error(String message, RuntimeException exception) {
    error(message, exception, false);
  }
  public abstract String getName();
  public abstract void info(String message, RuntimeException exception, boolean binary);
  public void info(String message) {
    info(message, null, false);
  }
  public void info(String message, RuntimeException exception) {
    info(message, exception, false);
  }
  public abstract void trace(String message, RuntimeException exception, boolean binary);
  public void trace(String message) {
    trace(message, null, false);
  }
  public void trace(String message, RuntimeException exception) {
    trace(message, exception, false);
  }
  public abstract void warn(String message, RuntimeException exception, boolean binary);
  public void warn(String message) {
    warn(message, null, false);
  }
  public void warn(String message, RuntimeException exception) {
    warn(message, exception, false);
  }
  /**
   * LogToConsole consults the matching check inside each of its three-argument methods.
   */
  public abstract boolean isDebugEnabled();
  public abstract boolean isErrorEnabled();
  public abstract boolean isInfoEnabled();
  public abstract boolean isTraceEnabled();
  public abstract boolean isWarnEnabled();
}
