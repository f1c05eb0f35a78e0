/*
 * Fatal exception with two factories. withCause wraps a RuntimeException, handing it to the
 * constructor and to setCause with a null message. withMessage hands the text to the constructor
 * and to setMessage with a null cause.
 */
package com.sap.xscript.core;

public class UnexpectedException extends FatalException
{
  protected UnexpectedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public UnexpectedException()
  {
  }

  public static UnexpectedException withCause(RuntimeException cause)
  {
    return createWithCause(cause);
  }

  public static UnexpectedException withMessage(String message)
  {
    return createWithMessage(message);
  }

  private static UnexpectedException createWithCause(RuntimeException cause)
  {
    UnexpectedException exception = new UnexpectedException(null, cause);
    exception.setCause(cause);
    return exception;
  }

  private static UnexpectedException createWithMessage(String message)
  {
    UnexpectedException exception = new UnexpectedException(message, null);
    exception.setMessage(message);
    return exception;
  }
}
