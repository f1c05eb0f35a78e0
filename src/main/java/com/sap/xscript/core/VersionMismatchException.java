/*
 * Fatal exception created through withMessage, which passes the text to the constructor and again
 * to setMessage, with no cause attached.
 */
package com.sap.xscript.core;

public class VersionMismatchException extends FatalException
{
  protected VersionMismatchException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public VersionMismatchException()
  {
  }

  public static VersionMismatchException withMessage(String message)
  {
    return createWithMessage(message);
  }

  private static VersionMismatchException createWithMessage(String message)
  {
    VersionMismatchException exception = new VersionMismatchException(message, null);
    exception.setMessage(message);
    return exception;
  }
}
