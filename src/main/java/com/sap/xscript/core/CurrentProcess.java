package com.sap.xscript.core;

/**
 * Class holding system-specific information describing the process in which an X Script program is running.
 * @xschema schema
 */
public abstract class CurrentProcess {

  /**
   * The ID of the process at the host.
   */
  public static final String idAtHost = CurrentProcess.initIdAtHost();

  /**
   * The ID of the process.
   */
  public static final long id = SchemaFormat.toLong(StringFunction.beforeFirst(CurrentProcess.idAtHost, "@"));
  
  /**
   * The host name of the machine running the process.
   */
  public static final String host = StringFunction.afterFirst(CurrentProcess.idAtHost, "@");
  
  private static String initIdAtHost() {
    // Yields id 0 and host "host".
    return "0@host";
  }
  
}
