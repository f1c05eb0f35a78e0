/*
 * Checked short arithmetic and plain comparisons. Each operation computes in int, where promoted
 * short operands can't overflow, and check narrows the result back or throws OverflowException.
 */
package com.sap.xscript.core;

public abstract class ShortOperator {

  public static short add(short value1, short value2) {
    return check(value1 + value2);
  }

  /**
   * Example: 30000 + 10000 = 40000 exceeds 32767, so it throws instead of wrapping to -25536.
   */
  static short check(int value) {
    if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
      throw new OverflowException();
    }
    return (short)value;
  }

  public static short divide(short value1, short value2) {
    // A zero divisor throws InfinityException before dividing, and -32768 / -1 = 32768 still
    // reaches check and overflows.
    if (value2 == 0) {
      throw new InfinityException();
    }
    return check(value1 / value2);
  }

  public static short multiply(short value1, short value2) {
    return check(value1 * value2);
  }

  public static short negate(short value) {
    // Only -32768 fails, since 32768 is out of range.
    return check(-value);
  }

  public static short remainder(short value1, short value2) {
    return check(value1 % value2);
  }

  public static short subtract(short value1, short value2) {
    return check(value1 - value2);
  }

  public static int compare(short value1, short value2) {
    // Returns exactly -1, 0 or 1, never a difference.
    return value1 < value2 ? -1 : value1 == value2 ? 0 : 1;
  }

  public static boolean equal(short value1, short value2) {
    return value1 == value2;
  }

  public static boolean greaterEqual(short value1, short value2) {
    return value1 >= value2;
  }

  public static boolean greaterThan(short value1, short value2) {
    return value1 > value2;
  }

  public static boolean lessEqual(short value1, short value2) {
    return value1 <= value2;
  }

  public static boolean lessThan(short value1, short value2) {
    return value1 < value2;
  }

  public static boolean notEqual(short value1, short value2) {
    return value1 != value2;
  }

}
