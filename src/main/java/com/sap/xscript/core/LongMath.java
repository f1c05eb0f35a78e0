/*
 * Absolute value, max, min and sign for long, with abs checked for overflow.
 */
package com.sap.xscript.core;

public abstract class LongMath {
  public static long abs(long value) {
    // -Long.MIN_VALUE has no long value, so this throws instead of wrapping.
    if (value == Long.MIN_VALUE) {
      throw new OverflowException();
    }
    return value < 0L ? -value : value;
  }

  /**
   * Ties return lhs; min does the same.
   */
  public static long max(long lhs, long rhs) {
    return rhs > lhs ? rhs : lhs;
  }

  public static long min(long lhs, long rhs) {
    return rhs < lhs ? rhs : lhs;
  }

  public static int sign(long value) {
    return value < 0 ? -1 : value == 0 ? 0 : 1;
  }

}
