/*
 * Checked exception for connectivity errors. Each of its four constructors passes the message
 * and/or cause straight to Exception.
 */
package com.sap.mobile.lib.request;

/**
 * <p>
 * Exception for connectivity errors
 * </p>
 */
@Deprecated
public final class ConnectivityException extends Exception
{
  private static final long serialVersionUID = 7149406586293143746L;

  public ConnectivityException()
  {
	super();
  }

  public ConnectivityException(String message)
  {
	super(message);
  }

  public ConnectivityException(Throwable cause)
  {
	super(cause);
  }

  public ConnectivityException(String message, Throwable cause)
  {
	super(message, cause);
  }
}
