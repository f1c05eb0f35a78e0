/*
 * Writes client log entries to the Android system log, using the entry's source name as the tag
 * and its message as the text. A single shared instance is reached through getInstance. The
 * entry's level picks the Log method, and an attached throwable is passed along so that its stack
 * trace is printed too.
 */
package com.sap.smp.client.supportability.log.console;

import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;

import java.net.UnknownHostException;

public class ConsoleLogger {

  private static final String SEP = " | ";

  /**
   * The holder class is initialised only on the first getInstance call, and class initialisation
   * ensures the instance is created once even across threads.
   */
  private static class SingletonHolder {
    private static final ConsoleLogger INSTANCE = new ConsoleLogger();
  }

  private ConsoleLogger() {
    // hide the default constructor
  }

  public static ConsoleLogger getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Concatenating with an empty string turns a null message into the text "null" instead of
   * failing.
   */
  private String getConsoleMsg(ClientLogEntry logEntry) {
    String msg = "" + logEntry.getMessage();

    return msg;
  }

  /**
   * Log messages to console / {@link Log}
   *
   * @param cle {@link ClientLogEntry}
   */
  public void log(ClientLogEntry cle) {
    ClientLogLevel level = cle.getLogLevel();
    String msg = getConsoleMsg(cle);
    String tag = cle.getSourceName();
    Throwable t = cle.getException();

    // For an unknown host, the exception's class name and its message, when it has one, are
    // appended to the text.
    if (t != null && t instanceof UnknownHostException) {
      msg += " UnknownHostException";
      if (t.getMessage() != null) {
        msg += " " + t.getMessage();
      }
    }
    if (t == null) {
      // FATAL uses the same error priority as ERROR; any other level, such as ALL, writes nothing.
      switch (level) {
      case WARNING:
        Log.w(tag, msg);
        break;
      case ERROR:
        Log.e(tag, msg);
        break;
      case FATAL:
        Log.e(tag, msg);
        break;
      case INFO:
        Log.i(tag, msg);
        break;
      case DEBUG:
        Log.d(tag, msg);
        break;
      }
    } else {
      switch (level) {
      case WARNING:
        Log.w(tag, msg, t);
        break;
      case ERROR:
        Log.e(tag, msg, t);
        break;
      case FATAL:
        Log.e(tag, msg, t);
        break;
      case INFO:
        Log.i(tag, msg, t);
        break;
      case DEBUG:
        Log.d(tag, msg, t);
        break;
      }
    }
  }

}
