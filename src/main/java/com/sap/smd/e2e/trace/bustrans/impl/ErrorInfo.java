/*
 * Pairs a thrown error with a ResultStatus code; toString joins the code's name and the error's
 * message, so both must be set.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

public class ErrorInfo
{
  private Throwable exception;
  private int status;

  public ErrorInfo(Throwable t, int status)
  {
    exception = t;
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public Throwable getException() {
    return exception;
  }

  public String toString()
  {
    return ResultStatus.toString(status) + " " + exception.getMessage();
  }
}
