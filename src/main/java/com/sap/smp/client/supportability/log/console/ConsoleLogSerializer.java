/*
 * Turns a log entry into just its message text; reading stored text back always yields null.
 */
package com.sap.smp.client.supportability.log.console;

import com.sap.smp.client.supportability.ClientLogEntry;

public class ConsoleLogSerializer {
  
  public String serialize(ClientLogEntry cle) {
    return cle.getMessage();
  }
  
  public ClientLogEntry deSerialize(String stored) {
    return null;
  }

}
