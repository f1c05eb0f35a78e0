/*
 * Each call builds a new console logger; nothing is cached or shared.
 */
package com.sap.xscript.core;

public abstract class LoggerFactory {
  public static Logger getLogger(String name) {
    return new LogToConsole(name);
  }
}
