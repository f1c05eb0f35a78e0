/*
 * Int arithmetic that widens an operand to long, computes the exact result and passes it through
 * check, which throws OverflowException when the result leaves the int range. The comparisons are
 * plain operators.
 */
package com.sap.xscript.core;

public abstract class IntOperator {
  public static int add(int lhs, int rhs) {
    return check(lhs + (long)rhs);
  }

  /**
   * The exact long result of two ints always fits in a long, so this range test catches every int
   * overflow.
   */
  static int check(long value) {
    if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
      throw new OverflowException();
    }
    return (int)value;
  }

  public static int divide(int lhs, int rhs) {
    if (rhs == 0) {
      throw new InfinityException();
    }
    // The only overflowing quotient is MIN_VALUE / -1 = 2147483648, which check rejects; the
    // quotient is truncated toward zero.
    return check(lhs / (long)rhs);
  }

  public static int multiply(int lhs, int rhs) {
    return check(lhs * (long)rhs);
  }

  public static int negate(int value) {
    if (value == Integer.MIN_VALUE) {
      throw new OverflowException();
    }
    return -value;
  }

  public static int remainder(int lhs, int rhs) {
    return check(lhs % (long)rhs);
  }

  public static int subtract(int lhs, int rhs) {
    return check(lhs - (long)rhs);
  }

  /**
   * Returns exactly -1, 0 or 1.
   */
  public static int compare(int lhs, int rhs) {
    return lhs < rhs ? -1 : lhs == rhs ? 0 : 1;
  }

  public static boolean equal(int lhs, int rhs) {
    return lhs == rhs;
  }

  public static boolean greaterEqual(int lhs, int rhs) {
    return lhs >= rhs;
  }

  public static boolean greaterThan(int lhs, int rhs) {
    return lhs > rhs;
  }

  public static boolean lessEqual(int lhs, int rhs) {
    return lhs <= rhs;
  }

  public static boolean lessThan(int lhs, int rhs) {
    return lhs < rhs;
  }

  public static boolean notEqual(int lhs, int rhs) {
    return lhs != rhs;
  }

}
