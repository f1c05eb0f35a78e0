/*
 * Defines result codes ordered by severity, with their display names; merge keeps the larger code,
 * so the worse result wins.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

public class ResultStatus {

  /**
   * Names exist only for 0 to 6, so toString of RESULT_ALL or of any other value throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int RESULT_ALL = -1;
  public static final int RESULT_UNDEFINED = 0;
  public static final int RESULT_OK = 1;
  public static final int RESULT_RESPONSE_CHECK_FAILED = 2;
  public static final int RESULT_PROTOCOL_ERROR = 3;
  public static final int RESULT_FAILED = 4;
  public static final int RESULT_INTERNAL_ERROR = 5;
  public static final int RESULT_AUTHENTICATION_FAILED = 6;
  private static String[] STATUS_NAMES = { "RESULT_UNDEFINED",
      "RESULT_OK", "RESULT_RESPONSE_CHECK_FAILED", "RESULT_PROTOCOL_ERROR",
      "RESULT_FAILED", "RESULT_INTERNAL_ERROR", "RESULT_AUTHENTICATION_FAILED" };
  private static String[] SHORT_STATUS_NAMES = { "UNDEFINED", "OK",
      "RESPONSE_CHECK_FAILED", "PROTOCOL_ERROR", "FAILED",
      "INTERNAL_ERROR", "AUTH_FAILED" };

  private ResultStatus() {
  }

  /**
   * Example: merge(1, 4) returns 4, which turns an OK total into FAILED.
   */
  public static int merge(int a, int b)
  {
    if (a > b) {
      return a;
    }
    return b;
  }

  public static String toString(int status) {
    return STATUS_NAMES[status];
  }

  public static String toShortString(int status) {
    return SHORT_STATUS_NAMES[status];
  }

  /**
   * Returns the internal array itself, so a caller's changes alter later toShortString results.
   */
  public static String[] getResultStatusNames()
  {
    return SHORT_STATUS_NAMES;
  }
}
