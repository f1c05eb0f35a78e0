/*
 * BigInteger arithmetic and comparisons for the script runtime. Results are arbitrary precision,
 * so no overflow checks are needed. Every comparison goes through compare, that is,
 * BigInteger.compareTo.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

public abstract class IntegerOperator {
  private static final BigInteger INTEGER_ZERO = new BigInteger("0");

  public static BigInteger add(BigInteger lhs, BigInteger rhs) {
    return lhs.add(rhs);
  }

  public static int compare(BigInteger lhs, BigInteger rhs) {
    return lhs.compareTo(rhs);
  }

  public static BigInteger divide(BigInteger lhs, BigInteger rhs) {
    // A zero divisor throws the runtime's InfinityException before BigInteger.divide could throw
    // ArithmeticException.
    if (equal(rhs, INTEGER_ZERO)) {
      throw new InfinityException();
    }
    // Truncates toward zero, so -7 / 2 is -3.
    return lhs.divide(rhs);
  }

  public static boolean equal(BigInteger lhs, BigInteger rhs) {
    // For BigInteger, compareTo and equals agree on value, so either test would give the same
    // answer.
    return compare(lhs, rhs) == 0;
  }

  public static boolean greaterEqual(BigInteger lhs, BigInteger rhs) {
    return compare(lhs, rhs) >= 0;
  }

  public static boolean greaterThan(BigInteger lhs, BigInteger rhs) {
    return compare(lhs, rhs) > 0;
  }

  public static boolean lessEqual(BigInteger lhs, BigInteger rhs) {
    return compare(lhs, rhs) <= 0;
  }

  public static boolean lessThan(BigInteger lhs, BigInteger rhs) {
    return compare(lhs, rhs) < 0;
  }

  public static BigInteger multiply(BigInteger lhs, BigInteger rhs) {
    return lhs.multiply(rhs);
  }

  public static BigInteger negate(BigInteger value) {
    return value.negate();
  }

  public static boolean notEqual(BigInteger lhs, BigInteger rhs) {
    return compare(lhs, rhs) != 0;
  }

  public static BigInteger remainder(BigInteger lhs, BigInteger rhs) {
    // The result takes the sign of lhs, so -7 remainder 2 is -1.
    return lhs.remainder(rhs);
  }

  public static BigInteger subtract(BigInteger lhs, BigInteger rhs) {
    return lhs.subtract(rhs);
  }

}
