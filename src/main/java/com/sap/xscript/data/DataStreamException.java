package com.sap.xscript.data;

/**
 * Factories set the cause or the message both through the constructor and through the setter.
 */
public class DataStreamException extends DataException {
  protected DataStreamException(String message, Throwable cause) {
    super(message, cause);
  }

  public DataStreamException() {
  }

  public static DataStreamException withCause(RuntimeException cause) {
    return _new1(cause);
  }

  public static DataStreamException withMessage(String message) {
    return _new2(message);
  }

  private static DataStreamException _new1(RuntimeException cause) {
    // The message is null here; only the cause describes the failure.
    DataStreamException self = new DataStreamException(null, cause);
    self.setCause(cause);
    return self;
  }

  private static DataStreamException _new2(String message) {
    DataStreamException self = new DataStreamException(message, null);
    self.setMessage(message);
    return self;
  }
}
