/*
 * An exception for data stream errors, made through withCause or withMessage; each factory passes
 * its argument to the constructor and then sets it again with setCause or setMessage.
 */
package com.sap.xscript.data;

public class DataStreamException extends DataException {
  protected DataStreamException(String message, Throwable cause) {
    super(message, cause);
  }

  public DataStreamException() {
  }

  public static DataStreamException withCause(RuntimeException cause) {
    return newWithCause(cause);
  }

  public static DataStreamException withMessage(String message) {
    return newWithMessage(message);
  }

  private static DataStreamException newWithCause(RuntimeException cause) {
    // withCause leaves the message null.
    DataStreamException self = new DataStreamException(null, cause);
    self.setCause(cause);
    return self;
  }

  private static DataStreamException newWithMessage(String message) {
    DataStreamException self = new DataStreamException(message, null);
    self.setMessage(message);
    return self;
  }
}
