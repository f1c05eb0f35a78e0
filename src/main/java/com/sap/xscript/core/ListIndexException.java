/*
 * Runtime error for a list index out of range, created either with no message or with one through
 * withMessage.
 */
package com.sap.xscript.core;

public class ListIndexException extends FatalException {
  protected ListIndexException(String message, Throwable cause) {
    super(message, cause);
  }

  public ListIndexException() {
    super();
  }

  public static ListIndexException withMessage(String message) {
    return newWithMessage(message);
  }

  private static ListIndexException newWithMessage(String message) {
    // The message is passed both to the constructor and to setMessage, with no cause.
    ListIndexException exception = new ListIndexException(message, null);
    exception.setMessage(message);
    return exception;
  }

}
