/*
 * Absolute value, max, min and sign for int, with abs checked for overflow.
 */
package com.sap.xscript.core;

public abstract class IntMath {
  public static int abs(int value) {
    // -MIN_VALUE does not fit in an int, so this throws rather than wrapping.
    if (value == Integer.MIN_VALUE) {
      throw new OverflowException();
    }
    return value < 0 ? -value : value;
  }

  /**
   * On a tie lhs is returned; min does the same.
   */
  public static int max(int lhs, int rhs) {
    return rhs > lhs ? rhs : lhs;
  }

  public static int min(int lhs, int rhs) {
    return rhs < lhs ? rhs : lhs;
  }

  public static int sign(int value) {
    return value < 0 ? -1 : value == 0 ? 0 : 1;
  }

}
