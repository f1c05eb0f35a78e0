/*
 * Exception raised by the UTF8 helpers when encoding a string or decoding bytes fails. Both
 * factories go through createWithMessage, which passes the text to the constructor and again to
 * setMessage, leaving the cause null.
 */
package com.sap.xscript.core;

public class UTF8Exception extends ExceptionBase
{
  protected UTF8Exception(String message, Throwable cause)
  {
    super(message, cause);
  }

  public UTF8Exception()
  {
  }

  public static UTF8Exception cannotDecode()
  {
    return createWithMessage("Cannot decode binary UTF-8 format to string. Some content must be invalid for UTF-8.");
  }

  public static UTF8Exception cannotEncode()
  {
    return createWithMessage("Cannot encode string to UTF-8 binary format. Some content must be invalid for UTF-8.");
  }

  private static UTF8Exception createWithMessage(String message)
  {
    UTF8Exception exception = new UTF8Exception(message, null);
    exception.setMessage(message);
    return exception;
  }
}
