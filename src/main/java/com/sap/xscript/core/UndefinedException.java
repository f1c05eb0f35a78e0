/*
 * Fatal exception thrown by the undefined comparer and equality. withMessage builds one whose text
 * goes both to the constructor and to setMessage, with no cause attached.
 */
package com.sap.xscript.core;

public class UndefinedException extends FatalException
{
  protected UndefinedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public UndefinedException()
  {
  }

  public static UndefinedException withMessage(String message)
  {
    return createWithMessage(message);
  }

  private static UndefinedException createWithMessage(String message)
  {
    UndefinedException exception = new UndefinedException(message, null);
    exception.setMessage(message);
    return exception;
  }
}
