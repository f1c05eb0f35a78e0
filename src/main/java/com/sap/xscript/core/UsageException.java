/*
 * Fatal exception whose withMessage factory sets the text through both the constructor and
 * setMessage, leaving the cause null.
 */
package com.sap.xscript.core;

public class UsageException extends FatalException
{
  protected UsageException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public UsageException()
  {
  }

  public static UsageException withMessage(String message)
  {
    return createWithMessage(message);
  }

  private static UsageException createWithMessage(String message)
  {
    UsageException exception = new UsageException(message, null);
    exception.setMessage(message);
    return exception;
  }
}
